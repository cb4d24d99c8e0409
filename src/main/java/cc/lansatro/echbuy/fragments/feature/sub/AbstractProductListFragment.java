/*
 * Shows a product list in one of three swappable layouts: two list views and a grid with header
 * and footer, all driven by one ProductAdapter. A toolbar above the lists switches the layout and
 * opens a sort chooser. load_data either fetches the first page through the subclass's getList, or
 * refreshes only the clicked item after returning BACK from a detail page. onPostExecute then
 * shows the current layout and can restore the saved scroll position. Further pages are queued as
 * URLs and fetched by LoadNextListTask when the scroll state changes. The loaded list, the style,
 * the URL queue and the scroll state are static, so every instance shares them until reset clears
 * the list and scroll state.
 */
package cc.lansatro.echbuy.fragments.feature.sub;

import android.accounts.NetworkErrorException;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.activities.AbstractChooseActivity;
import cc.lansatro.echbuy.activities.SortActivity;
import cc.lansatro.echbuy.custom_ui.AdapterBinder;
import cc.lansatro.echbuy.custom_ui.BasicProductAdpter;
import cc.lansatro.echbuy.custom_ui.BasicProductAdpter.BindData;
import cc.lansatro.echbuy.custom_ui.CustomTouchListener;
import cc.lansatro.echbuy.custom_ui.EchbuyCommonUI;
import cc.lansatro.echbuy.custom_ui.GridViewWithHeaderAndFooter;
import cc.lansatro.echbuy.custom_ui.OnItemClickedListener;
import cc.lansatro.echbuy.custom_ui.ProductAdapter;
import cc.lansatro.echbuy.custom_ui.descroption_view.empty.AbstractEchbuyDescriptionView;
import cc.lansatro.echbuy.excetions.ClientException;
import cc.lansatro.echbuy.excetions.EmptyResponseException;
import cc.lansatro.echbuy.excetions.ServerException;
import cc.lansatro.echbuy.fragments.feature.AbstractShoppingCatWebFragment;
import cc.lansatro.echbuy.fragments.feature.ShareFacebookFragment;
import cc.lansatro.echbuy.modals.EchFavoriteProduct;
import cc.lansatro.echbuy.modals.EchImage;
import cc.lansatro.echbuy.modals.IntegratedEchProduct;
import cc.lansatro.echbuy.service.EchBuyService;
import cc.lansatro.echbuy.service.SocialNetWorkShareUtils;

import com.facebook.UiLifecycleHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.eltafen.common.ui.app.conversion_layout.LoadLayout;
import tw.com.eltafen.lib.commonforums_master.fragments.SwitchFeatureFragment;
import tw.com.eltafen.lib.commonforums_master.ui.UIFactory;

/**
 * Subclasses supply the first page (getList), a page per next URL (getNewList), one refreshed item
 * (refreshItem) and the fragment handed to SortActivity (getSelf). The fragment itself is the
 * adapter's item, favorite, cart and share listener, and the scroll listener of all three views.
 */
public abstract class AbstractProductListFragment extends AbstractShoppingCatWebFragment implements
        OnItemClickedListener,
        BasicProductAdpter.OnFavoriteClickedListener,
        BasicProductAdpter.OnShoppingCarClickedListener,
        BasicProductAdpter.OnShareClickedListener,
        AbsListView.OnScrollListener {
    /**
     * Keys of the per-style maps in listViews: the adapter, the view, and the vertical spacing
     * that getProductAdapter passes to adapter.setListView.
     */
    protected static final String ABSLISTVIEW_TAG = "abslistview";
    protected static final String ADAPTER_TAG = "adapter";
    protected static final String VERTICAL_SPACING_TAG = "verticalSpacing";
    /**
     * Index into list of the item last opened, or -1 for none. It is static, so it outlives the
     * view being rebuilt on return and can be checked by load_data and onPostExecute.
     */
    private static Integer last_click_position = -1;
    /**
     * Set in setupView from a dimension resource; it sizes the blank list headers and is the touch
     * listener's control height.
     */
    private static Integer toolbar_height = 0;
    /**
     * Style key of the layout on screen, static so a new instance reopens the same layout;
     * selectStyle and initStyle change it.
     */
    private static Integer style = BasicProductAdpter.Style_1;
    /**
     * Shared loaded items: replaced by a full load_data, appended by LoadNextListTask, cleared by
     * reset and clearList.
     */
    private static ArrayList<BindData> list = new ArrayList<BindData>();
    /**
     * Pixel top of the first visible child at click time; negative when that child is partly
     * scrolled off.
     */
    private static Integer offset = 0;
    /**
     * First visible item index at click time, copied from position by refreshOffset.
     */
    private static Integer save_position = 0;
    /**
     * Blank header height, toolbar_height minus list padding; e.g. a 48 px toolbar and 8 px
     * padding give a 40 px header.
     */
    private int header_height;
    /**
     * Static listener registered in setupView; a NONE status clears the shared list and the scroll
     * state.
     */
    private static SwitchFeatureFragment.OnSwitchFeatureStatusChanged onSwitchFeatureStatusChanged = new SwitchFeatureFragment.OnSwitchFeatureStatusChanged() {

        @Override
        public void onStatusChange(SwitchFeatureFragment.SwitchFeatureStatus switchStatus) {
            if (switchStatus == SwitchFeatureFragment.SwitchFeatureStatus.NONE) {
                reset();
            }
        }
    };
    /**
     * Root success view: content first, the toolbar added on top of it.
     */
    private FrameLayout frameLayout = null;
    /**
     * Holds all three views stacked; initStyle leaves only one of them visible.
     */
    private FrameLayout content = null;
    private LayoutTransition layoutTransition = new LayoutTransition();
    /**
     * Style key to a map of adapter, view and vertical spacing, filled by addListViewMap.
     */
    private HashMap<Integer, HashMap<String, Object>> listViews = new HashMap<Integer, HashMap<String, Object>>();
    /**
     * The single adapter behind all three views; getProductAdapter re-points it at the requested
     * view and style before each use.
     */
    private ProductAdapter adapter_style;
    /**
     * The visible view, null until initStyle first runs; refreshOffset and adjustOffset do nothing
     * while it is null.
     */
    private AbsListView absListView = null;
    /**
     * 上圖下文
     */
    private ListView listView1 = null;
    /**
     * 上圖下兩文
     */
    private ListView listView2 = null;
    /**
     * 九宮格
     */
    private GridViewWithHeaderAndFooter gridView = null;
    /**
     * Bound to the looper of the thread that builds the fragment; worker threads post UI work
     * through it.
     */
    private Handler handler = new Handler();
    /**
     * Static queue of next-page URLs; addNext_url fills it, getNextUrls drains it, and a full
     * load_data clears it.
     */
    private static final ArrayList<String> nextUrls = new ArrayList<String>();
    /**
     * Latest firstVisibleItem from onScroll.
     */
    private Integer position = 0;
    /**
     * Set after a sort change so the next load_data does a full reload even on BACK; cleared as
     * that reload starts.
     */
    protected boolean forceRefresh = false;
    protected TextView sort;
    /**
     * Only replaced in onScrollStateChanged, when it is null or has finished, so at most one batch
     * is fetched at a time.
     */
    private LoadNextListTask loadNextListTask = null;
    /**
     * Toolbar button of the current style; deselected when another style is chosen.
     */
    protected ImageButton selectedStyleBtn;
    /**
     * Created in onCreate; receives activity results and is passed to the Facebook share.
     */
    private UiLifecycleHelper uiHelper;
    protected View toolbar;
    /**
     * Built lazily by the empty-data handler; onBackPressed recycles its overview.
     */
    private AbstractEchbuyDescriptionView descriptionView;
    /**
     * Right-aligned toolbar container holding the sort label; protected so subclasses can add
     * views to it.
     */
    protected LinearLayout toolBarOtherFeature;

    /**
     * Builds the view tree once. initAdapter must run before addListViewMap and setAdapter, since
     * both use adapter_style. header_height must be set before any createHeader call.
     */
    @Override
    protected void setupView(Activity context) {
        // Read first: header_height and the touch listener's control height depend on it.
        toolbar_height = (int) getResources().getDimension(R.dimen.height_one_unit);
        super.setupView(context);
        Resources res = context.getResources();
        addNeedFragment(ShareFacebookFragment.class);
        // One listener instance is shared by all three views and later given the toolbar as its
        // control view.
        CustomTouchListener customTouchListener = new CustomTouchListener(context);
        frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        int padding = (int) res.getDimension(R.dimen.list_padding);
        initAdapter(padding);

        header_height = toolbar_height - padding;
        /**
         * 初始化圖文1
         */
        listView1 = (ListView) View.inflate(context, R.layout.echbuy_listview, null);
        listView1.setOnScrollListener(this);
        listView1.setOnTouchListener(customTouchListener);
        // Each view gets its own blank header, since a view can have only one parent; the false
        // flag makes it unselectable.
        listView1.addHeaderView(createHeader(context), null, false);

        /**
         * 初始化圖文3
         */
        gridView = (GridViewWithHeaderAndFooter) View.inflate(context, R.layout.echbuy_gridview, null);
        gridView.setOnScrollListener(this);
        gridView.setOnTouchListener(customTouchListener);
        gridView.addHeaderView(createHeader(context), null, false);

        /**
         * 初始化圖文2
         */
        listView2 = (ListView) View.inflate(context, R.layout.echbuy_listview, null);
        listView2.setOnScrollListener(this);
        listView2.setOnTouchListener(customTouchListener);
        listView2.addHeaderView(createHeader(context), null, false);

        // The keys Style_1, Style_2 and Style_3 must match the tags set on range1, range2 and
        // range3. findViewWithTag(style) and getAbsListview(style) both look them up.
        addListViewMap(BasicProductAdpter.Style_1, adapter_style, listView1, 0);
        // Only the grid gets the list padding as vertical spacing; both list views get 0.
        addListViewMap(BasicProductAdpter.Style_2, adapter_style, gridView, padding);
        addListViewMap(BasicProductAdpter.Style_3, adapter_style, listView2, 0);

        content = new FrameLayout(context);
        content.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The detail page opened by onClick through toNext.
        addNeedFragment(GoodsDetailFragment.class);
        this.setOnSwitchFeatureStatusChanged(onSwitchFeatureStatusChanged);

        // All three views share the adapter; only the visible one shows it.
        listView1.setAdapter(adapter_style);
        gridView.setAdapter(adapter_style);
        listView2.setAdapter(adapter_style);

        toolbar = View.inflate(context, R.layout.toolbar, null);
        customTouchListener.setControlView(toolbar);
        customTouchListener.setControlViewHeight(toolbar_height);

        sort = UIFactory.createNavigationTextView(context);

        sort.setTextColor(context.getResources().getColor(R.color.echbuy_normal_orange));
        // The label starts from the last ordering saved in the service.
        sort.setText(SortActivity.getSequenceName(EchBuyService.getInstance().getLastOrdering()));
        sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SortActivity opens 100 ms after the tap, with request code 0, which
                // onActivityResult handles.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), SortActivity.class);
                        intent.putExtra(SortActivity.LAST_CHOOSE_ID, EchBuyService.getInstance().getLastOrdering());
                        SortActivity.show(getSelf(), intent, 0);
                    }
                }, 100);
            }
        });

        toolBarOtherFeature = (LinearLayout) toolbar.findViewById(R.id.other_feature);
        toolBarOtherFeature.setGravity(Gravity.RIGHT);
        toolBarOtherFeature.addView(sort);

        // The toolbar is added after content, so the FrameLayout draws it over the lists; the
        // blank headers shift their first rows down.
        frameLayout.addView(content);
        frameLayout.addView(toolbar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        // The tag of each button is its style key. Tapping a new style deselects the old button,
        // selects this one and switches layout. Tapping the current style only reassigns
        // selectedStyleBtn. E.g. with Style_1 on screen, a tap on range2 deselects range1 and
        // calls selectStyle(Style_2).
        View.OnClickListener toolBarStyleClickedListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the static field, which is read by its qualified name on the
                // next line.
                int style = (Integer) v.getTag();
                if (style != AbstractProductListFragment.style) {
                    selectedStyleBtn.setSelected(false);
                    v.setSelected(!v.isSelected());
                    if (v.isSelected()) {
                        selectStyle(style);
                    }
                }
                selectedStyleBtn = (ImageButton) v;
            }
        };

        // Each button shows the selected icon when selected, pressed or focused, and its tag is
        // the key that findViewWithTag uses below.
        ImageButton range1 = (ImageButton) toolbar.findViewById(R.id.range1);
        range1.setSelected(false);
        range1.setImageDrawable(createTabDrawable(R.drawable.ic_thumbnails_big_, R.drawable.ic_thumbnails_big));
        range1.setTag(BasicProductAdpter.Style_1);
        range1.setOnClickListener(toolBarStyleClickedListener);

        ImageButton range2 = (ImageButton) toolbar.findViewById(R.id.range2);
        range2.setSelected(false);
        range2.setImageDrawable(createTabDrawable(R.drawable.ic_thumbnails_,
                R.drawable.ic_thumbnails));
        range2.setTag(BasicProductAdpter.Style_2);
        range2.setOnClickListener(toolBarStyleClickedListener);

        ImageButton range3 = (ImageButton) toolbar.findViewById(R.id.range3);
        range3.setSelected(false);
        range3.setImageDrawable(createTabDrawable(R.drawable.ic_thumbnails_with_lines_,
                R.drawable.ic_thumbnails_with_lines));
        range3.setTag(BasicProductAdpter.Style_3);
        range3.setOnClickListener(toolBarStyleClickedListener);

        // Highlights the button of the persisted static style, so a rebuilt fragment matches the
        // layout initStyle will show.
        this.selectedStyleBtn = (ImageButton) toolbar.findViewWithTag(style);
        selectedStyleBtn.setSelected(true);

        // All three views go into content; initStyle hides all but one, so the HashMap's iteration
        // order does not matter.
        for (java.util.Map.Entry<Integer, HashMap<String, Object>> map : listViews
                .entrySet()) {
            AbsListView list = (AbsListView) map.getValue().get(ABSLISTVIEW_TAG);
            content.addView(list);
        }
    }

    /**
     * Adds a DEF_EMPTY_DATA handler whose view is a description with the "no product" text; its
     * handle method does nothing.
     */
    @Override
    protected void initLoadHandler(Map<Integer, LoadLayout.LoadHandler> loadHandlerMap) {
        super.initLoadHandler(loadHandlerMap);
        loadHandlerMap.put(DEF_EMPTY_DATA, new LoadLayout.LoadHandler() {

            @Override
            public void handle() {

            }

            @Override
            public View getView(Context context) {
                // Kept in a field so onBackPressed can recycle its overview.
                descriptionView = new AbstractEchbuyDescriptionView(context, null, R.style.EchbuyEmptyProductsTheme) {
                    @Override
                    public void setDescriptionText(TextView DescriptionView) {
                        DescriptionView.setText(AbstractProductListFragment.this.getString(R.string.no_product));
                    }
                };
                return descriptionView;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created with no session callback; onActivityResult and onShareClicked need it, so it
        // must exist before either runs.
        uiHelper = new UiLifecycleHelper(getActivity(), null);
    }

    /**
     * Does nothing when the requested style is already current.
     */
    private void selectStyle(Integer style) {
        if (AbstractProductListFragment.style != style) {
            initStyle(style);
        }
    }

    /**
     * Hides every view, shows the one for style, and binds the adapter to it with the shared list.
     * It runs after each load and on a style change.
     */
    private void initStyle(Integer style) {
        Log.d("initStyle", "style : " + style);
        for (java.util.Map.Entry<Integer, HashMap<String, Object>> map : listViews
                .entrySet()) {
            AbsListView list = (AbsListView) map.getValue().get(ABSLISTVIEW_TAG);
            list.setVisibility(View.GONE);
            list.setLayoutTransition(layoutTransition);
        }

        absListView = getAbsListview(style);
        absListView.setVisibility(View.VISIBLE);

        // getProductAdapter re-points the shared adapter at this view and style before setItems
        // loads the list.
        getProductAdapter(style).setItems(list);

        // Saved only after the switch, so the static field always names the view on screen.
        AbstractProductListFragment.style = style;

    }

    /**
     * After the base handling, frees the empty view's overview if it was built, then clears the
     * shared list and scroll state so the next entry loads fresh.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (descriptionView != null) {
            descriptionView.getOverview().recycle();
        }
        reset();
    }

    /**
     * Only BindData rows open the detail page. The clicked index and the scroll position are
     * stored so the reload on return can refresh that item and restore the scroll.
     */
    @Override
    public void onClick(View v, int position, AdapterBinder binder) {
        if (binder instanceof BindData) {
            last_click_position = position;
            Bundle bundle = new Bundle();
            bundle.putString("id", ((BindData) binder).getId());
            toNext(GoodsDetailFragment.class, bundle);
            refreshOffset();
        }
    }

    /**
     * Runs the service call off the UI thread. isFavorite is the requested new state: false
     * removes the favorite by its id and blanks it, true adds the product and stores the returned
     * favorite id.
     */
    @Override
    public void onFavoriteClicked(final View v, final BindData data, final boolean isFavorite) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String favorite_id = data.getFavoriteId();
                    String product_id = data.getId();
                    Log.d("onFavoriteClicked", "favorite_id: " + favorite_id + ", product_id: " + product_id);
                    // Items that are not ProductBindData show an empty name in the toast.
                    final String displayName = data instanceof ProductBindData ? ((ProductBindData) data).getDisplayName() : "";
                    final Runnable runnable;
                    if (!isFavorite) {
                        EchBuyService.getInstance().removeProductsFromFavorite(favorite_id);
                        data.setFavoriteId("");
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                EchbuyCommonUI.showRemoveFromFavoriteToast(getActivity(), displayName);
                            }
                        };
                    } else {
                        EchFavoriteProduct favProd = EchBuyService.getInstance().addProductsToFavorite(product_id);
                        data.setFavoriteId(favProd.getId());
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                EchbuyCommonUI.showAddToFavoriteToast(getActivity(), displayName);
                            }
                        };
                    }
                    // Toasts touch the UI, so they go through the handler.
                    handler.post(runnable);
                } catch (Exception e) {
                    Log.e(SwitchFeatureFragment.class.getSimpleName(), "Favorite action failed", e);
                    // On any failure the icon goes back to the state before the tap.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((ImageButton) v).setImageResource(isFavorite ? R.drawable.ic_unfavorite : R.drawable.ic_favorite);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Example: first visible item 12 with its top 30 px above the view gives save_position 12 and
     * offset -30.
     */
    private void refreshOffset() {
        if (absListView != null) {
            save_position = position;
            offset = absListView.getChildAt(0).getTop();
        }
        Log.d("adjustOffset", "refreshOffset: position:" + save_position + ",offset: " + offset);
    }

    /**
     * Static so the static status listener can call it. It clears the list and the click and
     * scroll state, but keeps style and nextUrls.
     */
    private static void reset() {
        Log.d("adjustOffset", "reset");
        list.clear();
        save_position = 0;
        offset = 0;
        last_click_position = -1;
    }

    /**
     * setSelection jumps to the saved item, then smoothScrollToPositionFromTop puts that item
     * offset pixels from the top; e.g. 12 and -30 leave 30 px of item 12 above the view.
     */
    private void adjustOffset() {
        Log.d("adjustOffset", "adjustOffset: position:" + save_position + ",offset: " + offset);
        if (absListView != null) {
            Log.d("adjustOffset", "adjustOffset: position:" + save_position + ",offset: " + offset);
            absListView.setSelection(save_position);
            absListView.smoothScrollToPositionFromTop(save_position, offset);
        } else {
            Log.d("adjustOffset", "adjustOffset absListView is null");
        }

    }

    @Override
    public void preLoad() {
    }

    @Override
    public void onCancel() {
    }

    /**
     * Shows the current layout with the loaded list. On BACK with a clicked index still inside the
     * list, it restores the scroll: with 20 items, index 19 is restored and index 20 is not.
     */
    @Override
    public void onPostExecute() {
        initStyle(style);
        if (getStatus().equals(SwitchFeatureFragment.SwitchFeatureStatus.BACK)) {
            if (last_click_position > -1) {
                if (list.size() - 1 >= last_click_position)
                    adjustOffset();
            }
        }
    }

    @Override
    protected void load_data() throws ClientException, ServerException, NetworkErrorException,
            Exception {
        // A full reload runs unless we are returning BACK with a clicked index within the list
        // (the last one included) and no forced refresh. Only that case takes the single-item path
        // below.
        if (!getStatus().equals(SwitchFeatureFragment.SwitchFeatureStatus.BACK) || last_click_position <= -1 ||
                list.size() - 1 < last_click_position || forceRefresh) {
            // Cleared first, so one sort change causes exactly one forced full reload.
            forceRefresh = false;
            Log.d("load_data", "3");
            nextUrls.clear(); // next pages of the list this one replaces
            // nextUrls was emptied before this call, so any URLs the subclass queues through
            // addNext_url during getList are kept.
            ArrayList<BindData> p_list = getList();
            Log.d("p_list", "p_list size : " + p_list.size());
            // An empty first page throws instead of showing an empty list, and list keeps its old
            // contents.
            if (p_list.size() == 0) {
                throw new EmptyResponseException();
            }
            // The new list reaches the adapter through initStyle in onPostExecute.
            list = p_list;
        } else {
            // Returning from the detail page: only refresh the clicked item
            Log.d("load_data", "2");
            // The condition above already bounds last_click_position, so this get is in range.
            BindData old = list.get(last_click_position);
            if (old != null) {
                BindData data = refreshItem(old);
                // A null result from refreshItem keeps the old item.
                if (data != null) {
                    list.set(last_click_position, data);
                }
            }
        }
    }

    @Override
    protected View getSuccessView() {
        return frameLayout;
    }

    /**
     * A blank view of header_height; each call makes a new one, because a view can have only one
     * parent.
     */
    private View createHeader(Context context) {
        View view = new View(context);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, header_height));
        return view;
    }

    /**
     * Lets subclasses empty the shared list without touching the scroll state.
     */
    protected void clearList() {
        list.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the Facebook helper before the sort result is checked.
        uiHelper.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 0 is the sort chooser. Only RESULT_OK with a new ordering acts: e.g. if the
            // last ordering is 2, choosing 2 does nothing, while choosing 3 saves it, updates the
            // label and forces a full reload.
            case 0: {
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        int id = data.getIntExtra(AbstractChooseActivity.LAST_CHOOSE_ID, 0);
                        Log.d("onActivityResult", "id :" + id);

                        int last_id = EchBuyService.getInstance().getLastOrdering();
                        if (id != last_id) {
                            EchBuyService.getInstance().saveOrdering(id);
                            loadOrdering(id);
                            forceRefresh = true;
                            reload();
                        }
                    }
                    break;
                    default:
                        return;
                }
            }
            break;
        }

    }

    /**
     * The position argument is the ordering id; only the label changes here.
     */
    public void loadOrdering(int position) {
        Log.d("loadOrdering", SortActivity.getSequenceName(position));
        Log.d("loadOrdering", position + "");
        sort.setText(SortActivity.getSequenceName(position));
    }

    @Override
    public void onShareClicked(View v, BindData data) {
        Log.d("onShareClicked", "clicked");
        // Shares the product URL built from the item id, through the Facebook helper.
        SocialNetWorkShareUtils.facebookShare(EchBuyService.getQuryProductUrl(data.getId()), uiHelper, this, getActivity());
    }

    /**
     * Adds one unit of the product to the cart on a worker thread and toasts on the UI thread. A
     * ClientException's status code goes to handle on the UI thread; other failures are only
     * logged.
     */
    @Override
    public void onShoppingCarClicked(View v, final BindData data) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String product_id = data.getId();
                    final String displayName = data instanceof ProductBindData ? ((ProductBindData) data).getDisplayName() : "";
                    EchBuyService.getInstance().shoppingCarUpdate(product_id, EchBuyService.ShoppingCarUpdateOperation.ADD, 1);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EchbuyCommonUI.showAddToShoppingCarToast(getActivity(), displayName);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (e instanceof ClientException) {
                                handle(((ClientException) e).getStatusCode());
                            }
                        }
                    });
                    Log.e(SwitchFeatureFragment.class.getSimpleName(), "add to sc failed", e);
                }
            }
        }).start();
    }

    @Override
    protected boolean isKeepFragment() {
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // A new batch starts only if no task exists or the last one has finished, and at least one
        // URL is queued.
        if (loadNextListTask == null || loadNextListTask.isStoped()) {
            if (nextUrls.size() != 0) {
                loadNextListTask = new LoadNextListTask();
                // getNextUrls empties the queue; a URL the task fails to fetch goes back into it.
                List<String> urls = getNextUrls();//获取要加载更多大urls
                // Converts the Object[] from toArray into the String[] that execute expects.
                String[] url_array = Arrays.copyOf(urls.toArray(), urls.size(), String[].class);
                loadNextListTask.execute(url_array);
            }
        }
    }

    /**
     * Fires for whichever view is scrolled. At the end, e.g. first 15, visible 5, total 20, the
     * adapter gets addDynamicCount(5).
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        Log.d("AbsListView Listener", "firstVisibleItem : " + firstVisibleItem);
        // Stored so refreshOffset can record it when an item is clicked.
        position = firstVisibleItem;
        boolean isBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
        Log.d("AbsListView Listener", "" + isBottom);
        if (isBottom) {
            adapter_style.addDynamicCount(visibleItemCount);
        }
    }

    private void initAdapter(int padding) {
        // The login state is read once, when the adapter is built.
        boolean isLogin = EchBuyService.getInstance().isLogin();
        adapter_style = new ProductAdapter(getActivity(), isLogin, true);
        adapter_style.setOnItemClickedListener(this);
        adapter_style.setOnFavoriteClickedListener(this);
        adapter_style.setOnShareClickedListener(this);
        adapter_style.setOnShoppingCarClickedListener(this);
        adapter_style.setPadding(padding);
    }

    /**
     * Skips null, the empty string and the literal "null". The literal equals calls handle null,
     * and duplicates are not filtered. The task also calls this to requeue failed URLs.
     */
    protected void addNext_url(String next_url) {
        if (!"".equals(next_url) && !"null".equals(next_url)) {
            if (next_url != null) {
                nextUrls.add(next_url);
                Log.d("addNext_url", next_url);
            }
        }
    }

    /**
     * Returns a snapshot and empties the queue, so each queued URL is handed to one task.
     */
    private ArrayList<String> getNextUrls() {
        ArrayList<String> urls = new ArrayList<String>();
        urls.addAll(nextUrls);
        nextUrls.clear();
        return urls;
    }

    /**
     * Appends to the shared adapter after pointing it at the view of the given style.
     */
    private void addAdapter(Integer style, ArrayList<BindData> list) {
        getProductAdapter(style).addItems(list);
    }

    private void addListViewMap(Integer style, ProductAdapter adapter, AbsListView absListView, Integer verticalSpacing) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(ADAPTER_TAG, adapter);
        map.put(ABSLISTVIEW_TAG, absListView);
        map.put(VERTICAL_SPACING_TAG, verticalSpacing);

        listViews.put(style, map);
    }

    private AbsListView getAbsListview(Integer style) {
        return (AbsListView) listViews.get(style).get(ABSLISTVIEW_TAG);
    }

    /**
     * Every call rebinds the one shared adapter to this style's view and spacing, so calling it
     * switches what the adapter drives. The spacing goes through its string form back to an
     * Integer.
     */
    private ProductAdapter getProductAdapter(Integer style) {
        ProductAdapter adapter = (ProductAdapter) listViews.get(style)
                .get(ADAPTER_TAG);
        AbsListView listView = (AbsListView) listViews.get(style).get(
                ABSLISTVIEW_TAG);
        Integer verticalSpacing = Integer.parseInt(""
                + listViews.get(style).get(VERTICAL_SPACING_TAG));
        adapter.setListView(listView, verticalSpacing);
        adapter.setStyle(style);
        return adapter;
    }

    /**
     * The first page; load_data throws EmptyResponseException if it is empty.
     */
    protected abstract ArrayList<BindData> getList() throws ClientException,
            ServerException, NetworkErrorException, Exception;

    /**
     * Called on the task's background thread, once per queued URL.
     */
    protected abstract ArrayList<BindData> getNewList(String nextUrl) throws ClientException,
            ServerException, NetworkErrorException, Exception;

    /**
     * Returning null keeps the old item in the list.
     */
    protected abstract BindData refreshItem(BindData oldData) throws ClientException,
            ServerException, NetworkErrorException, Exception;

    /**
     * Passed to SortActivity.show, together with request code 0.
     */
    protected abstract Fragment getSelf();

    /**
     * Selected, pressed and focused all show the selected icon; otherwise an enabled button shows
     * the other icon. StateListDrawable picks the first matching state. If either id is 0, the
     * drawable has no states.
     */
    private Drawable createTabDrawable(int selected_icon, int enabled_icon) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (selected_icon != 0 && enabled_icon != 0) {
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(selected_icon));
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(selected_icon));
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(selected_icon));
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, getResources().getDrawable(enabled_icon));
        }
        return stateListDrawable;
    }

    /**
     * 上拉加载更多的AsyncTask
     */
    private class LoadNextListTask extends AsyncTask<String, Void, Void> {
        /**
         * Per-task buffer, so items from different batches never mix.
         */
        private final ArrayList<BindData> next_pre_load_list = new ArrayList<BindData>();
        private boolean isStoped = false;

        @Override
        protected Void doInBackground(String... params) {
            // A failing URL is logged and queued again for the next scroll to the end. The
            // remaining URLs are still fetched.
            for (String url : params) {
                Log.e("LoadNextListTask", "doInBackground start : " + url);
                try {
                    ArrayList<BindData> list = getNextList(url);
                    next_pre_load_list.addAll(list);
                } catch (Exception e) {
                    Log.e("LoadNextListTask", "get list failed : " + url, e);
                    addNext_url(url);
                }
            }
            Log.e("LoadNextListTask", "doInBackground end");
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Items go to the adapter of the current style and to the shared list, so a later
            // initStyle shows every page.
            addAdapter(style, next_pre_load_list);
            list.addAll(next_pre_load_list);
            // Set last, so onScrollStateChanged may start the next batch only after this one is
            // applied.
            isStoped = true;
        }

        /**
         * Calls the subclass's getNewList on the background thread.
         */
        private ArrayList<BindData> getNextList(String next_url) throws ClientException, ServerException,
                NetworkErrorException, Exception {
            Log.e("getNextList", "isloading : " + next_url);
            ArrayList<BindData> next_pre_load_list = getNewList(next_url);
            Log.e("getNextList", "isloaded : " + next_url);
            return next_pre_load_list;
        }

        public boolean isStoped() {
            return isStoped;
        }
    }

    /**
     * Adds the name shown in the favorite and cart toasts.
     */
    public static interface ProductBindData extends BindData {
        public String getDisplayName();
    }

    /**
     * Adapts an IntegratedEchProduct to the fields the adapter binds.
     */
    public static class BindProductData implements ProductBindData {
        private IntegratedEchProduct product;

        public BindProductData(IntegratedEchProduct product) {
            this.product = product;
        }

        @Override
        public String getDisplayName() {
            return product.getDisplay_name();
        }

        @Override
        public String getId() {
            return product.getId();
        }

        @Override
        public String getTitle() {
            // intValue drops any fraction, e.g. 199.9 shows as 199.
            return String.valueOf(product.getPrice().intValue());
        }

        @Override
        public String getTitle2() {
            // The original price, or an empty string when there is none.
            return product.getOrig_price() == null ? "" : product.getOrig_price().intValue() + "";
        }

        @Override
        public String getPhotoUrl() {
            // The first image URL, or an empty string when the product has no images.
            List<EchImage> images = product.getImages();
            return (images.size() > 0 ? images.get(0).getImage_url() : "");
        }

        @Override
        public String getSubTitle() {
            return product.getName();
        }

        @Override
        public String getFavoriteId() {
            return product.getFavorite_id();
        }

        @Override
        public void setFavoriteId(String fav_id) {
            product.setFavorite_id(fav_id);
        }

        @Override
        public boolean isFavorite() {
            // Asks the service whether this favorite id is in the favorites.
            return EchBuyService.getInstance().isInFavorite(product.getFavorite_id());
        }
    }

}
