/*
 * Shows a user's favorite products, with actions to delete, add to cart, share and open details.
 * load_data fetches the favorites for getUsername(), and load wraps each product as
 * BindFavoriteData and posts the list to the adapter, throwing EmptyResponseException when there
 * are none. Deleting asks for confirmation, then on a worker thread removes the entry and either
 * reloads the page, when it held the last item, or refetches and reposts the list. Each lifecycle
 * callback is forwarded to the Facebook UiLifecycleHelper, so a share dialog opened from an item
 * can deliver its result in onActivityResult.
 */
package cc.lansatro.echbuy.fragments.feature.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.custom_ui.AdapterBinder;
import cc.lansatro.echbuy.custom_ui.BasicProductAdpter.BindData;
import cc.lansatro.echbuy.custom_ui.BasicProductAdpter.OnShareClickedListener;
import cc.lansatro.echbuy.custom_ui.BasicProductAdpter.OnShoppingCarClickedListener;
import cc.lansatro.echbuy.custom_ui.EchbuyCommonUI;
import cc.lansatro.echbuy.custom_ui.FavoriteAdapter;
import cc.lansatro.echbuy.custom_ui.OnItemClickedListener;
import cc.lansatro.echbuy.custom_ui.descroption_view.empty.AbstractEmptyEchbuyDescriptionView;
import cc.lansatro.echbuy.excetions.ClientException;
import cc.lansatro.echbuy.excetions.EmptyResponseException;
import cc.lansatro.echbuy.fragments.feature.AbstractShoppingCatWebFragment;
import cc.lansatro.echbuy.fragments.feature.sub.AbstractProductListFragment.ProductBindData;
import cc.lansatro.echbuy.fragments.feature.sub.GoodsDetailFragment;
import cc.lansatro.echbuy.modals.EchFavoriteProduct;
import cc.lansatro.echbuy.modals.EchImage;
import cc.lansatro.echbuy.modals.SimpleEchProduct;
import cc.lansatro.echbuy.service.EchBuyService;
import cc.lansatro.echbuy.service.EchBuyService.ShoppingCarUpdateOperation;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tw.com.eltafen.common.ui.app.conversion_layout.LoadLayout.LoadHandler;
import tw.com.eltafen.common.ui.app.utils.DialogFactory;
import tw.com.eltafen.lib.commonforums_master.ITabHostControl;

public class FavoriteFragment extends AbstractShoppingCatWebFragment implements OnItemClickedListener, OnShoppingCarClickedListener, OnShareClickedListener {
	/**
	 * Argument key for the user whose favorites are shown. getUsername falls back to the service's
	 * user when it is absent or empty.
	 */
	public static final String USERNAME = "username";
	
	private String TAG = "FavoriteFragment";
	private FavoriteAdapter favoriteAdapter;
	private ListView listView;
	private ArrayList<BindData> list = new ArrayList<BindData>();
	private EchBuyService service = EchBuyService.getInstance();
	private FrameLayout frameLayout;
	private UiLifecycleHelper uiHelper;
	private AbstractEmptyEchbuyDescriptionView descriptionView;
	
	@Override
	protected void setupView(Activity activity) {
		super.setupView(activity);
		// Makes the tab host visible when the host activity supports it.
		if (getActivity() instanceof ITabHostControl) {
			ITabHostControl tabHostControl = (ITabHostControl) getActivity();
			tabHostControl.tabHostShow();
		}
		addNeedFragment(GoodsDetailFragment.class);
		// The list sits inside a FrameLayout, and getSuccessView returns that layout.
		frameLayout = new FrameLayout(getActivity());
		listView = (ListView) View.inflate(getActivity(),
				R.layout.echbuy_listview, null);
		frameLayout.addView(listView);
		favoriteAdapter = new FavoriteAdapter(getActivity());
		favoriteAdapter.setOnDeleteListener(new FavoriteAdapter.OnDeleteListener() {

			@Override
			public void onDelete(BindData data) {
				/* show alert message */
				final String id = data.getFavoriteId();
				Log.d(TAG, "favorite id : " + id);
				final String display_name = data.getTitle();
				DialogFactory.getInsatance().showAlertDialog(
						getActivity(),
						"",
						getString(R.string.delete_fav_notice, display_name),
						getString(R.string.confirm),
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Only the confirm button starts the removal; cancel just
								// dismisses the dialog.
								removeFavorite(id);
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

			}
		});
		// This fragment handles item taps, cart clicks and share clicks itself.
		favoriteAdapter.setOnItemClickedListener(this);
		favoriteAdapter.setOnShoppingCarClickedListener(this);
		favoriteAdapter.setOnShareClickedListener(this);
		listView.setAdapter(favoriteAdapter);
	}

	@Override
	protected Bundle switchToPrevBundle() {
		return null;
	}

	@Override
	public String getName() {
		return getString(R.string.favorites);
	}

	/**
	 * Load hooks of the base class; nothing extra happens before or after loading.
	 */
	@Override
	public void preLoad() {
	}
	
	@Override
	public void onPostExecute() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created with no session callback. onCreate, onResume, onSaveInstanceState, onPause,
		// onDestroy and onActivityResult each forward to it, so pending share dialogs are tracked
		// across the fragment's lifecycle.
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
	    // The empty view exists only if the empty state's getView was called.
	    if (descriptionView != null)
	    	descriptionView.recycle();
	}
	
	/**
	 * Runs the server removal and the refresh on a new thread, and posts the toast and reload back
	 * to the UI thread.
	 */
	private void removeFavorite(final String id) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					service.removeProductsFromFavorite(id);
					// list still holds the entries from before the removal, so a size of 1 or less
					// means nothing is left. reload then runs the full load path again. For
					// example, with 3 items the list is refetched and 2 are shown.
					if (list.size() <= 1) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								reload();
							}
						}); 
						
					} else {
						// Refetches the favorites of the service's current user, and load posts
						// the new items to the adapter.
						List<EchFavoriteProduct> fav_products = service.getUserFavorites(service.getCurrentUser().getUsername());
						// On an empty result, load throws EmptyResponseException, which lands in
						// the catch below and skips the toast.
						load(fav_products);
					}
					// Shown after either branch has run without an exception.
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							EchbuyCommonUI.showRemoveFromFavoriteToast(getActivity(),
									"");
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "getFavoriteListFromServer failed", e);
				}
			}
		}).start();
	}
	
	/**
	 * Builds a fresh list, replaces the field, then posts setItems; the posted runnable reads the
	 * field when it runs. The adapter is updated even for an empty result, before the exception is
	 * thrown.
	 */
	private void load(List<EchFavoriteProduct> fav_products) throws EmptyResponseException {
		ArrayList<BindData> new_list = new ArrayList<BindData>();
		for (int i = 0; i < fav_products.size(); i++) {
			SimpleEchProduct product = fav_products.get(i).getProduct();
			BindFavoriteData bindSimpleProductData = new BindFavoriteData(
					product);
			new_list.add(bindSimpleProductData);
		}
		this.list = new_list;

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				favoriteAdapter.setItems(list);
			}
		});

		if (fav_products.size() == 0)
			throw new EmptyResponseException();
		
	}

	/**
	 * An inner class, so getSubTitle can use the fragment's activity for the currency format.
	 */
	private class BindFavoriteData implements ProductBindData {

		private SimpleEchProduct product;

		private BindFavoriteData(SimpleEchProduct product) {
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
			return product.getName();
		}

		@Override
		public String getTitle2() {
			return null;
		}

		@Override
		public String getPhotoUrl() {
			List<EchImage> images = product.getImages();
			// Uses the first image, or an empty string when the product has none.
			return images.size() > 0 ? images.get(0).getImage_url() : "";
		}

		@Override
		public String getSubTitle() {
			// intValue truncates the price to whole units, so 199.9 shows as 199.
			return EchbuyCommonUI.getDollarUnit(getActivity(),
					"" + product.getPrice().intValue());
		}

		@Override
		public String getFavoriteId() {
			return product.getFavorite_id();
		}

		@Override
		public void setFavoriteId(String fav_id) {
			
		}

		@Override
		public boolean isFavorite() {
			// Asks the service on each call instead of storing a flag.
			return EchBuyService.getInstance().isInFavorite(product.getId());
		}
	}
	
	/**
	 * Returns the USERNAME argument when it is set and not empty, otherwise the service's
	 * username. For example, an argument of "" gives the default.
	 */
	public String getUsername() {
		String defaultUsername = service.getUsername();
		String username = defaultUsername;
		if (getArguments() != null) {
			username = getArguments().getString(
					FavoriteFragment.USERNAME);
			if ("".equals(username) || username == null)
				username = defaultUsername;
		}
		return username;
	}

	@Override
	public void onCancel() {
	}

	@Override
	protected void load_data() throws Exception {
		String id = getUsername();
		Log.d("load_data", "getUsername : " + id);
		// The tracker call below runs only if load did not throw, so an empty list sends no hit.
		List<EchFavoriteProduct> fav_products = service.getUserFavorites(id);
		load(fav_products);
		EchBuyService.getInstance().sendTracker("/user/"+ id +"/favorite/");
	}

	@Override
	protected View getSuccessView() {
		return frameLayout;
	}
	
	@Override
	public void onShareClicked(View v, BindData data) {
		// Shares a link to the product's query URL, built from the product id.
		FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(
				getActivity()).setLink(EchBuyService.getQuryProductUrl(data.getId())).build();
		
		// present() returns a pending call that uiHelper tracks, so onActivityResult can route its
		// result.
		uiHelper.trackPendingDialogCall(shareDialog.present());
	}

	@Override
	public void onShoppingCarClicked(View v, final BindData data) {
		// Adds one unit off the main thread. Only a ClientException's status code is passed to
		// handle(). Other errors are just logged. The activity is taken now, as the page may be
		// left before the request ends.
		final Activity activity = getActivity();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					EchBuyService
						.getInstance()
						.shoppingCarUpdate(data.getId(),
								ShoppingCarUpdateOperation.ADD, 1);
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							String name = "";
							// Only ProductBindData has a display name; any other item gets a toast
							// with an empty name.
							if (data instanceof ProductBindData) {
								name = ((ProductBindData) data).getDisplayName();
							}
							EchbuyCommonUI.showAddToShoppingCarToast(activity, name);
						}
					});
				} catch (final Exception e) {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (e instanceof ClientException)
								handle(((ClientException) e).getStatusCode());
						}
					});
					Log.e(TAG, "add to sc failed", e);
				}
			}
		}).start();
		
	}

	@Override
	public void onClick(View v, int position, AdapterBinder binder) {
		if (binder instanceof BindData) {
			Bundle b = new Bundle();
			b.putString("id", ((BindData) binder).getId());
			toNext(GoodsDetailFragment.class, b);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Share results are only logged.
	    uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
	        @Override
	        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
	            Log.e("Activity", String.format("Error: %s", error.toString()));
	        }

	        @Override
	        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
	            Log.i("Activity", "Success!");
	        }
	    });
	}
	
	@Override 
	protected void initLoadHandler(Map<Integer, LoadHandler> loadHandlerMap) {
		super.initLoadHandler(loadHandlerMap);
		// 6: empty view
		loadHandlerMap.put(DEF_EMPTY_DATA, new LoadHandler() {
			
			@Override
			public void handle() {
			}
			
			@Override
			public View getView(Context context) {
				// Kept in the field so onDestroy can recycle it; each call to getView replaces it
				// with a new view.
				descriptionView = new AbstractEmptyEchbuyDescriptionView(context, null,
		                R.style.EchbuyEmptyFavoritesTheme) {
		            @Override
		            public void setDescriptionText(TextView descriptionView) {
		                descriptionView.setText(
		                    FavoriteFragment.this.getString(R.string.empty_favorites));
		            }
		        };
				return descriptionView;
			}
		});
	}
}
