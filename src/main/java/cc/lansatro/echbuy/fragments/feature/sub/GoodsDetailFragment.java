/*
 * Shows one product's detail page. load_data picks the product id from the arguments or from the
 * last id used, sends a tracker path, fetches the product and keeps its product and favorite ids.
 * onPostExecute then fills the views that setupView found: the favorite icon, a square photo
 * pager, title, status badge, price, property rows and an HTML description shown in a WebView. The
 * favorite and add-to-cart buttons call the service on new threads and post UI changes through
 * handler. Sharing opens a Facebook share dialog tracked by UiLifecycleHelper, and every fragment
 * lifecycle callback is forwarded to that helper.
 */
package cc.lansatro.echbuy.fragments.feature.sub;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.custom_ui.Block;
import cc.lansatro.echbuy.custom_ui.EchbuyCommonUI;
import cc.lansatro.echbuy.custom_ui.EchbuyCommonUIFactory;
import cc.lansatro.echbuy.custom_ui.ImagePager;
import cc.lansatro.echbuy.excetions.ClientException;
import cc.lansatro.echbuy.excetions.ServerException;
import cc.lansatro.echbuy.fragments.feature.AbstractShoppingCatWebFragment;
import cc.lansatro.echbuy.modals.EchFavoriteProduct;
import cc.lansatro.echbuy.modals.EchImage;
import cc.lansatro.echbuy.modals.EchProperty;
import cc.lansatro.echbuy.modals.IntegratedEchProduct;
import cc.lansatro.echbuy.service.EchBuyService;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import java.util.ArrayList;
import java.util.List;

import tw.com.eltafen.lib.commonforums_master.ITabHostControl;

public class GoodsDetailFragment extends AbstractShoppingCatWebFragment {

	/**
	 * Empty until onPostExecute sets it from the product; getName returns it.
	 */
	private String productName = "";
	/**
	 * Bound to the looper of the thread that creates the fragment; worker threads post view
	 * updates through it.
	 */
	private Handler handler = new Handler();

	private View view;
	private ImagePager photos;
	private TextView title;
	private TextView status;
	private TextView price;
	private ImageButton shareBtn;
	private ImageButton favBtn;
	private ImageButton addToSCBtn;
	private LinearLayout bar;
	private LinearLayout propertiesBlock;
	/**
	 * Local copy of whether the product is a favorite; initParams sets it from the service and the
	 * favorite thread flips it.
	 */
	private boolean favorite = false;
	/**
	 * Set by load_data and replaced after a successful add, so the next toggle removes the new
	 * entry.
	 */
	private String favorite_id;
	private String product_id;
	private UiLifecycleHelper uiHelper;
	private Button buyNowBtn;
	private IntegratedEchProduct product;

	@Override
	protected Bundle switchToNextBundle() {
		return null;
	}

	@Override
	public String getName() {
		return productName;
	}

	public static final String PRODCUT_ID = "id";
	/**
	 * Static, so it is shared by every instance. It keeps the last loaded id when the arguments
	 * carry no non-empty id; add-to-cart sends the page's own product_id instead.
	 */
	private static String id;

	private void loadPhoto(List<String> uri) {
		photos.setImageList(uri);
	}

	/**
	 * Asks the service whether favorite_id is among the favorites and picks the matching icon; it
	 * needs favBtn already found by setupView.
	 */
	private void initParams() {
		favorite = EchBuyService.getInstance().isInFavorite(favorite_id);
		if (favorite == false) {
			favBtn.setImageResource(R.drawable.ic_unfavorite);
		} else {
			favBtn.setImageResource(R.drawable.ic_favorite);
		}
	}

	@Override
	public void preLoad() {
	}

	@Override
	public void onCancel() {
	}

	@Override
	protected void setupView(final Activity activity) {
		// getSuccessView returns this inflated layout.
		view = View.inflate(getActivity(), R.layout.goods_detail, null);
		super.setupView(activity);

		// Hides the tab host while the detail page is shown, when the activity supports it.
		if (getActivity() instanceof ITabHostControl) {
			ITabHostControl tabHost = (ITabHostControl) getActivity();
			tabHost.tabHostDissmiss();
		}

		bar = (LinearLayout) view.findViewById(R.id.bar);
		bar.setBackgroundResource(R.color.echbuy_rice1);

		photos = (ImagePager) view.findViewById(R.id.im);
		DisplayMetrics displayMetrics = activity.getResources()
				.getDisplayMetrics();
		// Square pager: on a 720 px wide screen it becomes 720 by 720.
		photos.setLayoutParams(new LinearLayout.LayoutParams(
				displayMetrics.widthPixels, displayMetrics.widthPixels));

		title = (TextView) view.findViewById(R.id.title);
		status = (TextView) view.findViewById(R.id.status);
		price = (TextView) view.findViewById(R.id.price);

		favBtn = (ImageButton) view.findViewById(R.id.fav_btn);
		// Logged-out users get an invisible button with no listener attached.
		if (EchBuyService.getInstance().isLogin() == false) {
			favBtn.setVisibility(View.INVISIBLE);
		} else {

			favBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {

					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								// f is the opposite of the current flag: when favorite is true, f
								// is false and the product is removed; otherwise it is added.
								boolean f = false;
								if (favorite == false) {
									f = true;
								}
								if (f == false) {
									EchBuyService
											.getInstance()
											.removeProductsFromFavorite(
													favorite_id);

									handler.post(new Runnable() {

										@Override
										public void run() {
											((ImageButton) v)
													.setImageResource(R.drawable.ic_unfavorite);

											EchbuyCommonUI
													.showRemoveFromFavoriteToast(
															activity,
															product.getDisplay_name());
										}
									});

								} else {
									EchFavoriteProduct favoriteProduct = EchBuyService
											.getInstance()
											.addProductsToFavorite(product_id);

									favorite_id = favoriteProduct.getId();

									handler.post(new Runnable() {

										@Override
										public void run() {
											((ImageButton) v)
													.setImageResource(R.drawable.ic_favorite);

											EchbuyCommonUI
													.showAddToFavoriteToast(
															activity,
															product.getDisplay_name());
										}
									});

								}
								// Flipped only once the service call succeeded, so a failure keeps
								// the flag with the server and the icon.
								favorite = (favorite) ? false : true;

							} catch (Exception e) {
								// On any failure the flag and the icon stay as they were, and no
								// message is shown.
								Log.e("SwitchFeatureFragment", "favorite update failed", e);
							}
						}
					}).start();
				}
			});
		}

		propertiesBlock = (LinearLayout) view.findViewById(R.id.properties);

		shareBtn = (ImageButton) view.findViewById(R.id.facebook_share_btn);
		shareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shared link is built from product_id, which load_data sets.
				FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(
						activity)
						.setLink(EchBuyService.getQuryProductUrl(product_id))
						.build();
				// The pending call is tracked so onActivityResult can pass the dialog's result to
				// uiHelper.
				uiHelper.trackPendingDialogCall(shareDialog.present());
			}
		});

		addToSCBtn = (ImageButton) view.findViewById(R.id.add_to_cart_btn);
		addToSCBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Log.d("SwitchFeatureFragment",
									"id : " + product_id);
							// Adds a quantity of 1 of the product this page shows.
							EchBuyService.getInstance().shoppingCarUpdate(product_id,
									EchBuyService.ShoppingCarUpdateOperation.ADD, 1);
							handler.post(new Runnable() {

								@Override
								public void run() {
									EchbuyCommonUI
											.showAddToShoppingCarToast(activity,
													product.getDisplay_name());
								}
							});
						} catch (final Exception e) {
							// Only a ClientException reaches handle, with its status code, on the
							// handler thread; other failures are dropped silently.
							handler.post(new Runnable() {

								@Override
								public void run() {
									if (e instanceof ClientException) {
										int statusCode = ((ClientException) e)
												.getStatusCode();
										handle(statusCode);
									}
								}
							});
						}
					}
				}).start();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created with a null session callback; onResume, onSaveInstanceState, onPause, onDestroy
		// and onActivityResult each forward to it.
		uiHelper = new UiLifecycleHelper(getActivity(), null);
		uiHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onPostExecute() {
		// When load_data produced no product, none of the views are filled.
		if (product != null) {
			initParams();

			List<EchProperty> properties = product.getProperties();
			List<EchImage> echImages = product.getImages();
			List<String> uri = new ArrayList<String>();
			// Photo URLs keep the order of the product's image list.
			for (EchImage echImage : echImages) {
				uri.add(echImage.getImage_url());
			}

			loadPhoto(uri);

			productName = product.getName();

			title.setText(product.getName());
			setProductStatus(getActivity(), status, product.getStatus());
			// intValue drops the fraction, so a price of 199.99 is shown as "199" formatted by
			// getDollarUnit.
			price.setText(EchbuyCommonUI.getDollarUnit(getActivity(), ""
					+ product.getPrice().intValue()));

			// The serial number row comes first, then one row per property, each followed by a
			// divider.
			propertiesBlock.addView(EchbuyCommonUIFactory.createHorizontalBlock(
					getActivity(), getString(R.string.product_serial_number),
					product.getNumber()));
			EchbuyCommonUIFactory.addHorizontalLine(getActivity(),
					propertiesBlock);

			for (EchProperty echProperty : properties) {
				propertiesBlock.addView(EchbuyCommonUIFactory
						.createHorizontalBlock(getActivity(),
								echProperty.getProperty_key(),
								echProperty.getProperty_value()));
				EchbuyCommonUIFactory.addHorizontalLine(getActivity(),
						propertiesBlock);
			}

			WebView webView = new WebView(getActivity());
			WebSettings webview_settings = webView.getSettings();
			webview_settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webview_settings.setJavaScriptEnabled(true);
			webView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			webView.setClickable(false);
			Log.d("getDisplay_content", product.getDisplay_content());
			// Drop inline image styles so images scale to the view width
			String img_resize_script = "<script type=\"text/javascript\">\n"
					+ "var imgs = document.getElementsByTagName(\"img\");\n"
					+ "var i = 0;\n"
					+ "for (; i < imgs.length; i++) {\n"
					+ "  imgs[i].removeAttribute(\"style\");\n" + "}\n"
					+ "</script>";

			String img_style = "<style type=\"text/css\">\n"
					+ "    img {\n" + "    max-width: 100%;\n"
					+ "    height: auto;\n" + "    }\n" + "</style>";

			// The style goes before the content and the script after it, so all img elements
			// already exist when the script runs.
			String html_data = img_style + product.getDisplay_content()
					+ img_resize_script;
			Log.d("getDisplay_content", html_data);
			// Relative links in the description are resolved against SERVER_URL.
			webView.loadDataWithBaseURL(EchBuyService.SERVER_URL, html_data,
					"text/html", "UTF-8", "");

			propertiesBlock.addView(new Block(getActivity(),
					getString(R.string.product_info), webView));

			// Called once every view has been added.
			refresh();
		}
	}

	@Override
	protected boolean isKeepFragment() {
		return true;
	}

	@Override
	protected void load_data() throws ClientException, ServerException,
			NetworkErrorException, Exception {
		// A non-empty id in the arguments replaces the shared id; otherwise the last id is reused.
		// Example: argument "42" sets id to "42" and sends "/product/42/". The tracker call is
		// skipped when there are no arguments.
		if (getArguments() != null) {
			String iid = getArguments().getString(PRODCUT_ID);
			if (iid != null && !iid.equals("")) {
				id = iid;
			}
			EchBuyService.getInstance().sendTracker("/product/" + id + "/");
		}
		// Any service exception propagates to the caller, and product_id and favorite_id are left
		// unchanged.
		product = EchBuyService.getInstance().getGoodsDetail(id);
		// product_id and favorite_id are taken from the fetched product and are what the share,
		// favorite and add-to-cart buttons use.
		product_id = product.getId();
		favorite_id = product.getFavorite_id();
	}

	@Override
	protected View getSuccessView() {
		return view;
	}

	private void setProductStatus(Context context, TextView status, int State) {
		int strId = 0;
		int resid = 0;
		// Only 0, 1, 128 and 129 are mapped to a label and a background; any other status leaves
		// the badge empty.
		switch (State) {
		case 1:
			strId = R.string.to_be_added;
			resid = R.drawable.corner_style_red;
			break;
		case 128:
			strId = R.string.pre_order;
			resid = R.drawable.corner_style_yellow;
			break;
		case 129:
			strId = R.string.spot_and_pre_order;
			resid = R.drawable.corner_style_green;
			break;
		case 0:
			strId = R.string.discontinued;
			resid = R.drawable.corner_style_gray2;
			break;
		}

		// Resource ids are never 0, so strId 0 means the status was not matched and the badge is
		// left as it is.
		if (status != null && strId != 0) {
			int padding = (int) context.getResources().getDimension(
					R.dimen.item_status_padding);
			status.setTextAppearance(context, R.style.TextAppearance_Item_State);
			status.setPadding(padding, 0, padding, 0);
			status.setText(strId);
			status.setBackgroundResource(resid);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The callback only logs the share dialog's error or success.
		uiHelper.onActivityResult(requestCode, resultCode, data,
				new FacebookDialog.Callback() {
					@Override
					public void onError(
							FacebookDialog.PendingCall pendingCall,
							Exception error,
							Bundle data) {
						Log.e("Activity",
								String.format("Error: %s", error.toString()));
					}

					@Override
					public void onComplete(
							FacebookDialog.PendingCall pendingCall,
							Bundle data) {
						Log.i("Activity", "Success!");
					}
				});
	}

}
