/*
 * Runs a four-step checkout inside a pager that cannot be swiped: the cart, the contact details, a
 * final confirmation with a remark, and an order-completed page. The host fragment fails its load
 * when no user is logged in or the cart is empty, then builds the pager whose pages are the static
 * nested step fragments. Because those pages are static classes, they reach the host and each
 * other only through static fields: the pager, its adapter, the last resumed host, and the
 * checkout inputs (shipping type, real name, phone, remark) that the steps fill in. A shared base
 * class draws the step banner and the previous/next buttons. Next asks the current page whether it
 * may pass, and the move from confirmation to completed submits the checkout on a worker thread,
 * stores the returned order and only then moves the pager.
 */
package cc.lansatro.echbuy.fragments.feature.sub.shopping_car;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.activities.AbstractChooseActivity;
import cc.lansatro.echbuy.activities.ChooseShoppingTypeActivity;
import cc.lansatro.echbuy.custom_ui.AbstractExpListFragment;
import cc.lansatro.echbuy.custom_ui.AdapterBinder;
import cc.lansatro.echbuy.custom_ui.Block;
import cc.lansatro.echbuy.custom_ui.DetailsAdapter;
import cc.lansatro.echbuy.custom_ui.EchbuyCommonUI;
import cc.lansatro.echbuy.custom_ui.EchbuyCommonUIFactory;
import cc.lansatro.echbuy.custom_ui.EchbuyStepButton;
import cc.lansatro.echbuy.custom_ui.EchbuyStepButtons;
import cc.lansatro.echbuy.custom_ui.NonSwipeableViewPager;
import cc.lansatro.echbuy.custom_ui.OnItemClickedListener;
import cc.lansatro.echbuy.custom_ui.SoftKeyboardStateHelper;
import cc.lansatro.echbuy.custom_ui.StepButton;
import cc.lansatro.echbuy.custom_ui.ViewFragmentAdapter;
import cc.lansatro.echbuy.custom_ui.descroption_view.empty.AbstractEmptyEchbuyDescriptionView;
import cc.lansatro.echbuy.custom_ui.style1.EditAdapter;
import cc.lansatro.echbuy.custom_ui.style1.EditListView;
import cc.lansatro.echbuy.excetions.ClientException;
import cc.lansatro.echbuy.excetions.EmptyResponseException;
import cc.lansatro.echbuy.fragments.feature.AbstractShoppingCatFragment;
import cc.lansatro.echbuy.fragments.feature.AbstractShoppingCatWebFragment;
import cc.lansatro.echbuy.fragments.feature.main.LatestEventsFragment;
import cc.lansatro.echbuy.fragments.feature.main.OrdersListFragment;
import cc.lansatro.echbuy.fragments.feature.sub.GoodsDetailFragment;
import cc.lansatro.echbuy.fragments.feature.sub.slidemenu.AbstractRemittanceInfoFragment;
import cc.lansatro.echbuy.fragments.feature.sub.slidemenu.Login_RegisterFragment;
import cc.lansatro.echbuy.fragments.feature.sub.slidemenu.OrderFragment;
import cc.lansatro.echbuy.modals.EchImage;
import cc.lansatro.echbuy.modals.EchOrder;
import cc.lansatro.echbuy.modals.EchShoppingCar;
import cc.lansatro.echbuy.modals.EchShoppingCarObject;
import cc.lansatro.echbuy.modals.EchShoppingType;
import cc.lansatro.echbuy.modals.EchUser;
import cc.lansatro.echbuy.modals.SimpleEchProduct;
import cc.lansatro.echbuy.service.EchBuyService;
import cc.lansatro.echbuy.utils.StringUtils;
import cc.lansatro.echbuy.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.eltafen.common.ui.app.conversion_layout.LoadLayout;
import tw.com.eltafen.common.ui.app.listview.ExpList;
import tw.com.eltafen.common.ui.app.utils.DialogFactory;
import tw.com.eltafen.lib.commonforums_master.ITabHostControl;
import tw.com.eltafen.lib.commonforums_master.fragments.SwitchFeatureFragment;
import tw.com.eltafen.lib.commonforums_master.ui.AutoResizeTextView;

/**
 * setupView must run before any page navigates, because it creates the pager and adapter the pages
 * use. onResume must run before a page opens product details or leaves the flow, because those
 * calls go through the static host reference it sets.
 */
public final class MainShoppingCarFragment extends AbstractShoppingCatWebFragment {
	/**
	 * Step indices double as pager positions, as indexes into BasicShoppingCarFragment.STEP_IMAGES
	 * and as the cases of check(). They must stay in the same order as the titles and classes
	 * given to the ViewFragmentAdapter in setupView.
	 */
	public static final int SHOPPING_CAR = 0;
	public static final int CONTACT_INFO = 1;
	public static final int FINAL_CONFIRM = 2;
	public static final int ORDER_COMPLETED = 3;
	/**
	 * Set only when the hosting activity implements ITabHostControl. The tab bar is hidden on
	 * entering the flow and shown again by toPre, backToHome and goToMyOrder.
	 */
	private static ITabHostControl iTabHostControl = null;
	/**
	 * Both indexes are static, so they outlive the host instance: setupView reopens the pager at
	 * CURR_INDEX. toPre, backToHome and goToMyOrder reset CURR_INDEX to SHOPPING_CAR so the next
	 * visit starts at the cart.
	 */
	private static int LAST_INDEX = 0;
	private static int CURR_INDEX = 0;
	/**
	 * A static Handler built with no looper argument binds to the looper of the thread that loads
	 * this class. PersonalInfoCheckFragment posts its validation toast through it.
	 */
	private static Handler handler = new Handler();
	/**
	 * The host instance that was last resumed. Step pages call toNext and directSwicthToFromLeft
	 * on it, so it stays null until the first onResume.
	 */
	private static MainShoppingCarFragment fragment;
	/**
	 * Assigned in setupView. onDestroy and hideSoftInput dereference it without a null check.
	 */
	private static InputMethodManager imm;
	private static EchBuyService service = EchBuyService.getInstance();
	private static ViewPager mPager;
	private static ViewFragmentAdapter adapter;
	/**
	 * Checkout inputs shared across the steps. PersonalInfoCheckFragment fills the name and phone,
	 * the cart step or the saved value sets the shipping type, and the confirmation step sets the
	 * remark. toNextStep reads all four when it submits the order.
	 */
	private static String real_name = "";
	private static String user_telephone = "";
	private static EchShoppingType shoppingType;
	private static String remark = "";
	/**
	 * Order returned by the checkout call. RemittanceInfoFragment reads it to show the amount due,
	 * and onDestroy clears it.
	 */
	private static EchOrder checkoutOrder = null;
	/**
	 * Step layout holding the pager, inflated in setupView and handed to the base class as the
	 * success view.
	 */
	private View v;
	/**
	 * Empty-cart view from the most recent DEF_EMPTY_DATA handler call. Only that latest one is
	 * recycled in onDestroy.
	 */
	private AbstractEmptyEchbuyDescriptionView descriptionView;

	/**
	 * The shipping type is restored from the service's last saved choice. setShoppingType ignores
	 * null, so when nothing was saved the type already held in the static field stays.
	 */
	@Override
	protected void setupView(Activity activity) {
		setShoppingType(MainShoppingCarFragment.service.getLastShoppingType());
		super.setupView(activity);
		if (getActivity() instanceof ITabHostControl) {
			MainShoppingCarFragment.iTabHostControl = (ITabHostControl) getActivity();
			MainShoppingCarFragment.iTabHostControl.tabHostDissmiss();
		}
		addNeedFragment(Login_RegisterFragment.class);
		addNeedFragment(LatestEventsFragment.class);
		addNeedFragment(OrdersListFragment.class);
		addNeedFragment(GoodsDetailFragment.class);
		addNeedFragment(OrderFragment.class);
		// The layout is inflated without a parent. getSuccessView returns it later, once loading
		// has succeeded.
		v = View.inflate(getActivity(), R.layout.step_layout, null);
		MainShoppingCarFragment.imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Titles and page classes are paired by position, and both arrays follow the
		// SHOPPING_CAR..ORDER_COMPLETED order. Adding or reordering a step means changing both
		// arrays, STEP_IMAGES and check() together.
		MainShoppingCarFragment.adapter = new ViewFragmentAdapter(getActivity(), getActivity().getSupportFragmentManager(), new String[] { activity.getString(R.string.shopping_car), activity.getString(R.string.comfirm_personal_info), activity.getString(R.string.final_comfirm),
				activity.getString(R.string.order_complete) }, new Class[] { MainShoppingCarFragment.ShoppingCartFragment.class, MainShoppingCarFragment.PersonalInfoCheckFragment.class, MainShoppingCarFragment.FinalConfirmationFragment.class,
				MainShoppingCarFragment.RemittanceInfoFragment.class });
		MainShoppingCarFragment.mPager = (NonSwipeableViewPager) v.findViewById(R.id.pager);
		MainShoppingCarFragment.mPager.setAdapter(MainShoppingCarFragment.adapter);
		// Reopens at the remembered step. Since CURR_INDEX is passed back in, LAST_INDEX becomes
		// equal to it. For example, 0 becomes 0→0, which sends the "/cart/" tracker again on every
		// entry at the cart.
		MainShoppingCarFragment.setCurrIndex(MainShoppingCarFragment.CURR_INDEX);
	}

	@Override
	public View getRightBtn(Context context) {
		return null;
	}

	/**
	 * Records the previous index, sends a tracker for exactly two transitions, then jumps the
	 * pager. The cases are: 0→0 (entering the cart) sends "/cart/", and 0→1 (cart to contact info)
	 * sends the checkout-open path. For example, moving 1→2 sends nothing. Requires mPager, so it
	 * can only be called after setupView.
	 */
	public static void setCurrIndex(int currIndex) {
		MainShoppingCarFragment.LAST_INDEX = MainShoppingCarFragment.CURR_INDEX;
		MainShoppingCarFragment.CURR_INDEX = currIndex;
		if ((MainShoppingCarFragment.LAST_INDEX == MainShoppingCarFragment.SHOPPING_CAR) && (MainShoppingCarFragment.CURR_INDEX == MainShoppingCarFragment.SHOPPING_CAR))
			MainShoppingCarFragment.service.sendTracker("/cart/");
		else if ((MainShoppingCarFragment.LAST_INDEX == MainShoppingCarFragment.SHOPPING_CAR) && (MainShoppingCarFragment.CURR_INDEX == MainShoppingCarFragment.CONTACT_INFO))
			MainShoppingCarFragment.service.sendTracker("/cart/checkout/?op=open");
		moveTo(currIndex);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Stores this instance for the static step pages, which have no outer reference of their
		// own.
		fragment = this;
	}

	@Override
	public void onDestroy() {
		// The finished order and the remark are dropped so a later visit neither shows the order on
		// the completed step nor sends the remark again behind an empty remark field.
		MainShoppingCarFragment.checkoutOrder = null;
		MainShoppingCarFragment.remark = "";
		// The keyboard is hidden only when a view currently has focus, since its window token is
		// needed.
		if (MainShoppingCarFragment.imm.isActive()) {
			View v = getActivity().getCurrentFocus();
			if (v != null)
				MainShoppingCarFragment.imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		if (descriptionView != null)
			descriptionView.recycle();
		// Each page the adapter has registered gets onDestroy called directly. This releases the
		// step banner bitmap, unregisters the cart listener and removes keyboard listeners.
		// Positions the adapter never created return null and are skipped.
		if (MainShoppingCarFragment.adapter != null)
			for (int i = 0; i < MainShoppingCarFragment.adapter.getCount(); i++) {
				Fragment fragment = MainShoppingCarFragment.adapter.getRegisteredFragment(i);
				if (fragment != null)
					fragment.onDestroy();
			}
		super.onDestroy();
	}

	/**
	 * Tied to login state, so the base class's keep decision flips as soon as the user logs out.
	 */
	@Override
	protected boolean isKeepFragment() {
		return MainShoppingCarFragment.service.isLogin();
	}

	/**
	 * false jumps straight to the page with no scroll animation.
	 */
	private static void moveTo(int index) {
		MainShoppingCarFragment.mPager.setCurrentItem(index, false);
	}

	/**
	 * After the base class goes back, the tab bar returns and the step resets, so re-entering
	 * shows the cart rather than a later step.
	 */
	@Override
	public void toPre() {
		super.toPre();
		if (MainShoppingCarFragment.iTabHostControl != null)
			MainShoppingCarFragment.iTabHostControl.tabHostShow();
		MainShoppingCarFragment.CURR_INDEX = MainShoppingCarFragment.SHOPPING_CAR;
	}

	@Override
	public String getName() {
		return getString(R.string.shopping_car);
	}

	/**
	 * Results are forwarded to the page now shown. The cart page handles the shipping-type chooser
	 * result (request code 0) there. Assumes the adapter has a current fragment.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		adapter.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Two outcomes are reported as exceptions: a ClientException with code 401 when nobody is
	 * logged in, and an EmptyResponseException when the cart holds no products. The cart count is
	 * refreshed before the emptiness check, so the badge stays current even when the load fails.
	 */
	@Override
	protected void load_data() throws Exception {
		if (!MainShoppingCarFragment.service.isLogin())
			throw new ClientException(401, "");
		AbstractShoppingCatFragment.refreshShoppingCarCount();
		EchShoppingCar car = EchShoppingCar.getInstance();
		if (car.getProducts().size() == 0)
			throw new EmptyResponseException();
	}

	@Override
	protected View getSuccessView() {
		return v;
	}

	@Override
	public void preLoad() {
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onPostExecute() {
	}

	@Override
	protected void initLoadHandler(Map<Integer, LoadLayout.LoadHandler> loadHandlerMap) {
		// The base handlers are installed first, so the DEF_EMPTY_DATA entry put here replaces any
		// default one.
		super.initLoadHandler(loadHandlerMap);
		// view shown when the cart is empty
		loadHandlerMap.put(DEF_EMPTY_DATA, new LoadLayout.LoadHandler() {

			@Override
			public void handle() {
			}

			@Override
			public View getView(Context context) {
				// A new view is built on every getView call, and the field keeps the latest one so
				// onDestroy can recycle it.
				descriptionView = new AbstractEmptyEchbuyDescriptionView(context, null, R.style.EchbuyEmptyShoppingCartTheme) {

					@Override
					public void setDescriptionText(TextView descriptionText) {
						descriptionText.setText(MainShoppingCarFragment.this.getString(R.string.empty_shopping_cart));
					}

				};
				return descriptionView;
			}
		});
	}

	private static String getTelephone() {
		return user_telephone;
	}

	private static void setTelephone(String telephone) {
		user_telephone = telephone;
	}

	private static String getReal_name() {
		return real_name;
	}

	private static void setReal_name(String real_name) {
		MainShoppingCarFragment.real_name = real_name;
	}

	private static EchShoppingType getShoppingType() {
		return shoppingType;
	}

	/**
	 * A null argument is ignored, so a failed lookup or an empty saved value never clears a type
	 * already chosen. getShoppingType therefore returns null only until some type has been set.
	 */
	private static void setShoppingType(EchShoppingType shoppingType) {
		if (shoppingType != null)
			MainShoppingCarFragment.shoppingType = shoppingType;
	}

	private static String getRemark() {
		return remark;
	}

	private static void setRemark(String remark) {
		MainShoppingCarFragment.remark = remark;
	}

	/**
	 * Gate for the Next button. onNextBtnClickListener asks the current page through this, and a
	 * page that does not implement it (the completed page) always passes.
	 */
	private static interface PassDelegate {

		public boolean isPassed();
	}

	/**
	 * First step. It shows the cart rows in an EditListView with edit, favorite, delete and
	 * quantity controls, plus a summary of product total, shipping and grand total. It also lets
	 * the user pick a shipping type. It listens to the cart singleton so rows rebuild when the
	 * cart changes.
	 */
	public static final class ShoppingCartFragment extends BasicShoppingCarFragment implements EditAdapter.OnItemClickedListener, EditAdapter.OnFavoriteClickedListener, EditAdapter.OnDeleteClickedListener, EditAdapter.OnIncreaseClickedListener,
			EditAdapter.OnDecreaseClickedListener, PassDelegate, EchShoppingCar.ShoppingCarChangedListener, EditAdapter.OnEditButtonClickListener {
		private final String TOTLE_TAG = "total";
		private final String SHIPPING_COST_TAG = "shipping_cost";
		/**
		 * One map per cart row, keyed tag (product id), name, url, price, count, fav_id and
		 * is_fav. load replaces the whole list rather than editing it.
		 */
		private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		private EditListView listView;
		private int padding;
		private View v;
		private LinearLayout content;
		private LinearLayout bottom_layout;
		private EchShoppingCar car = EchShoppingCar.getInstance();
		private DisplayMetrics metrics;
		/**
		 * Instance handler bound to the thread that creates the fragment. Worker threads started
		 * by the row callbacks post UI work through it.
		 */
		private Handler handler = new Handler();
		private AutoResizeTextView type_name;
		private View selectWayBtn;
		private AutoResizeTextView controlBar;
		private AutoResizeTextView editBtn;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Registered before the first load, so changes made while the page exists reach
			// onChanged. onDestroy unregisters it.
			EchShoppingCar.getInstance().register(this);
			List<EchShoppingCarObject> shoppingCarProducts = car.getProducts();
			load(shoppingCarProducts);
			// Relies on super.onCreate having already created the step buttons. An empty cart
			// hides them.
			setStepBtn(list.size());
			
			// pin the edit control bar at the top once the list scrolls past it
			getScrollView().getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
				private ScrollView rootScrollView = getScrollView();
				private boolean isTop = false;
				
				@Override
				public void onScrollChanged() {
					int scrollY = rootScrollView.getScrollY();
					// Distance from the content's top to the scroll position. For example, with
					// content top 200: scrollY 150 gives delta 50, so the in-list bar stays;
					// scrollY 240 gives delta -40, so the pinned copy is shown.
					// onCreateContentView returns its cached view, so calling it per scroll event
					// builds nothing new.
					int delta = onCreateContentView().getTop() - scrollY;
					
					// isTop makes each switch happen once per crossing, not on every scroll event
					// past the threshold.
					if(delta <= 0 && !isTop) {
						isTop = true;
						showBar();
					} else if(delta > 0 && isTop) {
						isTop = false;
						dismissBar();
					}
				}
			});
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The base view is wrapped in a FrameLayout with a second control bar overlaid at the
			// top. That bar starts GONE until scrolling pins it. Both edit buttons share
			// editClickListener, so either one toggles edit mode.
			View v = super.onCreateView(inflater, container, savedInstanceState);
			
			controlBar = EditListView.createControlBar(getActivity());
			controlBar.setVisibility(View.GONE);
			
			editBtn = (AutoResizeTextView) controlBar.findViewById(R.id.edit_btn);
			editBtn.setOnClickListener(editClickListener);
			
			FrameLayout paddingLayout = new FrameLayout(getActivity());
			paddingLayout.setPadding(padding, padding, padding, 0);
			paddingLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			paddingLayout.addView(controlBar);
			
			FrameLayout layout = new FrameLayout(getActivity());
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, Gravity.TOP));
			layout.addView(v);
			layout.addView(paddingLayout);
			
			return layout;
		}
		
		/**
		 * The in-list bar becomes INVISIBLE rather than GONE. It keeps its space, so the rows
		 * below do not shift when the pinned copy takes over.
		 */
		private void showBar() {
			Log.d("onScrollChanged", "showBar");
			controlBar.setVisibility(View.VISIBLE);
			listView.getControlBar().setVisibility(View.INVISIBLE);
		}
		
		private void dismissBar() {
			Log.d("onScrollChanged", "dissmissBar");
			controlBar.setVisibility(View.INVISIBLE);
			listView.getControlBar().setVisibility(View.VISIBLE);
		}
		
		/**
		 * Next is blocked until a shipping type exists. The chooser is opened with request code 0,
		 * and its result is handled in onActivityResult, which stores the type and redraws the
		 * summary.
		 */
		@Override
		public boolean isPassed() {
			if (MainShoppingCarFragment.getShoppingType() == null) {
				Intent intent = new Intent(getActivity(), ChooseShoppingTypeActivity.class);
				intent.putExtra(ChooseShoppingTypeActivity.LAST_CHOOSE_ID, MainShoppingCarFragment.shoppingType == null ? null : MainShoppingCarFragment.shoppingType.getId());
				ChooseShoppingTypeActivity.show(this, intent, 0);
				return false;
			}
			return true;
		}

		/**
		 * Rows are built into a new list and then swapped in, and the view update is posted to the
		 * handler. Callers include worker threads (the delete and favorite failure paths), so
		 * touching listView directly here would happen off the UI thread.
		 */
		private void load(List<EchShoppingCarObject> shoppingCarProducts) {
			ArrayList<HashMap<String, String>> new_list = new ArrayList<HashMap<String, String>>();
			for (EchShoppingCarObject carObject : shoppingCarProducts) {
				Log.d("shoppingCarProducts", carObject.getProduct().getId());
				SimpleEchProduct product = carObject.getProduct();
				HashMap<String, String> goodsMap = new HashMap<String, String>();
				goodsMap.put("tag", product.getId());
				goodsMap.put("name", product.getName());
				List<EchImage> images = product.getImages();
				// Only the first image is used; a product without images gets an empty url.
				goodsMap.put("url", images.size() > 0 ? images.get(0).getImage_url() : "");

				goodsMap.put("price", EchbuyCommonUI.getDollarUnit(getActivity(), carObject.getPrice() + ""));
				goodsMap.put("count", carObject.getAmount() + "");
				String fav_id = product.getFavorite_id();
				Log.d("ShoppingCartFragment", fav_id);
				goodsMap.put("fav_id", fav_id);
				// The string "true" is stored only when the favorite id is neither empty nor the
				// literal text "null". For example, fav_id "null" gives "false", and "42" gives
				// "true".
				goodsMap.put("is_fav", ("".equals(fav_id) == false && "null".equals(fav_id) == false ? "true" : "false"));
				new_list.add(goodsMap);
			}
			list = new_list;
			// The posted runnable reads the list field when it runs. If load is called twice
			// before that, both runs show the newer rows.
			handler.post(new Runnable() {

				@Override
				public void run() {
					listView.setItems(list);
					setStepBtn(list.size());
					reload();
				}

			});
		}

		@Override
		public void onDeleteClicked(final Map<String, String> map) {
			// Each click starts its own thread, so two quick clicks send two independent requests
			// with no ordering between them.
			new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Log.d("SwitchFeatureFragment", "id : " + map.get("tag"));
							// Deleting sets the amount to 0. The call runs off the main thread.
							// Only the badge refresh is posted back to the main thread; on failure
							// the rows are rebuilt from the cart, which still holds the item.
							MainShoppingCarFragment.service.shoppingCarUpdate(map.get("tag"), EchBuyService.ShoppingCarUpdateOperation.SET, 0);
							handler.post(new Runnable() {
									@Override
									public void run() {
										AbstractShoppingCatFragment.refreshShoppingCarCount();
									}
								});
						} catch (Exception e) {
							Log.e("SwitchFeatureFragment", "onDeleteClicked failed", e);
							load(car.getProducts());
						}
					}
				}).start();
		}

		@Override
		public void onFavoriteClicked(final Map<String, String> map, final boolean isFavorite) {
			// isFavorite is the state being requested: false removes the favorite by its stored
			// id, and true adds one by product id.
			new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Unfavoriting uses the stored favorite id. Favoriting uses the
							// product id. No row is refreshed on success; a failure rebuilds the
							// rows from the cart, which the failed call left unchanged.
							if (isFavorite == false) {
								MainShoppingCarFragment.service.removeProductsFromFavorite(map.get("fav_id"));
							} else {
								MainShoppingCarFragment.service.addProductsToFavorite(map.get("tag"));
							}
						} catch (Exception e) {
							Log.e("SwitchFeatureFragment", "onFavoriteClicked failed", e);
							load(car.getProducts());
						}
					}
				}).start();
		}

		@Override
		public void onIncreaseClicked(final Map<String, String> map) {
			// The quantity goes up by one. On success only the badge count is refreshed. A failure
			// is logged and the rows are not rebuilt, unlike a failed delete.
			new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Log.d("SwitchFeatureFragment", "id : " + map.get("tag"));
							MainShoppingCarFragment.service.shoppingCarUpdate(map.get("tag"), EchBuyService.ShoppingCarUpdateOperation.ADD, 1);
							handler.post(new Runnable() {
									@Override
									public void run() {
										AbstractShoppingCatFragment.refreshShoppingCarCount();
									}
								});
						} catch (Exception e) {
							Log.e("SwitchFeatureFragment", "onIncreaseClicked failed", e);
						}
					}
				}).start();
		}

		@Override
		public void onDecreaseClicked(final Map<String, String> map) {
			// The quantity goes down by one. It works the same way as onIncreaseClicked, and a
			// failure is only logged.
			new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Log.d("SwitchFeatureFragment", "id : " + map.get("tag"));
							MainShoppingCarFragment.service.shoppingCarUpdate(map.get("tag"), EchBuyService.ShoppingCarUpdateOperation.REDUCE, 1);
							handler.post(new Runnable() {
									@Override
									public void run() {
										AbstractShoppingCatFragment.refreshShoppingCarCount();
									}
								});
						} catch (Exception e) {
							Log.e("SwitchFeatureFragment", "onDecreaseClicked failed", e);
						}
					}
				}).start();
		}

		@Override
		protected View onCreateContentView() {
			// Built once and cached, because the scroll listener calls this on every scroll event.
			// padding and metrics are read here and later used by createItem and productsCount, so
			// reload must not run before the first call.
			if (v == null) {
				padding = (int) getResources().getDimension(R.dimen.list_padding);
				metrics = getResources().getDisplayMetrics();
				v = View.inflate(getActivity(), R.layout.shopping_car, null);
				v.setPadding(0, padding, 0, 0);
				content = (LinearLayout) v.findViewById(R.id.content);
				bottom_layout = (LinearLayout) v.findViewById(R.id.bottom_layout);
				listView = new EditListView(getActivity());
				listView.setPadding(padding, 0, padding, 0);
				listView.setOnItemClickedListener(this);
				listView.setOnDecreaseClickedListener(this);
				listView.setOnIncreaseClickedListener(this);
				listView.setOnDeleteClickedListener(this);
				listView.setOnFavoriteClickedListener(this);
				listView.setOnEditButtonClickListener(this);
				listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				listView.getEditBtn().setOnClickListener(editClickListener);
				type_name = (AutoResizeTextView) v.findViewById(R.id.type_name);
				// The label is filled only when a shipping type is already known. Otherwise it
				// keeps the layout's text until loadShoppingType sets it.
				if (MainShoppingCarFragment.getShoppingType() != null)
					type_name.setText(MainShoppingCarFragment.getShoppingType().getName());
				selectWayBtn = v.findViewById(R.id.shipping_select_way_layout);
				selectWayBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), ChooseShoppingTypeActivity.class);
						// The current type id is passed as the preselected choice. Request code 0
						// routes the result to onActivityResult.
						intent.putExtra(ChooseShoppingTypeActivity.LAST_CHOOSE_ID, MainShoppingCarFragment.shoppingType == null ? null : MainShoppingCarFragment.shoppingType.getId());
						ChooseShoppingTypeActivity.show(ShoppingCartFragment.this, intent, 0);
					}

				});
				// Index 0 puts the list ahead of the layout's existing children.
				content.addView(listView, 0);
				listView.setItems(list);
			}
			return v;
		}

		/**
		 * Toggles edit mode and keeps the in-list and the pinned edit buttons labelled alike:
		 * "complete" while editing, "edit" otherwise.
		 */
		private View.OnClickListener editClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditAdapter editAdapter = listView.getEditAdapter();
				if (editAdapter.isEdit()) {
					String editBtnStr = getResources().getString(R.string.edit);
					editBtn.setText(editBtnStr);
					listView.getEditBtn().setText(editBtnStr);
					editAdapter.closeEdit();
				} else {
					String editBtnStr = getResources().getString(R.string.complete);
					editBtn.setText(editBtnStr);
					listView.getEditBtn().setText(editBtnStr);
					editAdapter.openEdit();
				}
			}
		};

		@Override
		public void onDestroy() {
			super.onDestroy();
			EchShoppingCar.getInstance().unregister(this);
		}

		@Override
		public void reload() {
			// All summary rows are rebuilt from scratch, so repeated calls do not stack rows.
			bottom_layout.removeAllViews();
			int products_total = car.getTotal();
			int orange = R.color.echbuy_normal_orange;
			int black = android.R.color.black;
			bottom_layout.addView(createItem(null, R.string.products_price, EchbuyCommonUI.getDollarUnit(getActivity(), products_total + ""), orange));
			EchbuyCommonUIFactory.addHorizontalLine(getActivity(), bottom_layout);
			// Without a shipping type the cost stays 0 and no shipping row is added. For example,
			// products 1200 and shipping 60 show a total of 1260; with no type the total is 1200.
			int cost = 0;
			if (MainShoppingCarFragment.getShoppingType() != null) {
				cost = MainShoppingCarFragment.getShoppingType().getCost();
				bottom_layout.addView(createItem(null, R.string.shipping_price, EchbuyCommonUI.getDollarUnit(getActivity(), cost + ""), black));
				EchbuyCommonUIFactory.addHorizontalLine(getActivity(), bottom_layout);
			}
			// The item count in the total row comes from the cart's badge count, not from the
			// number of rows.
			bottom_layout.addView(createItem(productsCount(car.getBadge_count() + "", orange), R.string.total_amount, EchbuyCommonUI.getDollarUnit(getActivity(), (cost + products_total) + ""), orange));
			EchbuyCommonUIFactory.addHorizontalLine(getActivity(), bottom_layout);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only request code 0 with RESULT_OK is handled, and an empty id is ignored. The
			// chosen type is looked up, saved through the service for later visits, shown, and the
			// summary is redrawn with the new cost.
			switch (requestCode) {
			case 0:
				switch (resultCode) {
				case Activity.RESULT_OK:
					String id = data.getStringExtra(AbstractChooseActivity.LAST_CHOOSE_ID);
					Log.d("onActivityResult", "id :" + id);
					if (StringUtils.isEmpty(id) == false) {
						EchShoppingType type = MainShoppingCarFragment.service.getShoppingTypeById(id);
						MainShoppingCarFragment.service.saveShoppingType(type);
						loadShoppingType(type);
						reload();
					}
					break;
				}
				break;
			}
		}

		/**
		 * A null type is only logged. The shared type and the label keep their previous values.
		 */
		private void loadShoppingType(EchShoppingType type) {
			if (type != null) {
				Log.d("loadShoppingType", "NOT NULL");
				MainShoppingCarFragment.setShoppingType(type);
				HashMap<String, String> shipping_price = new HashMap<String, String>();
				shipping_price.put("main_text", getString(R.string.shipping_price));
				shipping_price.put("sub_text", type.getCost() + "");

				type_name.setText(type.getName());
			} else
				Log.d("loadShoppingType", "NULL");
		}

		@Override
		public void onChanged(final EchShoppingCar shoppingCar) {
			Log.d("onChanged", "sp onChanged");
			// load posts its own row update first. The runnable below is posted after it, so on
			// the handler's thread it runs second.
			load(shoppingCar.getProducts());
			handler.post(new Runnable() {

				@Override
				public void run() {
					reload();
					setStepBtn(shoppingCar.getProducts().size());
				}
			});
		}

		@Override
		public void onClick(boolean isEdit) {
			// Next is disabled while rows are in edit mode, so the user cannot continue mid-edit.
			getNextStepBtn().setEnabled(!isEdit);
		}

		/**
		 * Builds the "total N items" header for the grand-total row, with only the number
		 * coloured.
		 */
		private LinearLayout productsCount(String numberStr, int numberColor) {
			LinearLayout item = new LinearLayout(getActivity());
			item.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			item.setOrientation(LinearLayout.HORIZONTAL);
			item.setGravity(Gravity.RIGHT);

			AutoResizeTextView wordTotal = new AutoResizeTextView(getActivity());
			wordTotal.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			wordTotal.setText(R.string.word_total);
			wordTotal.setPadding(padding, 0, padding, 0);
			item.addView(wordTotal);

			AutoResizeTextView number = new AutoResizeTextView(getActivity());
			number.setTextColor(getResources().getColor(numberColor));
			number.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			number.setText(numberStr);
			item.addView(number);

			AutoResizeTextView wordItem = new AutoResizeTextView(getActivity());
			wordItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			wordItem.setText(R.string.word_item);
			wordItem.setPadding(padding, 0, padding, 0);
			item.addView(wordItem);
			return item;
		}

		/**
		 * One summary row. A weighted title area fills the left and is right-aligned, then a
		 * vertical divider, then a price cell one third of the screen wide. For example, a 1080 px
		 * screen gives a 360 px price cell. When a header view is given, the title is prefixed
		 * with a full-width comma after it.
		 */
		private View createItem(LinearLayout heardView, int titleRes, String price, int priceColor) {
			LinearLayout item = new LinearLayout(getActivity());
			item.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			item.setOrientation(LinearLayout.HORIZONTAL);
			item.setPadding(0, padding, 0, padding);
			item.setGravity(Gravity.RIGHT);

			LinearLayout titleLayout = new LinearLayout(getActivity());
			titleLayout.setGravity(Gravity.RIGHT);
			titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			titleLayout.setOrientation(LinearLayout.HORIZONTAL);
			titleLayout.setPadding(padding, padding, padding, padding);
			item.addView(titleLayout);

			if (heardView != null)
				titleLayout.addView(heardView);
			AutoResizeTextView titleTextView = new AutoResizeTextView(getActivity());
			titleTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			titleTextView.setText(heardView != null ? "，" + getString(titleRes) : getString(titleRes));
			titleLayout.addView(titleTextView);

			EchbuyCommonUIFactory.addVerticalLine(getActivity(), item);

			AutoResizeTextView priceTextView = new AutoResizeTextView(getActivity());
			priceTextView.setLayoutParams(new FrameLayout.LayoutParams(metrics.widthPixels / 3, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
			priceTextView.setText(price);
			priceTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			priceTextView.setPadding(padding, 0, padding, 0);
			priceTextView.setTextColor(getResources().getColor(priceColor));
			item.addView(priceTextView);
			return item;
		}

		@Override
		protected int getStepIndex() {
			return MainShoppingCarFragment.SHOPPING_CAR;
		}

		@Override
		public void onClick(String id) {
			Bundle bundle = new Bundle();
			bundle.putString("id", id);
			// Product details open through the host saved in onResume, with the row's product id
			// under "id".
			MainShoppingCarFragment.fragment.toNext(GoodsDetailFragment.class, bundle);
		}
	}

	/**
	 * Second step. It shows editable real name and phone fields prefilled from the user's profile,
	 * and each keystroke is copied into the shared checkout fields.
	 */
	public static final class PersonalInfoCheckFragment extends BasicShoppingCarFragment implements AdapterView.OnItemClickListener, PassDelegate {
		private View v;
		private LinearLayout content;
		private EditText realName;
		private EditText telephone;
		/**
		 * Hides the list, step buttons and bottom view while the keyboard is open. It acts only
		 * when this page is the current pager item, since neighbouring pages the pager holds also
		 * have helpers that receive keyboard events.
		 */
		private final SoftKeyboardStateHelper.SoftKeyboardStateListener listener = new SoftKeyboardStateHelper.SoftKeyboardStateListener() {

			@Override
			public void onSoftKeyboardOpened(int keyboardHeightInPx) {
				if (MainShoppingCarFragment.mPager.getCurrentItem() == MainShoppingCarFragment.CONTACT_INFO) {
					getExpList().setVisibility(View.GONE);
					getStepButtons().setVisibility(View.GONE);
					getBottomView().setVisibility(View.GONE);
				}
			}

			@Override
			public void onSoftKeyboardClosed() {
				if (MainShoppingCarFragment.mPager.getCurrentItem() == MainShoppingCarFragment.CONTACT_INFO) {
					getExpList().setVisibility(View.VISIBLE);
					getStepButtons().setVisibility(View.VISIBLE);
					getBottomView().setVisibility(View.VISIBLE);
				}
			}
		};

		@Override
		protected View onCreateContentView() {
			v = View.inflate(getActivity(), R.layout.personal_info_check, null);
			content = (LinearLayout) v.findViewById(R.id.content);
			content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// Each call resets the shared name and phone from the profile, replacing anything
			// typed earlier. A missing profile gives empty strings.
			EchUser user = MainShoppingCarFragment.service.getCurrentUser().getInfo();
			MainShoppingCarFragment.real_name = user == null ? "" : user.getReal_name();
			EchbuyCommonUIFactory.addHorizontalLine(getActivity(), content);
			realName = EchbuyCommonUIFactory.addSimpleEditView(getActivity(), R.string.real_name, R.string.please_write_your_real_name, content).getEditText();
			realName.setText(MainShoppingCarFragment.real_name);
			realName.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					MainShoppingCarFragment.setReal_name(realName.getText().toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			EchbuyCommonUIFactory.addHorizontalLine(getActivity(), content);
			MainShoppingCarFragment.user_telephone = user == null ? "" : user.getPrimary_telephone();
			telephone = EchbuyCommonUIFactory.addSimpleEditView(getActivity(), R.string.contact_phone, R.string.please_write_your_contact_phone_etc, content).getEditText();
			telephone.setText(MainShoppingCarFragment.user_telephone);
			telephone.setGravity(Gravity.TOP | Gravity.LEFT);
			telephone.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					MainShoppingCarFragment.setTelephone(PersonalInfoCheckFragment.this.telephone.getText().toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			EchbuyCommonUIFactory.addHorizontalLine(getActivity(), content);
			// Only one helper is created, around the real-name field.
			addSoftKeyboardListener(realName, listener);
			return v;
		}

		@Override
		public boolean isPassed() {
			// Both fields must be non-empty. A whitespace-only entry still passes. For example,
			// name "A" with an empty phone posts the toast and returns false.
			if (TextUtils.isEmpty(telephone.getText().toString()) == false && TextUtils.isEmpty(realName.getText().toString()) == false)
				return true;
			MainShoppingCarFragment.handler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getActivity(), getString(R.string.info) + getString(R.string.no_empty), Toast.LENGTH_SHORT).show();
				}

			});
			return false;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MainShoppingCarFragment.fragment.toNext(GoodsDetailFragment.class, null);
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
		}

		@Override
		public int getStepIndex() {
			return MainShoppingCarFragment.CONTACT_INFO;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			removeSoftKeyboardListener(listener);
		}
	}

	/**
	 * Third step. It shows a read-only list of the cart products, a free-text remark copied into
	 * the shared remark, and totals in the expandable list.
	 */
	public static final class FinalConfirmationFragment extends BasicShoppingCarFragment implements AdapterView.OnItemClickListener, PassDelegate {
		private final String PRODUCTS_TAG = "product";
		private final String TOTLE_TAG = "total";
		private final String SHIPPING_COST_TAG = "shipping_cost";
		private ListView listView;
		private ArrayList<DetailBinderObject> list = new ArrayList<DetailBinderObject>();
		/**
		 * Behaves like the contact step's listener, and also scrolls to the bottom. The scroll is
		 * posted so it runs after the visibility changes above are handled, which keeps the remark
		 * field in view.
		 */
		private final SoftKeyboardStateHelper.SoftKeyboardStateListener listener = new SoftKeyboardStateHelper.SoftKeyboardStateListener() {

			@Override
			public void onSoftKeyboardOpened(int keyboardHeightInPx) {
				if (MainShoppingCarFragment.mPager.getCurrentItem() == MainShoppingCarFragment.FINAL_CONFIRM) {
					getExpList().setVisibility(View.GONE);
					getStepButtons().setVisibility(View.GONE);
					getBottomView().setVisibility(View.GONE);
					getScrollView().post(new Runnable() {

						@Override
						public void run() {
							getScrollView().fullScroll(ScrollView.FOCUS_DOWN);
						}

					});
				}
			}

			@Override
			public void onSoftKeyboardClosed() {
				if (MainShoppingCarFragment.mPager.getCurrentItem() == MainShoppingCarFragment.FINAL_CONFIRM) {
					getExpList().setVisibility(View.VISIBLE);
					getStepButtons().setVisibility(View.VISIBLE);
					getBottomView().setVisibility(View.VISIBLE);
				}
			}
		};

		@Override
		protected View onCreateContentView() {
			int padding = (int) getResources().getDimension(R.dimen.list_padding);
			LinearLayout linearLayout = new LinearLayout(getActivity());
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			linearLayout.setPadding(padding, padding, padding, 0);
			EchbuyCommonUIFactory.addHorizontalLine(getActivity(), linearLayout);
			listView = new ListView(getActivity());
			listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			listView.setOnItemClickListener(this);
			linearLayout.addView(listView);
			EchbuyCommonUIFactory.addHorizontalLine(getActivity(), linearLayout);
			DetailsAdapter adapter = new DetailsAdapter(getActivity());
			listView.setAdapter(adapter);
			// The products are a snapshot taken when the view is built. No cart listener is
			// registered here, so later cart changes are not reflected.
			EchShoppingCar cart = EchShoppingCar.getInstance();
			List<EchShoppingCarObject> products = cart.getProducts();
			for (EchShoppingCarObject carObject : products) {
				DetailBinderObject detailBinderObject = new DetailBinderObject(getActivity(), carObject);
				list.add(detailBinderObject);
			}
			adapter.setItmes(list);
			// Must follow setItmes, because it sizes the list from the children the adapter now
			// has.
			Utility.setListViewHeightBasedOnChildren(listView);
			adapter.setOnItemClickedListener(new OnItemClickedListener() {

				@Override
				public void onClick(View v, int position, AdapterBinder binder) {
					if (binder instanceof DetailBinderObject) {
						Bundle bundle = new Bundle();
						bundle.putString("id", ((DetailBinderObject) binder).getId());
						MainShoppingCarFragment.fragment.toNext(GoodsDetailFragment.class, bundle);
					}
				}
			});
			EditText editText = new EditText(getActivity());
			editText.setBackgroundResource(R.drawable.corner_style_gray3);
			editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			editText.setHint(getString(R.string.checkout_remark));
			Block block = EchbuyCommonUIFactory.createVerticalBlock(getActivity(), getString(R.string.remark), editText);
			editText.setGravity(Gravity.TOP);
			linearLayout.addView(block);
			editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Every edit is copied to the shared remark, which toNextStep sends with the
					// checkout.
					MainShoppingCarFragment.setRemark(s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			EchbuyCommonUIFactory.addHorizontalLine(getActivity(), linearLayout);
			// The keyboard helper is created around the remark field.
			addSoftKeyboardListener(editText, listener);
			return linearLayout;
		}

		@Override
		public boolean isPassed() {
			return true;
		}

		/**
		 * Rows are added as total, shipping, then products. For example, products 1200 and
		 * shipping 60 give 1260, 60, 1200. Without a type the total equals the product total and
		 * the shipping row is left out.
		 */
		@Override
		protected void setAdapter(ExpList.ExpListAdapter adapter) {
			EchShoppingCar car = EchShoppingCar.getInstance();
			int money = car.getTotal();
			if (MainShoppingCarFragment.getShoppingType() != null)
				money += MainShoppingCarFragment.getShoppingType().getCost();
			HashMap<String, String> total = ExpList.ExpListAdapter.packing(getString(R.string.total_amount), getMoney(money));
			adapter.addItem(TOTLE_TAG, total);
			if (MainShoppingCarFragment.getShoppingType() != null) {
				HashMap<String, String> shippingCost = ExpList.ExpListAdapter.packing(getString(R.string.shipping_price), getMoney(MainShoppingCarFragment.getShoppingType().getCost()));
				adapter.addItem(SHIPPING_COST_TAG, shippingCost);
			}
			HashMap<String, String> product_total = ExpList.ExpListAdapter.packing(getString(R.string.products_price), getMoney(car.getTotal()));
			adapter.addItem(PRODUCTS_TAG, product_total);
			adapter.notifyDataSetChanged();
		}

		private String getMoney(Number number) {
			return EchbuyCommonUI.getDollarUnit(getActivity(), number + "");
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MainShoppingCarFragment.fragment.toNext(GoodsDetailFragment.class, null);
		}

		@Override
		protected int getStepIndex() {
			return MainShoppingCarFragment.FINAL_CONFIRM;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			removeSoftKeyboardListener(listener);
		}

		/**
		 * Adapts a cart entry for DetailsAdapter, reading the entry on every call rather than
		 * copying it. Appending "" to a null name yields the text "null".
		 */
		private static class DetailBinderObject implements DetailsAdapter.DetailDataBinder {
			private Context context;
			private EchShoppingCarObject carObject;

			private DetailBinderObject(Context context, EchShoppingCarObject carObject) {
				this.context = context;
				this.carObject = carObject;
			}

			@Override
			public String getId() {
				return carObject.getProduct().getId();
			}

			@Override
			public String getName() {
				return carObject.getProduct().getName() + "";
			}

			@Override
			public String getCount() {
				return carObject.getAmount() + "";
			}

			@Override
			public String getPrice() {
				return EchbuyCommonUI.getDollarUnit(context, carObject.getPrice() + "");
			}
		}
	}

	/**
	 * Last step, with no pass check. Its content comes from AbstractRemittanceInfoFragment using
	 * the current username, and its list shows the amount still due on the order placed.
	 */
	public static final class RemittanceInfoFragment extends BasicShoppingCarFragment {

		@Override
		protected int getStepIndex() {
			return MainShoppingCarFragment.ORDER_COMPLETED;
		}

		@Override
		protected View onCreateContentView() {
			return AbstractRemittanceInfoFragment.getInfoView(getActivity(), "order_list", service.getUsername());
		}

		@Override
		protected void setAdapter(ExpList.ExpListAdapter adapter) {
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			Log.d("setAdapter", "setAdapter");
			// The amount-due row is added only when a checkout order exists and something is due.
			if (checkoutOrder != null && checkoutOrder.getReceivable_total().floatValue() != 0.0F) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("main_text", getString(R.string.need_paid));
				// intValue drops any fraction, so a receivable of 99.5 is shown as "99".
				map.put("sub_text", checkoutOrder.getReceivable_total().intValue() + "");
				list.add(map);
				// setItem is called only inside this branch. With no order, or nothing due, the
				// adapter is left as it was.
				adapter.setItem(list);
			}
		}
	}

	/**
	 * Common frame for every step page. It puts a step banner above the page's own content, an
	 * empty bottom view, and overlaid previous/next buttons. It also handles navigation between
	 * steps, the checkout submission and the keyboard helpers. Subclasses supply only their
	 * content, their step index and, optionally, a pass check.
	 */
	public static abstract class BasicShoppingCarFragment extends AbstractExpListFragment {
		/**
		 * Indexed by getStepIndex(), so there must be one image per step constant.
		 */
		public final int[] STEP_IMAGES = { R.drawable.car_step1, R.drawable.car_step2, R.drawable.car_step3, R.drawable.car_step4 };
		private EchbuyStepButtons stepButtons;
		private LinearLayout contentLayout;
		private EchbuyStepButton preStepBtn;
		private EchbuyStepButton nextStepBtn;
		private LinearLayout bottomLayout;
		private ImageView stepImageView;
		/**
		 * Every keyboard helper this page created, kept so removeSoftKeyboardListener can reach
		 * each one.
		 */
		private final List<SoftKeyboardStateHelper> helpers = new ArrayList<SoftKeyboardStateHelper>();

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			int h = (int) getResources().getDimension(R.dimen.height_one_unit);
			stepButtons = new EchbuyStepButtons(getActivity());
			stepButtons.setOrientation(LinearLayout.HORIZONTAL);
			// The button bar is one unit tall and aligned to the bottom. It uses FrameLayout
			// parameters because onCreateView overlays it on the page inside a FrameLayout.
			stepButtons.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h, Gravity.BOTTOM));
			preStepBtn = stepButtons.getPreBtn();
			preStepBtn.setOnClickListener(onPreBtnClickListener);
			nextStepBtn = stepButtons.getNextBtn();
			nextStepBtn.setOnClickListener(onNextBtnClickListener);
			// Button states and labels are set here, before any view exists. Subclasses whose
			// onCreate runs after this (such as the cart step) can already use the buttons.
			check(getStepIndex());
		}

		@Override
		protected View getContentView() {
			// Built once. The banner height is three eighths of the screen width, with integer
			// division first. For example, 1080 px gives r=135 and height 405, and 1000 px gives
			// r=125 and height 375.
			if (contentLayout == null) {
				contentLayout = new LinearLayout(getActivity());
				contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				contentLayout.setOrientation(LinearLayout.VERTICAL);
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				int r = metrics.widthPixels / 8;
				int height = r * 3;
				stepImageView = new ImageView(getActivity());
				stepImageView.setBackgroundResource(R.color.echbuy_deep_gray1);
				stepImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
				// The decoded bitmap belongs to this page and is recycled in onDestroy.
				Bitmap stepImage = BitmapFactory.decodeResource(getResources(), STEP_IMAGES[getStepIndex()]);
				stepImageView.setImageBitmap(stepImage);
				contentLayout.addView(stepImageView);
				View v = onCreateContentView();
				if (v != null)
					contentLayout.addView(v);
			}
			return contentLayout;
		}

		@Override
		public void onDestroy() {
			if (stepImageView != null) {
				Log.d("BasicShoppingCar", "onDestroy");
				// The drawable is a BitmapDrawable because the image was set with setImageBitmap.
				Bitmap bitmap = ((BitmapDrawable) stepImageView.getDrawable()).getBitmap();
				if (bitmap != null) {
					// The view is cleared before the bitmap is recycled, so it never draws a
					// recycled bitmap.
					stepImageView.setImageBitmap(null);
					bitmap.recycle();
				}
			}
			// The host's onDestroy also calls this directly. Nulling the field makes a second call
			// skip the recycling.
			stepImageView = null;
			super.onDestroy();
		}

		protected abstract View onCreateContentView();

		@Override
		protected View getBottomView() {
			// Built once as an empty view with the same one-unit height as the step buttons.
			if (bottomLayout == null) {
				int h = (int) getResources().getDimension(R.dimen.height_one_unit);
				bottomLayout = new LinearLayout(getActivity());
				bottomLayout.setOrientation(LinearLayout.VERTICAL);
				bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
			}
			return bottomLayout;
		}

		protected abstract int getStepIndex();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// stepButtons is added after the base view, so it draws over it at the bottom of the
			// frame.
			View view = super.onCreateView(inflater, container, savedInstanceState);
			FrameLayout frameLayout = new FrameLayout(getActivity());
			frameLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			frameLayout.addView(view);
			frameLayout.addView(stepButtons);
			Log.d("layout count", "count" + frameLayout.getChildCount());
			return frameLayout;
		}

		public EchbuyStepButtons getStepButtons() {
			return stepButtons;
		}

		public EchbuyStepButton getPreStepBtn() {
			return preStepBtn;
		}

		public EchbuyStepButton getNextStepBtn() {
			return nextStepBtn;
		}

		@Override
		protected void setAdapter(ExpList.ExpListAdapter adapter) {
		}

		/**
		 * Each call creates a new helper around the given view and keeps it for later removal.
		 */
		public void addSoftKeyboardListener(View rootView, SoftKeyboardStateHelper.SoftKeyboardStateListener listener) {
			SoftKeyboardStateHelper helper = new SoftKeyboardStateHelper(rootView);
			helper.addSoftKeyboardStateListener(listener);
			helpers.add(helper);
		}

		/**
		 * The listener is removed from every helper. The helpers themselves stay in the list.
		 */
		public void removeSoftKeyboardListener(SoftKeyboardStateHelper.SoftKeyboardStateListener listener) {
			for (SoftKeyboardStateHelper helper : helpers)
				helper.removeSoftKeyboardStateListener(listener);
		}

		/**
		 * Sets the buttons for the given step. On the cart, previous is disabled. On the final
		 * confirmation, next is relabelled "complete". On the completed page, both buttons are
		 * relabelled, and their step listeners are replaced with leaving the flow for home or for
		 * the order list. Any other index changes nothing.
		 */
		private void check(int index) {
			Log.d("check Step", index + "");
			switch (index) {
			case MainShoppingCarFragment.SHOPPING_CAR:
				preStepBtn.setEnabled(false);
				nextStepBtn.setEnabled(true);
				break;
			case MainShoppingCarFragment.CONTACT_INFO:
				preStepBtn.setEnabled(true);
				nextStepBtn.setEnabled(true);
				break;
			case MainShoppingCarFragment.FINAL_CONFIRM:
				preStepBtn.setEnabled(true);
				nextStepBtn.setEnabled(true);
				nextStepBtn.setStepButtonType(StepButton.StepButtonType.NONE);
				nextStepBtn.getText().setText(R.string.complete);
				break;
			case MainShoppingCarFragment.ORDER_COMPLETED:
				preStepBtn.setEnabled(true);
				preStepBtn.setStepButtonType(StepButton.StepButtonType.NONE);
				preStepBtn.getText().setText(getString(R.string.back_to_home));
				preStepBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						backToHome();
					}

				});
				nextStepBtn.setEnabled(true);
				nextStepBtn.setStepButtonType(StepButton.StepButtonType.NONE);
				nextStepBtn.getText().setText(getString(R.string.go_my_orders));
				nextStepBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goToMyOrder();
					}

				});
				break;
			}
		}

		public void setCurrIndex(int currIndex) {
			MainShoppingCarFragment.setCurrIndex(currIndex);
		}

		private void toPreStep(Activity activity) {
			// Steps back one pager position. The cart step never gets here with its previous
			// button, because check() disables it there.
			int pre_index = mPager.getCurrentItem() - 1;
			setCurrIndex(pre_index);
			hideSoftInput(activity);
		}

		/**
		 * Only the move into ORDER_COMPLETED goes through the confirm dialog and the checkout.
		 * Every other move switches the page at once. The keyboard is hidden straight away in both
		 * cases, even while the dialog is still open.
		 */
		private void toNextStep(final Activity activity) {
			final int next_index = mPager.getCurrentItem() + 1;
			if (next_index == MainShoppingCarFragment.ORDER_COMPLETED) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.order_comfirm);
				builder.setMessage(activity.getString(R.string.please_check_order_etc));
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						final ProgressDialog progressDialog = DialogFactory.getInsatance().showPleaseWaitDialog(activity);
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// Runs on a worker thread with the inputs gathered by the
									// earlier steps, and needs a shipping type set. If the call
									// throws, the page never switches: the error is logged and the
									// user stays on the confirmation.
									checkoutOrder = service.shoppingCarCheckout(getShoppingType().getId(), getReal_name(), getTelephone(), getRemark(), null);
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											setCurrIndex(next_index);
											// The newly shown page is reloaded so it can use the
											// just-stored checkoutOrder.
											Fragment fragment = MainShoppingCarFragment.adapter.getRegisteredFragment(mPager.getCurrentItem());
											if (fragment instanceof AbstractExpListFragment)
												((AbstractExpListFragment) fragment).reload();
										}
									});
									// The finish tracker is sent from the worker thread after the
									// page switch has been posted. It is skipped if checkout
									// throws.
									service.sendTracker("/cart/checkout/?op=finish");
								} catch (Exception e) {
									Log.e("SwitchFeatureFragment", "Checkout failed", e);
								} finally {
									// The wait dialog is dismissed whether checkout succeeded or
									// failed.
									activity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											progressDialog.dismiss();
										}
									});
								}
							}
						}).start();
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			} else
				setCurrIndex(next_index);
			hideSoftInput(activity);
		}

		private void hideSoftInput(Activity activity) {
			if (imm.isActive() && activity.getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		/**
		 * Leaves the flow for the home events page, clears the switch stack and restores the tab
		 * bar. The step is reset so the next visit starts at the cart. It goes through the static
		 * host, so onResume must have run.
		 */
		private void backToHome() {
			MainShoppingCarFragment.fragment.directSwicthToFromLeft(LatestEventsFragment.class, null);
			SwitchFeatureFragment.clearStack();
			if (MainShoppingCarFragment.iTabHostControl != null)
				MainShoppingCarFragment.iTabHostControl.tabHostShow();
			MainShoppingCarFragment.CURR_INDEX = MainShoppingCarFragment.SHOPPING_CAR;
		}

		/**
		 * Works like backToHome, but goes to the order list.
		 */
		private void goToMyOrder() {
			MainShoppingCarFragment.fragment.directSwicthToFromLeft(OrdersListFragment.class, null);
			SwitchFeatureFragment.clearStack();
			if (MainShoppingCarFragment.iTabHostControl != null)
				MainShoppingCarFragment.iTabHostControl.tabHostShow();
			MainShoppingCarFragment.CURR_INDEX = MainShoppingCarFragment.SHOPPING_CAR;
		}

		private View.OnClickListener onPreBtnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toPreStep(getActivity());
			}
		};
		private View.OnClickListener onNextBtnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean pass = true;
				// Asks the page the pager currently shows, not this instance, so the page that is
				// displayed decides. Assumes the adapter has registered a fragment at that
				// position.
				Fragment fragment = MainShoppingCarFragment.adapter.getRegisteredFragment(mPager.getCurrentItem());
				Log.d("toNextStep", fragment.toString());
				if (fragment instanceof PassDelegate) {
					Log.d("toNextStep", fragment.toString());
					PassDelegate delegate = (PassDelegate) fragment;
					pass = delegate.isPassed();
				}
				if (pass)
					toNextStep(getActivity());
			}
		};

		/**
		 * With no items the buttons are removed from layout entirely; any positive count shows
		 * them.
		 */
		public void setStepBtn(int amount) {
			if (amount == 0)
				stepButtons.setVisibility(View.GONE);
			else
				stepButtons.setVisibility(View.VISIBLE);
		}
	}
}
