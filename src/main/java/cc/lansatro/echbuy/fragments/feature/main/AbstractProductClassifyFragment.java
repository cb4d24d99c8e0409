/*
 * Browses a category tree one level at a time. load_data fetches the subcategories of the id on
 * top of the shared stack, or of getParent() when the stack is empty, and shows them in the list.
 * Tapping an item fetches that item's subcategories on a worker thread. If there are some, it
 * pushes the id and name and opens a new GoodsClassifyFragment; if there are none, it opens
 * GoodsListFragment instead. The stacks are static and shared by every instance:
 * switchToPrevBundle pops them on back and onClear empties them. Subclasses supply the system
 * type, root parent and promo flag that every service call passes.
 */
package cc.lansatro.echbuy.fragments.feature.main;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.custom_ui.AdapterBinder;
import cc.lansatro.echbuy.custom_ui.BasicProductAdpter;
import cc.lansatro.echbuy.custom_ui.BasicProductAdpter.BindData;
import cc.lansatro.echbuy.custom_ui.OnItemClickedListener;
import cc.lansatro.echbuy.custom_ui.ProductAdapter;
import cc.lansatro.echbuy.excetions.ClientException;
import cc.lansatro.echbuy.excetions.ServerException;
import cc.lansatro.echbuy.fragments.feature.AbstractShoppingCatWebFragment;
import cc.lansatro.echbuy.fragments.feature.sub.GoodsListFragment;
import cc.lansatro.echbuy.modals.EchCategory;
import cc.lansatro.echbuy.service.EchBuyService;
import cc.lansatro.echbuy.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

import tw.com.eltafen.lib.commonforums_master.activity.StackController;

public abstract class AbstractProductClassifyFragment extends AbstractShoppingCatWebFragment implements
		StackController.OnStackClearListener {
	
	/**
	 * Static, so each page in the chain reads the same path: ids here and their titles in
	 * classifyNameStack. The tap handler pushes both together, switchToPrevBundle pops both
	 * together and onClear clears both, which keeps them at equal length.
	 */
	private static List<String> classifyStack = new ArrayList<String>();
	private static List<String> classifyNameStack = new ArrayList<String>();
	
	private ProductAdapter adapter;
	private ArrayList<BindData> list;
	
	/**
	 * Starts at -1 and is set to GOODS_LIST when a tap opens a goods list.
	 */
	private int switch_flag = -1;
	private final int GOODS_LIST = 0;
	private ListView listView = null;
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the fragment; worker threads post list updates and navigation through it.
	 */
	private Handler h = new Handler();
	
	protected abstract String getSystemType();
	protected abstract String getParent();
	protected abstract Boolean isPromo();
	
	@Override
	protected void setupView(Activity activity) {
		super.setupView(activity);
		// Registers the fragment classes this page opens through toNext: its own class and the
		// goods list.
		addNeedFragment(getClass());
		addNeedFragment(GoodsListFragment.class);
		listView = (ListView) View.inflate(getActivity(),
				R.layout.echbuy_listview, null);
		// The last argument is whether the Facebook app package is installed on the device.
		adapter = new ProductAdapter(getActivity(), BasicProductAdpter.Style_4, false, 
				AndroidUtils.isPackageInstalled("com.facebook.android", activity));
		adapter.setOnItemClickedListener(new OnItemClickedListener() {
			
			@Override
			public void onClick(final View v, int position, final AdapterBinder binder) {
				
				// The subcategory lookup is a network call, so it runs off the main thread. All
				// navigation, and the push on the shared stacks, is posted back through h, and runs
				// only while this page is still shown at the depth of the tap: a second tap, or back,
				// in the meantime leaves it undone.
				final int depth = getStackCount();
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Only BindData items carry an id and title; any other binder makes the
						// tap do nothing.
						if (binder instanceof BindData) {
							try {
								final String id = ((BindData) binder).getId();
								final String name = ((BindData) binder).getTitle();
								List<EchCategory> categories = EchBuyService.getInstance().getSubGoodsCategory(
										id, getSystemType(), isPromo());
								// Push before toNext so that the new
								// GoodsClassifyFragment's load_data and getName see this id and
								// title. This is why the Bundle can stay empty.
								if (categories.size() > 0) { // 還有 subcategory
									h.post(new Runnable() {

										@Override
										public void run() {
											if (!isResumed() || depth != getStackCount())
												return;
											classifyStack.add(id);
											classifyNameStack.add(name);
											Bundle b = new Bundle();
											Log.d("category", "toNext");
											toNext(GoodsClassifyFragment.class,
													b);
											EchBuyService.getInstance().sendTracker("/product-category/"+ id +"/");
										}
									});
								} else {
									h.post(new Runnable() {
										
										@Override
										public void run() {
											if (!isResumed() || depth != getStackCount())
												return;
											switch_flag = GOODS_LIST;
											Bundle b = new Bundle();
											b.putString(
													"categories",
													id);
											b.putString("categories_name", name);
											toNext(GoodsListFragment.class,b);
											EchBuyService.getInstance().sendTracker("/product/?c="+ id +"");
										}
									});
								}
							} catch (Exception e) {
								Log.e("SwitchFeatureFragment",
										"getSubGoodsCategory failed", e);
							}
						}
					}
				}).start();
			}
		});
		listView.setAdapter(adapter);

		addOnStackClearListener(this);

	}

	@Override
	protected Bundle switchToPrevBundle() {
		if (classifyStack.size() > 0) {
			classifyStack.remove(classifyStack.size() - 1);
			classifyNameStack.remove(classifyNameStack.size() - 1);
		}
		return null;
	}

	@Override
	public String getName() {
		return classifyNameStack.size() > 0 ? classifyNameStack
				.get(classifyNameStack.size() - 1) : getString(R.string.goods_classify);
	}

	@Override
	protected void load_data() throws ClientException, ServerException,
			NetworkErrorException, Exception {
		
		// Any pushed id overrides the subclass's root. For example, a stack of ["12", "34"] loads
		// the children of "34".
		String id = this.getParent();
		
		if (classifyStack.size() > 0)
			id = classifyStack.get(classifyStack.size() - 1);
		
		Log.d("getGoodsCategories", id == null ? "is null" : id);
		List<EchCategory> categories = EchBuyService.getInstance().getSubGoodsCategory(
				id, this.getSystemType(), isPromo());
		
		for (EchCategory category : categories) {
			Log.d("category", "getGoodsCategories " + category.getName());
			Log.d("category", String.valueOf(category.getImage_url()));
		}
		
		
		// An empty result means this is a leaf category. toPre then toNext replaces this page with
		// its goods list instead of showing an empty list, unless the page was left meanwhile.
		if (categories.size() > 0) {
			/* convert list */
			list = new ArrayList<BindData>();
			for (EchCategory category: categories) {
				BindCategoryData bind = new BindCategoryData(category);
				list.add(bind);
			}
			
			// Items are wrapped on the loading thread, and only the adapter update is posted to
			// the main thread.
			h.post(new Runnable() {
				
				@Override
				public void run() {
					adapter.setItems(list);
				}
			});
		} else {
			final String category_id = id;
			// A second service call, still off the main thread, gives the leaf's name for the
			// goods list title.
			final String name = EchBuyService.getInstance().getGoodsCategoryName(id);
			h.post(new Runnable() {

				@Override
				public void run() {
					if (!isResumed())
						return;
					toPre();
					Bundle b = new Bundle();
					b.putString(
							"categories",
							category_id);
					b.putString("categories_name", name);
					toNext(GoodsListFragment.class,b);
					EchBuyService.getInstance().sendTracker("/product/?c="+ category_id +"");
				}
			});
		}
	}

	@Override
	protected View getSuccessView() {
		return listView;
	}

	@Override
	public void onClear() {
		classifyStack.clear();
		classifyNameStack.clear();
	}
	
	/**
	 * Adapts a category to the list binder. The id, name and image come from the category, the
	 * other text fields are null, isFavorite is always false and setFavoriteId does nothing.
	 */
	public static class BindCategoryData implements BindData {
		private EchCategory category;
		public BindCategoryData(EchCategory category) {
			this.category = category;
		}

		@Override
		public String getId() {
			return category.getId();
		}

		@Override
		public String getTitle() {
			return category.getName();
		}

		@Override
		public String getTitle2() {
			return null;
		}

		@Override
		public String getPhotoUrl() {
			return category.getImage_url();
		}

		@Override
		public String getSubTitle() {
			return null;
		}

		@Override
		public String getFavoriteId() {
			return null;
		}

		@Override
		public void setFavoriteId(String fav_id) {
			
		}

		@Override
		public boolean isFavorite() {
			return false;
		}
    }
}
