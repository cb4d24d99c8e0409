/*
 * Opens the screen that a tapped push notification points to. On creation the activity takes the
 * GCM switch handler from the factory, registers one listener per GCMHandler key, and then hands
 * the intent's URI to the handler. Each listener shows a fragment through switcher, passing ids
 * read from the URI's path or query in a Bundle. Back presses walk the fragment stack; once it is
 * empty, the listeners are unregistered and MainPane is started. The handler field is shared by
 * onCreate, the listeners and onBackPressed.
 */
package cc.lansatro.echbuy.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.fragments.feature.main.FavoriteFragment;
import cc.lansatro.echbuy.fragments.feature.main.GoodsClassifyFragment;
import cc.lansatro.echbuy.fragments.feature.main.LatestEventsFragment;
import cc.lansatro.echbuy.fragments.feature.main.OrdersListFragment;
import cc.lansatro.echbuy.fragments.feature.sub.GoodsDetailFragment;
import cc.lansatro.echbuy.fragments.feature.sub.GoodsListFragment;
import cc.lansatro.echbuy.fragments.feature.sub.shopping_car.MainShoppingCarFragment;
import cc.lansatro.echbuy.fragments.feature.sub.slidemenu.AccountFragment;
import cc.lansatro.echbuy.fragments.feature.sub.slidemenu.ChangePasswordFragment;
import cc.lansatro.echbuy.fragments.feature.sub.slidemenu.ContactUsFragment;
import cc.lansatro.echbuy.fragments.feature.sub.slidemenu.FillRemittanceListFragment;
import cc.lansatro.echbuy.fragments.feature.sub.slidemenu.OrderFragment;
import cc.lansatro.echbuy.fragments.feature.sub.slidemenu.RemittanceInfoFragment;
import cc.lansatro.echbuy.fragments.feature.sub.slidemenu.SearchGoodsFragment;
import cc.lansatro.echbuy.fragments.feature.sub.slidemenu.ShoppingGuideFragment;
import cc.lansatro.echbuy.service.factories.switch_handle.SwitchHandlerFactory;
import cc.lansatro.echbuy.service.factories.switch_handle.handlers.GCMHandler;
import cc.lansatro.echbuy.service.factories.switch_handle.handlers.UrlPerformListener;

import tw.com.eltafen.lib.commonforums_master.activity.BasicMainPane;
import tw.com.eltafen.lib.commonforums_master.ui.TabController;
import tw.com.eltafen.lib.commonforums_master.ui.UIFactory;

/**
 * Receive GCM from Google Server after user click,
 * and get URL to find out goal of this GCM.
 */

public class GcmLauncherActivity extends BasicMainPane {
    /**
     * Singleton factory, taken in the constructor so that onCreate can look up the GCM handler.
     */
    private SwitchHandlerFactory switchHandlerFactory;
    /**
     * Set in onCreate and used again in onBackPressed to unregister all listeners, so it lives as
     * long as the activity.
     */
    private GCMHandler handler;

    public GcmLauncherActivity() {
        this.switchHandlerFactory = SwitchHandlerFactory.getInstance();
    }

    @Override
    protected View getDefaultLeftView() {
        // Back arrow for the left of the bar; it routes to onBackPressed so the on-screen back and
        // the hardware back share the same stack and exit logic.
        ImageButton imageButton = UIFactory.createNavigationImageButton(this);
        imageButton.setImageResource(R.drawable.ic_action_back);
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("getDefaultLeftView", "ClickListener");
                onBackPressed();
            }
        });
        return imageButton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException if the factory returns anything other than a
        // GCMHandler for the key "GCM".
        handler = (GCMHandler) switchHandlerFactory.getMethod("GCM");
        // Registration comes before perform so the listeners are in place when the URI is handed
        // over.
        registerGcmSwitchHandler();

        Uri uri = this.getIntent().getData();
        if (uri != null) {
            Log.d("GcmLauncherActivity", "uri :" + uri.toString());
            // The URI is wrapped with GCMHandler.packageData before perform; every path or query
            // value the listeners read comes from this URI.
            handler.perform(GCMHandler.packageData(uri));
        } else {
            // Without a URI there is nothing to open, so back handling runs straight away.
            onBackPressed();
        }
    }

    /**
     * All of action we should handle after push receive.
     */
    private void registerGcmSwitchHandler() {
        // Keys that need no parameters just show a fragment with a null bundle; CART and
        // CART_CHECKOUT both land on the same shopping cart fragment.
        handler.register(GCMHandler.HOME, new UrlPerformListener() {
            public void perform(Uri uri) {
                switcher(LatestEventsFragment.class, null);
            }
        });

        handler.register(GCMHandler.CART, new UrlPerformListener() {
            public void perform(Uri uri) {
                switcher(MainShoppingCarFragment.class, null);
            }
        });

        handler.register(GCMHandler.CART_CHECKOUT, new UrlPerformListener() {
            public void perform(Uri uri) {
                switcher(MainShoppingCarFragment.class, null);
            }
        });

        handler.register(GCMHandler.PRODUCT_CATEGORY, new UrlPerformListener() {
            public void perform(Uri uri) {
                switcher(GoodsClassifyFragment.class, null);
            }
        });

        handler.register(GCMHandler.PRODUCT_CATEGORY_BY_CATEGORY_ID, new UrlPerformListener() {
            public void perform(Uri uri) {
                // Reads the second path segment as the category id. For a path such as /c/12 the
                // segments are [c, 12], so id is "12". A URI with fewer than two segments makes
                // get(1) throw IndexOutOfBoundsException.
                String id = uri.getPathSegments().get(1);
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                switcher(GoodsClassifyFragment.class, bundle);
            }
        });

        handler.register(GCMHandler.PRODUCT, new UrlPerformListener() {
            public void perform(Uri uri) {
                switcher(GoodsListFragment.class, null);
            }
        });

        handler.register(GCMHandler.PRODUCT_BY_PRODUCT_ID, new UrlPerformListener() {
            public void perform(Uri uri) {
                // Same second-segment rule, here giving the product id passed to the detail
                // fragment.
                String id = uri.getPathSegments().get(1);
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                switcher(GoodsDetailFragment.class, bundle);
            }
        });

        handler.register(GCMHandler.USER_INFO, new UrlPerformListener() {
            public void perform(Uri uri) {
                String id = uri.getPathSegments().get(1);
                Bundle bundle = new Bundle();
                // Here the second segment is stored under "username" rather than "id"; ORDER_LIST,
                // FAVORITE and CHANGE_PASSWORD do the same.
                bundle.putString("username", id);
                switcher(AccountFragment.class, bundle);
            }
        });

        handler.register(GCMHandler.ORDER_LIST, new UrlPerformListener() {
            public void perform(Uri uri) {
                String id = uri.getPathSegments().get(1);
                Bundle bundle = new Bundle();
                bundle.putString("username", id);
                switcher(OrdersListFragment.class, bundle);
            }
        });

        handler.register(GCMHandler.ORDER_INFO, new UrlPerformListener() {
            public void perform(Uri uri) {
                String id = uri.getPathSegments().get(1);
                Bundle bundle = new Bundle();
                bundle.putString("order_id", id);
                // Besides the order id, index 0 is passed to OrderFragment.
                bundle.putInt("index", 0);
                switcher(OrderFragment.class, bundle);
            }
        });

        handler.register(GCMHandler.REMITTANCE_INFO, new UrlPerformListener() {
            public void perform(Uri uri) {
            }
        });

        handler.register(GCMHandler.REMITTANCE, new UrlPerformListener() {
            public void perform(Uri uri) {
                // The order id comes from the query, not the path. getQueryParameter returns null
                // when the order parameter is missing, so the bundle then carries a null order_id.
                String order_id = uri.getQueryParameter("order");
                Bundle bundle = new Bundle();
                bundle.putString("order_id", order_id);
                switcher(FillRemittanceListFragment.class, bundle);
            }
        });

        handler.register(GCMHandler.FAVORITE, new UrlPerformListener() {
            public void perform(Uri uri) {
                String id = uri.getPathSegments().get(1);
                Bundle bundle = new Bundle();
                bundle.putString("username", id);
                switcher(FavoriteFragment.class, bundle);
            }
        });

        handler.register(GCMHandler.CHANGE_PASSWORD, new UrlPerformListener() {
            public void perform(Uri uri) {
                String id = uri.getPathSegments().get(1);
                Bundle bundle = new Bundle();
                bundle.putString("username", id);
                switcher(ChangePasswordFragment.class, bundle);
            }
        });

        handler.register(GCMHandler.INTRODUCT_SHOPPING, new UrlPerformListener() {
            public void perform(Uri uri) {
                switcher(ShoppingGuideFragment.class, null);
            }
        });
        handler.register(GCMHandler.ABOUT, new UrlPerformListener() {
            public void perform(Uri uri) {
                switcher(ContactUsFragment.class, null);
            }
        });

        handler.register(GCMHandler.REMITTANCE_SLIP, new UrlPerformListener() {
            public void perform(Uri uri) {
                switcher(RemittanceInfoFragment.class, null);
            }
        });

        handler.register(GCMHandler.SEARCH, new UrlPerformListener() {
            public void perform(Uri uri) {
                switcher(SearchGoodsFragment.class, null);
            }
        });

        handler.register(GCMHandler.SERVICE, new UrlPerformListener() {
            public void perform(Uri uri) {
            }
        });

        handler.register(GCMHandler.PRIVACY, new UrlPerformListener() {
            public void perform(Uri uri) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        Log.d("GcmLauncherActivity", "onBackPressed");
        // Back does nothing unless the current fragment implements SwitchCallBacks; a null
        // fragment also returns early.
        if (getNowFragment() == null ||
                !(getNowFragment() instanceof SwitchCallBacks)) return;
        SwitchCallBacks callBacks = (SwitchCallBacks) getNowFragment();
        // While fragments are still stacked, only the inherited back handling runs.
        if (getStackController().getStackCount() > 0) {
            super.onBackPressed();
        } else if (getStackController().getStackCount() == 0) {
            super.onBackPressed();
            handler.unregisterAll();
            Intent intent = new Intent(this, MainPane.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /**
     * Used by every listener: adds the fragment class to the pane, then switches content to it
     * with the given bundle and TabController.NONE().
     */
    private void switcher(Class<?> tClazz, Bundle bundle) {
        this.addFragment(tClazz, null);
        this.switchContent(tClazz, bundle, TabController.NONE());
    }
}
