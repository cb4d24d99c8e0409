/*
 * Shows a two-page pager of recommended categories and recommended products, and keeps the tab
 * host visible when the hosting activity supports it. setupView inflates the layout, wires a
 * ViewPager to a ViewFragmentAdapter and a title indicator, and then restores the page last
 * selected. A page listener writes each new selection into the static index, and initIndex reads
 * it back. The two nested fragments supply the page content: one lists promotional categories, the
 * other loads product pages from EchBuyService and follows each page's next link for more.
 */
package cc.lansatro.echbuy.fragments.feature.main;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.activities.SortActivity;
import cc.lansatro.echbuy.custom_ui.BasicProductAdpter;
import cc.lansatro.echbuy.custom_ui.CustomTitlePageIndicator;
import cc.lansatro.echbuy.custom_ui.ViewFragmentAdapter;
import cc.lansatro.echbuy.excetions.ClientException;
import cc.lansatro.echbuy.excetions.ServerException;
import cc.lansatro.echbuy.fragments.feature.AbstractShoppingCatWebFragment;
import cc.lansatro.echbuy.fragments.feature.sub.AbstractProductListFragment;
import cc.lansatro.echbuy.modals.EchPagable;
import cc.lansatro.echbuy.modals.IntegratedEchProduct;
import cc.lansatro.echbuy.service.EchBuyService;

import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

import tw.com.eltafen.lib.commonforums_master.ITabHostControl;

public class LatestEventsFragment extends AbstractShoppingCatWebFragment {
	/**
	 * The selected tab index is static, so the last selected tab is kept across instances of this
	 * fragment within the process. The pager views belong to this instance's view.
	 */
	private PageIndicator mIndicator;
	private ViewFragmentAdapter adapter;
	private View rootView;
	private ViewPager mPager;
	private static int view_page_index = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reports the index path to the tracker once per fragment creation, not on each view
		// setup.
		EchBuyService.getInstance().sendTracker("/index/");
	}

	@Override
	protected void load_data() throws Exception {
	}

	@Override
	protected void setupView(Activity activity) {
		// Inflated before super.setupView, so getSuccessView already returns this view if the
		// parent calls it during setup.
		rootView = View.inflate(getActivity(), R.layout.simple_titles, null);
		super.setupView(activity);
		if (getActivity() instanceof ITabHostControl) {
			ITabHostControl tabHostControl = (ITabHostControl) getActivity();
			tabHostControl.tabHostShow();
		}

		// Titles and page classes are matched by index: title 0 goes with
		// RecommendClassifyFragment and title 1 with RecommendProductFragment, so both arrays must
		// keep the same length and order.
		adapter = new ViewFragmentAdapter(getActivity(), getActivity()
				.getSupportFragmentManager(), new String[] { "推薦分類", "推薦商品" },
				new Class<?>[] { RecommendClassifyFragment.class,
						RecommendProductFragment.class });
		mPager = (ViewPager) rootView.findViewById(R.id.pager);
		mPager.setAdapter(adapter);
		mIndicator = (CustomTitlePageIndicator) rootView
				.findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		// Only onPageSelected acts; it stores the position so that a later instance of this
		// fragment reopens on the same page.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				view_page_index = position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
				
			}
		});
		// Restores the stored page; with index 1, both the indicator and the pager open on the
		// product page.
		initIndex();
    }

	private void initIndex() {
    	mIndicator.setCurrentItem(view_page_index);
    	mPager.setCurrentItem(view_page_index);
	}

	@Override
	public void preLoad() {

	}

	@Override
	protected View getSuccessView() {
		return rootView;
	}

	@Override
	public void onPostExecute() {
	}

	@Override
	public void onCancel() {
	}

	@Override
	public String getName() {
		return "首頁";
	}
	
	/**
	 * Category page flagged as promotional, with no parent category or system type, and naming
	 * LatestEventsFragment as its owning class.
	 */
	public static class RecommendClassifyFragment
	extends AbstractProductClassifyFragment {

		@Override
		protected Boolean isPromo() {
			return true;
		}

		@Override
		protected String getParent() {
			return null;
		}

		@Override
		public Class<?> getSlefClass() {
			return LatestEventsFragment.class;
		}

		@Override
		public void preLoad() {
			
		}

		@Override
		public void onPostExecute() {
			
		}

		@Override
		public void onCancel() {
			
		}

		@Override
		public String getName() {
			return "首頁";
		}

		@Override
		protected String getSystemType() {
			return null;
		}

	}
	
	/**
	 * Product page that fetches ten results per request and gets further pages by following the
	 * next link from each response.
	 */
	public static class RecommendProductFragment
	extends AbstractProductListFragment {

		@Override
		protected ArrayList<BasicProductAdpter.BindData> getList() throws ClientException, ServerException,
		NetworkErrorException, Exception {
			ArrayList<BasicProductAdpter.BindData> p_list = new ArrayList<BasicProductAdpter.BindData>();
			// Turns the user's last chosen ordering into the sort value passed to the search.
			String ordering = SortActivity
					.getSequenceType(EchBuyService.getInstance()
							.getLastOrdering());
			// Requests 10 results, with every filter argument null except one boolean set to true
			// and the ordering.
			EchPagable<IntegratedEchProduct> pagable = EchBuyService
					.getInstance().searchProducts(10, null, null, null, null,
							true, ordering, null, null);
			// Records the response's next-page link for the paging that getNewList performs.
			addNext_url(pagable.getNext());
			List<IntegratedEchProduct> products = pagable.getResults();
			// Wraps each product in BindProductData in response order; an empty result yields an
			// empty list.
			for (int i = 0; i < products.size(); i++) {
				Log.d("getArguments()", products.get(i).getName());
				IntegratedEchProduct product = products.get(i);
				BasicProductAdpter.BindData data = new BindProductData(product);
				p_list.add(data);
			}
			return p_list;
		}

		@Override
		public Class<?> getSlefClass() {
			return LatestEventsFragment.class;
		}

		@Override
		protected Fragment getSelf() {
			return this;
		}

		@Override
		protected ArrayList<BasicProductAdpter.BindData> getNewList(String next_url) throws ClientException, ServerException, NetworkErrorException, Exception {
			ArrayList<BasicProductAdpter.BindData> p_list = new ArrayList<BasicProductAdpter.BindData>();
			EchPagable<IntegratedEchProduct> pagable;
			pagable = EchBuyService.getInstance()
					.getGoodsListByUrl(next_url);
			addNext_url(pagable.getNext());
			List<IntegratedEchProduct> products = pagable.getResults();
			for (int i = 0; i < products.size(); i++) {
				Log.d("getArguments()", products.get(i).getName());
				IntegratedEchProduct product = products.get(i);
				BasicProductAdpter.BindData data = new BindProductData(product);
				p_list.add(data);
			}
			return p_list;
		}

		@Override
		protected BasicProductAdpter.BindData refreshItem(BasicProductAdpter.BindData old) throws ClientException, ServerException, NetworkErrorException, Exception {
			// Re-fetches a single item by its id so a stale row can be replaced with current
			// product detail.
			String id = old.getId();
			IntegratedEchProduct product = EchBuyService.getInstance().getGoodsDetail(id);
			return new BindProductData(product);
		}

		@Override
		public String getName() {
			return "首頁";
		}

	}

}
