/*
 * Runs the app's main screen: a four-tab host with a sliding side menu whose items swap the
 * content fragment. onCreate runs initParams (display metrics, initial news fragment, sign-out
 * listener, menu build), then setTabs, then puts the menu behind the content. A sign-out event
 * from EchBuyService reaches the listener, which rebuilds the menu on the UI thread through
 * onChanged and shows the tab host again. The back key needs a second press within two seconds on
 * the news fragment, and on other fragments it defers to the fragment or returns home. onDestroy
 * clears the product-category table and removes the listener that initParams registered.
 */
package cc.lansatro.echbuy.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.lansatro.echbuy.BasicSwitchFeatureFragment;
import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.activities.interfce.SlidingMenuChangedListener;
import cc.lansatro.echbuy.activities.interfce.SwitchBasicCallBacksHandler;
import cc.lansatro.echbuy.custom_ui.EchbuyCommonUI;
import cc.lansatro.echbuy.data.ProductDataBase;
import cc.lansatro.echbuy.fragments.feature.main.FavoriteFragment;
import cc.lansatro.echbuy.fragments.feature.main.GoodsClassifyFragment;
import cc.lansatro.echbuy.fragments.feature.main.LatestEventsFragment;
import cc.lansatro.echbuy.fragments.feature.main.OrdersListFragment;
import cc.lansatro.echbuy.fragments.feature.main.SlideMenuView;
import cc.lansatro.echbuy.fragments.feature.sub.slidemenu.AccountFragment;
import cc.lansatro.echbuy.fragments.feature.sub.slidemenu.ContactUsFragment;
import cc.lansatro.echbuy.fragments.feature.sub.slidemenu.Login_RegisterFragment;
import cc.lansatro.echbuy.fragments.feature.sub.slidemenu.ReadRecordFragment;
import cc.lansatro.echbuy.fragments.feature.sub.slidemenu.SearchGoodsFragment;
import cc.lansatro.echbuy.fragments.feature.sub.slidemenu.SettingFragment;
import cc.lansatro.echbuy.fragments.feature.sub.slidemenu.ShoppingGuideFragment;
import cc.lansatro.echbuy.modals.EchUser;
import cc.lansatro.echbuy.service.EchBuyService;

import com.facebook.AppEventsLogger;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.HashMap;
import java.util.regex.Pattern;

import tw.com.eltafen.common.ui.app.utils.DialogFactory;
import tw.com.eltafen.lib.commonforums_master.activity.BasicMainPane;
import tw.com.eltafen.lib.commonforums_master.ui.TabController;
import tw.com.eltafen.lib.commonforums_master.ui.UIFactory;

public class MainPane extends BasicMainPane implements SlidingMenuChangedListener, BasicSwitchFeatureFragment.SwitchBasicCallBacks {
	public enum BasicCallBacksHandler {
		GCM, GA
	}

	public static final String TAG = "MainPane";
	private EchBuyService service = EchBuyService.getInstance();
	/**
	 * Volatile because a background timer thread writes it and onBackPressed reads it on the UI
	 * thread.
	 */
	private volatile boolean pressed = false;
	
	/**
	 * Set in initParams and read in onCreate for the menu offset, so initParams must run before
	 * that read.
	 */
	private DisplayMetrics metrics;

	/**
	 * Replaced with a fresh instance each time initSlidingMenuContent runs, so menu items that
	 * depend on login state are rebuilt after sign-out.
	 */
	private SlideMenuView slideMenuView;

	private HashMap<Pattern, HashMap<BasicCallBacksHandler, SwitchBasicCallBacksHandler>> map = new HashMap<Pattern, HashMap<BasicCallBacksHandler, SwitchBasicCallBacksHandler>>();

	/**
	 * The service may fire from any thread, so the callback posts to the UI thread before touching
	 * views.
	 */
	private EchBuyService.ServiceListener listener = new EchBuyService.ServiceListener() {
		@Override
		public void onTrigger() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onChanged();
					tabHostShow();
				}
			});
		}
	};

	/**
	 * Registers the SIGNOUT listener that onDestroy unregisters, and builds slideMenuView, which
	 * onCreate then passes to setBehindContentView.
	 */
	private void initParams() {
		metrics = getResources().getDisplayMetrics();	
		addFragment(LatestEventsFragment.class, null);

		service.registerListener(EchBuyService.SIGNOUT, listener);
		initSlidingMenuContent();		
	}

	/**
	 * Each tab pairs a label with a selector drawable; the count of 4 passed to
	 * setVisibleTabItemCounts matches the four addTab calls, and tab 0 (news) starts selected.
	 */
	private void setTabs() {
		Drawable news = createTabDrawable(R.drawable.ic_tab_news_, R.drawable.ic_tab_news);		
		View tab_1 = createTabIndicator(getString(R.string.news), news);		
		addTab(tab_1, LatestEventsFragment.class, null);

		Drawable favroites = createTabDrawable(R.drawable.ic_tab_favorites_, R.drawable.ic_tab_favorites);		
		final View tab_2 = createTabIndicator(getString(R.string.favorites), favroites);				
		addTab(tab_2, FavoriteFragment.class, null);

		Drawable orders = createTabDrawable(R.drawable.ic_tab_orders_, R.drawable.ic_tab_orders);		
		View tab_3 = createTabIndicator(getString(R.string.my_orders) , orders);		
		addTab(tab_3, OrdersListFragment.class, null);

		Drawable classify = createTabDrawable(R.drawable.ic_tab_categroies_, R.drawable.ic_tab_categroies);		
		View tab_4 = createTabIndicator(getString(R.string.goods_classify) , classify);		
		addTab(tab_4, GoodsClassifyFragment.class, null);

		setVisibleTabItemCounts(4);
		setCurrTab(0);
	}

	/**
	 * The left navigation button opens the sliding menu.
	 */
	@Override
	protected View getDefaultLeftView() {
		ImageButton slideBtn = UIFactory.createNavigationImageButton(this);
		slideBtn.setImageResource(R.drawable.ic_slide_menu);
		slideBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
		return slideBtn;
	}

	@Override
	protected View getDefaultRightView() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initParams();
		setTabs();				 
		setBehindContentView(slideMenuView);
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidth(0);
		// The menu covers half the screen, e.g. on a 1080 px wide display 540 px of content stay
		// visible while it is open.
		sm.setBehindOffset(metrics.widthPixels / 2);						
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Most options follow one pattern: register the fragment class with addFragment, then switch
	 * to it sliding in from the left.
	 */
	private void initSlidingMenuContent() {		
		// option 8 is "about app", option 7 is sign in / sign out
		slideMenuView = new SlideMenuView(this) {
			@Override
			public void beforeItemClicked(int option) {
				if(option != SlideMenuView.ABOUT_APP && 
						!(option == SlideMenuView.LOGIN_REGISTER && service.isLogin())) 
					tabHostDissmiss();				
			}
			@Override
			public void afterItemClicked(int option) {
				if(option != SlideMenuView.ABOUT_APP && 
						!(option == SlideMenuView.LOGIN_REGISTER && service.isLogin()))				
					getSlidingMenu().toggle();
			}
		};

		slideMenuView.registerOnClickListener(SlideMenuView.SEARCH, new View.OnClickListener() {						
			@Override
			public void onClick(View v) {				
				addFragment(SearchGoodsFragment.class, null);
				switchContentWithCheckIsTheSame(SearchGoodsFragment.class, null, TabController.FROM_LEFT());					
			}
		});

		slideMenuView.registerOnClickListener(SlideMenuView.BACK_TO_HOME, new View.OnClickListener() {

			@Override
			public void onClick(View v) {				 
				Log.d("BACK_TO_HOME",getTabController().isShowing()+"");				
				goToHome();
			} 
		});

		slideMenuView.registerOnClickListener(SlideMenuView.SHOPPING_EXPLANATION, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFragment(ShoppingGuideFragment.class, null);
				switchContentWithCheckIsTheSame(ShoppingGuideFragment.class, null, TabController.FROM_LEFT());
			}
		});

		slideMenuView.registerOnClickListener(SlideMenuView.READ_RECORD, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFragment(ReadRecordFragment.class, null);
				switchContentWithCheckIsTheSame(ReadRecordFragment.class, null, TabController.FROM_LEFT());				
			}
		});

		// AccountFragment receives the current username under the key "username".
		slideMenuView.registerOnClickListener(SlideMenuView.ACCOUNT, new View.OnClickListener() {
			@Override
			public void onClick(View v) {					
				addFragment(AccountFragment.class, null);
				Bundle bundle = new Bundle();				
				bundle.putString("username", service.getUsername());
				switchContentWithCheckIsTheSame(AccountFragment.class, bundle, TabController.FROM_LEFT());				
			}
		});

		slideMenuView.registerOnClickListener(SlideMenuView.SETTING, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFragment(SettingFragment.class, null);
				switchContentWithCheckIsTheSame(SettingFragment.class, null, TabController.FROM_LEFT());				
			}
		});

		slideMenuView.registerOnClickListener(SlideMenuView.CONTACT_US, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFragment(ContactUsFragment.class, null);
				switchContentWithCheckIsTheSame(ContactUsFragment.class, null, TabController.FROM_LEFT());				
			}
		});

		slideMenuView.registerOnClickListener(SlideMenuView.LOGIN_REGISTER, new View.OnClickListener() {	

			@Override
			public void onClick(View v) { 
				// When logged in this item signs out after a confirmation dialog; otherwise it
				// opens the login/register fragment.
				if(service.isLogin()) {
					tabHostShow();
					// If the user info is null the prompt is built with an empty display name.
					EchUser user = service.getCurrentUser().getInfo();
					DialogFactory.getInsatance().showAlertDialog(
							MainPane.this,
							getString(R.string.sign_out),
							getString(R.string.would_you_want_to_sign_out, user != null ? user.getDisplay_name() : ""), 
							getString(R.string.ok),
							getString(R.string.cancel),							
							new DialogInterface.OnClickListener () {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									// Sign-out runs on a worker thread behind a wait dialog, and
									// every UI update is posted back with runOnUiThread.
									final ProgressDialog progressDialog = DialogFactory.getInsatance().showPleaseWaitDialog(MainPane.this);
									new Thread(new Runnable() {
										@Override
										public void run() {											
											try {
												service.signout(MainPane.this);												
												// goToHome posts its own work to the UI thread, so
												// it can be called from this worker.
												goToHome();
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														getSlidingMenu().toggle();
														EchbuyCommonUI.showOutSuccessToast(MainPane.this);														
													}
												});												
											}catch (Exception e) {
												Log.e(TAG, "sgin out failed", e);
												runOnUiThread(new Runnable() {													
													@Override
													public void run() {
														EchbuyCommonUI.showOutFailedToast(MainPane.this);														
													}
												});
											}finally {
												// Runs after either success or failure, so the wait
												// dialog is always dismissed.
												runOnUiThread(new Runnable() {													
													@Override
													public void run() {
														progressDialog.dismiss();														
													}
												});
											}
										}
									}).start();
								}

							},
							new DialogInterface.OnClickListener () {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									dialog.dismiss();
								}
							}
							);
				} else {
					addFragment(Login_RegisterFragment.class, null);
					switchContentWithCheckIsTheSame(Login_RegisterFragment.class, null, TabController.FROM_LEFT());
				}
			}
		});

		slideMenuView.registerOnClickListener(SlideMenuView.ABOUT_APP, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a separate activity, which is why the before/after hooks leave the tab
				// host and menu alone for this option.
				Intent intent = new Intent(MainPane.this, AboutAppActivity.class);
				AboutAppActivity.show(MainPane.this, intent);
			}
		});	
	}

	/**
	 * Called from the sign-out listener; rebuilding and reattaching the menu refreshes items that
	 * depend on login state.
	 */
	@Override
	public void onChanged() {
		initSlidingMenuContent();		
		setBehindContentView(slideMenuView);		
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// A failure to clear the table is only logged, so the listener below is still
		// unregistered.
		ProductDataBase dataBase = new ProductDataBase(this, EchBuyService.CURRENT_DB_VERSION);
		try {
			dataBase.cleanTable("ProductsCategory");
		} catch (Exception e) {			
			Log.e(TAG,"dataBase.cleanTable failed",e);
		}
		service.unregisterListener(EchBuyService.SIGNOUT, listener);
	}

	/**
	 * Always posts to the UI thread. Only when tab 0 is current does it reload the news fragment;
	 * on any other tab it just shows the tab host again and leaves that tab's content as it is.
	 */
	private void goToHome() {
		runOnUiThread(new Runnable() {
			public void run() {
				if(getTabHost().getCurrentTab() == 0){
					tabHostShow();
					addFragment(LatestEventsFragment.class, null);
					switchContentWithCheckIsTheSame(LatestEventsFragment.class, null, TabController.FROM_LEFT());					
				} 
				tabHostShow();				
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Activate and deactivate calls are paired across onResume and onPause for Facebook
		// app-event logging.
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	public void onBackPressed() {
		// On the news fragment the first press shows a toast and starts a thread that holds
		// pressed true for 2000 ms; a second press within that window exits through
		// super.onBackPressed.
		if (LatestEventsFragment.class.equals(getNowFragment().getClass())){			
			if(pressed) {				
				super.onBackPressed();		
			} else {
				Toast.makeText(this, "再按一次返回鍵退出應用程式", Toast.LENGTH_SHORT).show();				
				new Thread(new Runnable() {
					@Override
					public void run() {	
						try {							
							pressed = true;
							Thread.sleep(2000);
							pressed = false;
						} catch (InterruptedException e) {
						}
					}
				}).start();
			}			
		} else if(getNowFragment() != null && getNowFragment() instanceof SwitchCallBacks) {			 
			SwitchCallBacks switchCallBacks = (SwitchCallBacks)getNowFragment();
			// A fragment with entries on its stack handles back itself; with an empty stack the
			// screen returns home.
			if(getStackController().getStackCount() > 0 ) {
				switchCallBacks.onBackPressed();			
			} else if(getStackController().getStackCount() == 0 ) {				 
				goToHome();				
			} 			
		}
	}

	@Override
	public String getTag(Class<?> cls) {
		return null;
	}

	@Override
	public void switched(Class<?> cls, String tag) {		 
	}	

	/**
	 * Selected, pressed and focused states use selected_icon, and the plain enabled state uses
	 * enabled_icon; StateListDrawable picks the first matching state, so enabled must come last or
	 * it would also match selected tabs. If either id is 0, the drawable has no states.
	 */
	private Drawable createTabDrawable(final int selected_icon , final int enabled_icon) {
		final StateListDrawable sld = new StateListDrawable();
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

		if (selected_icon != 0 && enabled_icon != 0) {			
			sld.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(selected_icon));
			sld.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(selected_icon));
			sld.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(selected_icon));
			sld.addState(new int[] { android.R.attr.state_enabled }, getResources().getDrawable(enabled_icon));
		}

		return sld;
	}

	private View createTabIndicator(String label, Drawable drawable) {
		// Inflated against the tab widget for layout params but not attached, leaving it to the
		// caller to add.
		final View tabIndicator = LayoutInflater.from(this).inflate(R.layout.echbuy_tab_indicator, getTabHost().getTabWidget(), false);
		final TextView textViewTabTitle = (TextView) tabIndicator.findViewById(R.id.text_view_tab_title);
		textViewTabTitle.setText(label);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textViewTabTitle.getLayoutParams();		
		textViewTabTitle.setLayoutParams(params);
		final ImageView imageViewTabIcon = (ImageView) tabIndicator.findViewById(R.id.image_view_tab_icon);
		imageViewTabIcon.setImageDrawable(drawable);
		return tabIndicator;
	}	
}
