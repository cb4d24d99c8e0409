/*
 * Shows the details of one order: load_data fetches the order through EchBuyService, and
 * onPostExecute fills a ViewPager with four tabs for order info, item list, remittance records and
 * remittance info. The tab fragments are static nested classes that read the loaded order from the
 * static field order, so they must be created only after load_data has set it. The static id and
 * view_page_index outlive any single instance. save() records the visible tab when a page is
 * selected and before the pencil button navigates. initIndex restores that tab when the pager is
 * rebuilt, and toPre resets both fields. The shared helper adjustBlockTitleWidth gives label/value
 * Block rows title columns of equal width.
 */
package cc.lansatro.echbuy.fragments.feature.sub.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.custom_ui.AbstractExpListFragment;
import cc.lansatro.echbuy.custom_ui.AdapterBinder;
import cc.lansatro.echbuy.custom_ui.Block;
import cc.lansatro.echbuy.custom_ui.CustomStringHandler;
import cc.lansatro.echbuy.custom_ui.CustomTitlePageIndicator;
import cc.lansatro.echbuy.custom_ui.DateBox;
import cc.lansatro.echbuy.custom_ui.EchbuyCommonUI;
import cc.lansatro.echbuy.custom_ui.EchbuyCommonUIFactory;
import cc.lansatro.echbuy.custom_ui.EchbuyDefaultRemarkItem;
import cc.lansatro.echbuy.custom_ui.OnItemClickedListener;
import cc.lansatro.echbuy.custom_ui.ViewFragmentAdapter;
import cc.lansatro.echbuy.custom_ui.descroption_view.empty.AbstractEmptyEchbuyDescriptionView;
import cc.lansatro.echbuy.fragments.feature.AbstractShoppingCatWebFragment;
import cc.lansatro.echbuy.fragments.feature.main.OrdersListFragment;
import cc.lansatro.echbuy.fragments.feature.sub.GoodsDetailFragment;
import cc.lansatro.echbuy.fragments.feature.sub.shopping_car.EditInformationFragment;
import cc.lansatro.echbuy.modals.EchOrder;
import cc.lansatro.echbuy.modals.EchOrderItem;
import cc.lansatro.echbuy.modals.EchPayment;
import cc.lansatro.echbuy.modals.SimpleEchProduct;
import cc.lansatro.echbuy.service.EchBuyService;
import cc.lansatro.echbuy.utils.StringUtils;
import cc.lansatro.echbuy.utils.Utility;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;
import com.viewpagerindicator.PageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tw.com.eltafen.common.ui.app.listview.ExpList;
import tw.com.eltafen.lib.commonforums_master.ui.AutoResizeTextView;
import tw.com.eltafen.lib.commonforums_master.ui.UIFactory;

public class OrderFragment extends AbstractShoppingCatWebFragment {

	/**
	 * ORDER_ID is the bundle key that load_data reads and that the pencil button writes when it
	 * opens FillRemittanceListFragment.
	 */
	public static final String ORDER_ID = "order_id", INTDEX = "index";
	/**
	 * Set in setupView to the instance that last ran it, so the static OrderListFragment can call
	 * toNext on the screen that owns it.
	 */
	private static OrderFragment orderFragment;
	private ViewPager mPager;
	private PageIndicator mIndicator;
	private ViewFragmentAdapter adapter;
	/**
	 * Static so the nested tab fragments can read the loaded order directly; it is null until
	 * load_data stores the result of getOrder.
	 */
	private static EchOrder order;
	/**
	 * Set to true at the end of load_data and consumed once by onResume, which resets it before
	 * calling reload.
	 */
	private boolean isLoad = false;
	private View v;

	@Override
	protected void setupView(Activity activity) {
		// v is assigned before super.setupView runs, so getSuccessView returns the inflated layout
		// rather than null from then on.
		v = View.inflate(getActivity(), R.layout.simple_titles, null);
		super.setupView(activity);
		orderFragment = this;
		// Declares the fragment classes this screen may move on to; GoodsDetailFragment and
		// FillRemittanceListFragment are the ones toNext opens in this file.
		addNeedFragment(EditInformationFragment.class);
		addNeedFragment(GoodsDetailFragment.class);
		addNeedFragment(FillRemittanceListFragment.class);
		mPager = (ViewPager) v.findViewById(R.id.pager);
		mIndicator = (CustomTitlePageIndicator) v.findViewById(R.id.indicator);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Saving on every selection keeps view_page_index equal to the visible tab, so
				// initIndex reopens the same tab after the pager is rebuilt.
				save();
				// Position 2 is the remittance_notes title, i.e. RemittanceRecordFragment, in the
				// arrays built in onPostExecute; for a user named u1 the tracked path is
				// "/user/u1/remittance-slip/".
				if (position == 2) {
					String username = EchBuyService.getInstance()
							.getCurrentUser().getInfo().getUsername();
					EchBuyService.getInstance().sendTracker(
							"/user/" + username + "/remittance-slip/");
				}
			}
		});
	}

	@Override
	public String getName() {
		return getString(R.string.order);
	}

	/**
	 * Static, so the chosen order survives new instances; the empty string means that no order has
	 * been chosen yet, and clear() sets it back to empty.
	 */
	private static String id = "";

	@Override
	protected void load_data() throws Exception {
		// The stored static id wins, and the arguments are read only while it is empty; a missing
		// ORDER_ID argument falls back to the stored id.
		String id = OrderFragment.id;
		if (getArguments() != null && StringUtils.isEmpty(id)) {
			id = getArguments().getString(ORDER_ID);
			if (id == null)
				id = OrderFragment.id;
		}
		// Example: with the static id "" and ORDER_ID "A1" in the arguments, id becomes "A1" and
		// is stored, so a later load uses "A1" even if the arguments change.
		if (!id.equals(OrderFragment.id))
			OrderFragment.id = id;
		Log.d("load_data", "id : " + id);
		if (id != null) {
			Log.d("load_data", "id : " + id);
			// If getOrder throws, the method exits before isLoad is set, so onResume will not
			// trigger a reload.
			order = EchBuyService.getInstance().getOrder(id);
		}
		isLoad = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is reset before reload, so each completed load causes at most one extra reload
		// on resume.
		if (isLoad) {
			isLoad = false;
			reload();
		}
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void preLoad() {

	}

	@Override
	public View getRightBtn(Context context) {
		// The pencil button saves the current tab first, so coming back from
		// FillRemittanceListFragment reopens the same tab for the same static id.
		ImageButton button = UIFactory.createNavigationImageButton(context);
		button.setImageResource(R.drawable.ic_pencil);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
				Bundle args = new Bundle();
				args.putString(ORDER_ID, id);
				toNext(FillRemittanceListFragment.class, args);
			}

		});
		return button;
	}

	@Override
	public void onPostExecute() {
		// The pager is built only for a loaded order; with a null order the pager stays without an
		// adapter.
		if (order != null) {
			// The title and class arrays are matched by index, so reordering one without the other
			// mislabels tabs; index 2 is also the tab that onPageSelected tracks.
			adapter = new ViewFragmentAdapter(
					getActivity(),
					getActivity().getSupportFragmentManager(),
					new String[] { getString(R.string.order_info),
							getString(R.string.order_detail),
							getString(R.string.remittance_notes),
							getString(R.string.remittance_info) }, new Class[] {
							OrderInfoFragment.class, OrderListFragment.class,
							RemittanceRecordFragment.class,
							OrderRemittanceInfoFragment.class });
			mPager.setAdapter(adapter);
			mIndicator.setViewPager(mPager);
			// Runs after setViewPager so the saved index is applied to the newly attached adapter.
			initIndex();
		}
	}

	@Override
	protected View getSuccessView() {
		return v;
	}

	/**
	 * Going back clears the static id and tab index, so the next opening takes its id from the
	 * arguments and starts on the first tab.
	 */
	public void toPre() {
		super.toPre();
		clear();
	}

	/**
	 * Static tab index shared by all instances, 0 being the order info tab; written by save(),
	 * read by initIndex, reset by clear().
	 */
	private static int view_page_index = 0;

	private void save() {
		view_page_index = mPager.getCurrentItem();
	}

	private void clear() {
		id = "";
		view_page_index = 0;
	}

	private void initIndex() {
		mIndicator.setCurrentItem(view_page_index);
		mPager.setCurrentItem(view_page_index);
	}

	public static class OrderRemittanceInfoFragment extends
			AbstractRemittanceInfoFragment {

		@Override
		protected String getMarkStyle() {
			return "order_remittance";
		}

		@Override
		protected String getAttributeId() {
			// Uses the loaded order's id, then the static id, then the empty string.
			return OrderFragment.order != null ? OrderFragment.order.getId()
					: OrderFragment.id != null ? OrderFragment.id : "";
		}

		@Override
		public String getName() {
			return getString(R.string.order);
		}

	}

	public static class OrderListFragment extends AbstractExpListFragment {

		@Override
		public void reload() {
			// super.reload runs first, then the rows are rebuilt from the static order, which must
			// already be loaded or order.getItems() fails.
			super.reload();
			setListView(order);
		}

		private ListView listView;
		private View v;

		/**
		 * Each EchOrderItem is wrapped in an OrderBinder; clicking a row opens GoodsDetailFragment
		 * through the static orderFragment, passing the product id under the key "id".
		 */
		private void setListView(EchOrder order) {
			List<OrderBinder> list = new ArrayList<OrderBinder>();
			List<EchOrderItem> items = order.getItems();
			for (EchOrderItem item : items) {
				OrderBinder orderBinder = new OrderBinder(getActivity(), item);
				list.add(orderBinder);
			}
			OrderItemAdapter adapter = new OrderItemAdapter(getActivity());
			adapter.setOnItemClickedListener(new OnItemClickedListener() {
				@Override
				public void onClick(View v, int position, AdapterBinder binder) {
					if (binder instanceof OrderItemAdapter.DataBinder) {
						OrderItemAdapter.DataBinder dataBinder = (OrderItemAdapter.DataBinder) binder;
						Bundle args = new Bundle();
						String id = dataBinder.getId();
						args.putString("id", id);
						orderFragment.toNext(GoodsDetailFragment.class, args);
					}
				}
			});
			adapter.setItems(list);
			// SlideExpandableListAdapter finds the toggle and the expanding area in each row by
			// these two ids, which OrderItemView's rows must contain.
			listView.setAdapter(new SlideExpandableListAdapter(adapter,
					R.id.expandable_toggle_button, R.id.expandable));
			// Called after the adapter is set, because the height is computed from the adapter's
			// rows.
			Utility.setListViewHeightBasedOnChildren(listView);
		}

		@Override
		protected View getContentView() {
			v = View.inflate(getActivity(), R.layout.order_list, null);
			listView = (ListView) v.findViewById(R.id.list);
			return v;
		}

		@Override
		protected View getBottomView() {
			return null;
		}

		@Override
		protected void setAdapter(ExpList.ExpListAdapter adapter) {
			// Builds the summary rows: product price, shipping (free_shipping when it is 0),
			// discount only when it is non-zero, then total. Example: shipping 60 and discount 0
			// give three rows, with "60.0" as the shipping text.
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> temp;
			temp = new HashMap<String, String>();
			temp.put("main_text", getString(R.string.products_price));
			temp.put("sub_text", "" + order.getAll_item_total());
			list.add(temp);
			temp = new HashMap<String, String>();
			temp.put("main_text", getString(R.string.shipping_price));
			float shipping_total = order.getShipping_total();
			temp.put("sub_text", shipping_total == 0 ? getString(R.string.free_shipping) : "" + shipping_total);
			list.add(temp);
			float discount_total = order.getDiscount_total();
			if (discount_total != 0) {
				temp = new HashMap<String, String>();
				temp.put("main_text", getString(R.string.discount));
				temp.put("sub_text", "" + discount_total);
				list.add(temp);
			}
			temp = new HashMap<String, String>();
			temp.put("main_text", getString(R.string.total_amount));
			temp.put("sub_text", "" + order.getIncoming_total());
			list.add(temp);
			Log.d(OrderListFragment.class.getSimpleName(),""+list.size());
			adapter.setItem(list);
		}

		/**
		 * getItem returns null and getItemId returns 0, so rows are bound only from the binder
		 * list by position, and clicks reach onItemClickedListener with that binder.
		 */
		public static final class OrderItemAdapter extends BaseAdapter {

			public interface DataBinder extends AdapterBinder {

				public String getPhotoUrl();

				public String getId();

				public String getName();

				public String getPrice();

				public String getAmount();

				public String getRemarks();
			}

			private Context context;
			private List<? extends DataBinder> list = new ArrayList<DataBinder>();
			private ImageLoader loader;
			private OnItemClickedListener onItemClickedListener = null;

			public OrderItemAdapter(Context context) {
				this.context = context;
				loader = ImageLoader.getInstance();
			}

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			public void setItems(List<? extends DataBinder> list) {
				this.list = list;
				notifyDataSetChanged();
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				final ViewHolder viewHolder;
				// A new OrderItemView is built only when there is no view to recycle; the
				// ViewHolder in its tag lets a recycled view be rebound without a cast lookup.
				if (convertView == null) {
					convertView = new OrderItemView(context);
					viewHolder = new ViewHolder();
					viewHolder.itemView = (OrderItemView) convertView;
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				final DataBinder binder = list.get(position);
				viewHolder.itemView.setName(binder.getName());
				viewHolder.itemView.setPrice(binder.getPrice());
				viewHolder.itemView.setAmount(binder.getAmount());
				viewHolder.itemView.setRemark_text(binder.getRemarks());
				loader.displayImage(binder.getPhotoUrl(),
						viewHolder.itemView.getIm());
				// The listener is replaced on every bind, so a recycled row reports its current
				// position and binder rather than those of its earlier use.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onItemClickedListener != null)
							onItemClickedListener.onClick(v, position, binder);
					}
				});
				return convertView;
			}

			class ViewHolder {
				OrderItemView itemView;
			}

			public void setOnItemClickedListener(
					OnItemClickedListener onItemClickedListener) {
				this.onItemClickedListener = onItemClickedListener;
			}

		}

		/**
		 * Adapts one EchOrderItem and its product to the strings OrderItemAdapter shows; the price
		 * goes through getDollarUnit for its currency text.
		 */
		public static class OrderBinder implements OrderItemAdapter.DataBinder {
			private Context context;
			private EchOrderItem orderItem;
			private SimpleEchProduct product;

			public OrderBinder(Context context, EchOrderItem orderItem) {
				this.orderItem = orderItem;
				product = orderItem.getProduct();
				this.context = context;
			}

			@Override
			public String getId() {
				return product.getId();
			}

			@Override
			public String getPhotoUrl() {
				// Returns the empty string for a product without images, otherwise the URL of the
				// first image.
				return product.getImages().size() == 0 ? "" : product
						.getImages().get(0).getImage_url();
			}

			@Override
			public String getName() {
				return product.getName();
			}

			@Override
			public String getPrice() {
				return EchbuyCommonUI.getDollarUnit(context, ""
						+ orderItem.getPrice());
			}

			@Override
			public String getAmount() {
				return "" + orderItem.getAmount();
			}

			@Override
			public String getRemarks() {
				// The item remark goes through CustomStringHandler.resplace with "" as the
				// replacement value.
				return CustomStringHandler.resplace(orderItem.getRemark(), "");
			}

		}

		public static final class OrderItemView extends
				EchbuyDefaultRemarkItem {
			private ImageView im;
			private TextView name;
			private Block price, amount;
			private DisplayMetrics metrics;

			/**
			 * Builds a horizontal row: a square image box one third of the screen wide (1080 px
			 * gives imW 360), then a column with name, price, and amount beside the expand toggle.
			 */
			public OrderItemView(Context context) {
				super(context);
				metrics = context.getResources().getDisplayMetrics();
				int imW = metrics.widthPixels / 3;
				int padding = (int) getResources().getDimension(
						R.dimen.list_padding);
				setBackgroundResource(R.drawable.corner_style_white);
				LinearLayout linearLayout = new LinearLayout(context);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				getContent().addView(linearLayout);

				LinearLayout image_layout = new LinearLayout(context);
				image_layout.setPadding(padding, padding, padding, padding);
				image_layout.setOrientation(LinearLayout.VERTICAL);
				image_layout.setLayoutParams(new FrameLayout.LayoutParams(imW, imW));
				image_layout.setGravity(Gravity.CENTER);
				linearLayout.addView(image_layout);

				im = new ImageView(context);
				im.setLayoutParams(new FrameLayout.LayoutParams(imW, imW));
				im.setScaleType(ImageView.ScaleType.FIT_CENTER);

				image_layout.addView(im);

				// The remark block's title gets the image width imW, so it lines up under the
				// image column.
				TextView title = getRemarkBlock().getTitle();
				title.setLayoutParams(new LinearLayout.LayoutParams(imW,
						LayoutParams.MATCH_PARENT));
				title.setGravity(Gravity.CENTER);
				LinearLayout content = new LinearLayout(context);
				content.setOrientation(LinearLayout.VERTICAL);
				content.setLayoutParams(new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				content.setPadding(padding, 0, 0, 0);
				linearLayout.addView(content);

				name = new AutoResizeTextView(context);
				name.setTextColor(getResources().getColor(
						R.color.echbuy_normal_orange));
				content.addView(createLayout(name));

				EchbuyCommonUIFactory.addHorizontalLine(context, content);
				price = EchbuyCommonUIFactory.createHorizontalBlock(context,
						context.getString(R.string.price), "");
				content.addView(createLayout(price));

				EchbuyCommonUIFactory.addHorizontalLine(context, content);
				amount = EchbuyCommonUIFactory.createHorizontalBlock(context,
						context.getString(R.string.amount), "");

				// The amount block is wrapped twice: the inner layout holds the block and the
				// outer one also takes the right-aligned frame holding the toggle button.
				ViewGroup viewGroup = createLayout(amount);

				ViewGroup subcontent = createLayout(viewGroup);

				FrameLayout frameLayout = new FrameLayout(context);
				frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						Gravity.RIGHT));
				getExpandableToggleButton().setLayoutParams(
						new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.MATCH_PARENT));

				addToggleButtonToView(frameLayout);
				subcontent.addView(frameLayout);

				content.addView(subcontent);

			}

			/**
			 * Weight 1 with MATCH_PARENT height makes the name, price and amount rows share the
			 * column height equally.
			 */
			private ViewGroup createLayout(View view) {
				android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
						1f);
				LinearLayout layout = new LinearLayout(getContext());
				layout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setLayoutParams(params);
				layout.addView(view);
				return layout;
			}

			public void setName(String name) {
				this.name.setText(name);
			}

			public void setPrice(String price) {
				// The text is set only when the block's sub view is a TextView; any other sub view
				// is left unchanged.
				View view = this.price.getSubView();
				if (view instanceof TextView)
					((TextView) view).setText(price);
			}

			public void setAmount(String amount) {
				View view = this.amount.getSubView();
				if (view instanceof TextView)
					((TextView) view).setText(amount);
			}

			public ImageView getIm() {
				return im;
			}

		}
	}

	public static final class RemittanceRecordFragment extends
			AbstractExpListFragment {
		private ListView listView;
		private View order_list;
		private FrameLayout v;
		private AbstractEmptyEchbuyDescriptionView overview;

		/**
		 * Wraps each EchPayment in a RemittanceRecordObjectBinder; setItems after setAdapter works
		 * because setItems calls notifyDataSetChanged.
		 */
		private void setListView(EchOrder order) {
			List<EchPayment> payments = order.getPayments();
			ArrayList<RemittanceRecordObjectBinder> list = new ArrayList<RemittanceRecordObjectBinder>();
			for (EchPayment payment : payments) {
				RemittanceRecordObjectBinder recordObjectBinder = new RemittanceRecordObjectBinder(
						getActivity(), payment);
				list.add(recordObjectBinder);
			}
			RemittanceRecordAdapter adapter = new RemittanceRecordAdapter(
					getActivity());
			listView.setAdapter(new SlideExpandableListAdapter(adapter,
					R.id.expandable_toggle_button, R.id.expandable));
			adapter.setItems(list);
			Utility.setListViewHeightBasedOnChildren(listView);
		}

		@Override
		protected View getContentView() {
			// v is an empty container; reload puts either the notice view overview or the list
			// layout order_list into it.
			v = new FrameLayout(getActivity());
			v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			order_list = View.inflate(getActivity(), R.layout.order_list, null);
			listView = (ListView) order_list.findViewById(R.id.list);
			overview = new AbstractEmptyEchbuyDescriptionView(getActivity(),
					null, R.style.EchbuyEmptyRemittanceTheme) {
				@Override
				public void setDescriptionText(TextView textView) {
					String notice = StringUtils.readTxt(getActivity(),
							R.raw.order_notice);
					// The raw order_notice text is a format string filled with the static order
					// id, then parsed as HTML; LinkMovementMethod makes its links clickable.
					notice = String.format(notice, id);
					textView.setText(Html.fromHtml(notice));
					textView.setMovementMethod(LinkMovementMethod.getInstance());
				}
			};
			return v;
		}

		@Override
		protected View getBottomView() {
			return null;
		}

		@Override
		protected void setAdapter(ExpList.ExpListAdapter adapter) {
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> temp;
			// A single summary row shows the order's checked paid total.
			float checked_paid_total = order.getChecked_paid_total();
			temp = new HashMap<String, String>();
			temp.put("main_text", getString(R.string.amount_paid));
			temp.put("sub_text", checked_paid_total + "");
			list.add(temp);
			adapter.setItem(list);
		}

		@Override
		public void reload() {
			// Show the empty notice when there are no payments, otherwise the list
			View view = order.getPayments().size() == 0 ? overview : order_list;
			// The child is swapped only when it differs from the wanted view. Example: the first
			// load with no payments adds overview; a later load with payments removes it and adds
			// order_list.
			if (v.getChildCount() > 0) {
				View child = v.getChildAt(0);
				if (child != null && !child.equals(view)) {
					v.removeAllViews();
					v.addView(view);
				}
			} else
				v.addView(view);
			super.reload();
			// setListView runs even when overview is shown, binding an empty list in that case.
			setListView(order);
		}

		public final static class RemittanceRecordAdapter extends BaseAdapter {
			public interface RemittanceRecordDataBinder extends AdapterBinder {

				public String getId();

				public String getDate();

				public String getLastFiveNum();

				public String getStatus();

				public String getRemittancePrice();

				public String getRemarks();
			}

			private List<? extends RemittanceRecordDataBinder> list = new ArrayList<RemittanceRecordAdapter.RemittanceRecordDataBinder>();
			private Context context;

			public RemittanceRecordAdapter(Context context) {
				this.context = context;
			}

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			public void setItems(
					List<? extends RemittanceRecordDataBinder> list) {
				// Replaces the list reference rather than copying it, then asks the list view to
				// redraw.
				this.list = list;
				notifyDataSetChanged();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final ViewHolder viewHolder;
				if (convertView == null) {
					// Rows are built from the parent's context; the ViewHolder in the tag lets
					// recycled rows be rebound.
					convertView = new RemittanceRecordItemView(parent
							.getContext());
					viewHolder = new ViewHolder();
					viewHolder.itemView = (RemittanceRecordItemView) convertView;
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				final RemittanceRecordDataBinder binder = list.get(position);
				viewHolder.itemView.setDate(binder.getDate());
				viewHolder.itemView.setLast_five_number(binder
						.getLastFiveNum());
				viewHolder.itemView.setStatus(binder.getStatus());
				viewHolder.itemView.setRemittance_price(binder
						.getRemittancePrice());
				viewHolder.itemView.setRemark_text(binder.getRemarks());
				return convertView;
			}

			class ViewHolder {
				RemittanceRecordItemView itemView;
			}

		}

		public final static class RemittanceRecordItemView extends
				EchbuyDefaultRemarkItem {
			private Block date, last_five_number, status, remittance_price;
			private final List<Block> blocksGroup = new ArrayList<Block>();

			/**
			 * Collects the remark block and the four detail blocks into blocksGroup, so
			 * adjustBlockTitleWidth at the end can align all their titles.
			 */
			public RemittanceRecordItemView(Context context) {
				super(context);
				int padding = (int) context.getResources().getDimension(
						R.dimen.list_padding);
				setBackgroundResource(android.R.color.white);
				setPadding(padding, padding, padding, padding);
				LinearLayout content = new LinearLayout(context);
				content.setOrientation(LinearLayout.VERTICAL);
				content.setLayoutParams(new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				getContent().addView(content);

				blocksGroup.add(getRemarkBlock());

				date = EchbuyCommonUIFactory.createHorizontalBlock(context,
						context.getString(R.string.remittance_date), "");
				blocksGroup.add(date);
				content.addView(createLayout(date));

				EchbuyCommonUIFactory.addHorizontalLine(context, content);
				last_five_number = EchbuyCommonUIFactory.createHorizontalBlock(context, 
						context.getString(R.string.remittance_account_last_five_number), "");
				blocksGroup.add(last_five_number);
				content.addView(createLayout(last_five_number));
				EchbuyCommonUIFactory.addHorizontalLine(context, content);

				// The status block gets its own TextView with white text, which is shown on the
				// colored background that getStatus sets.
				TextView status_ = Block.getDefaultSubTextView(context);
				status_.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

				status = EchbuyCommonUIFactory.createHorizontalBlock(context,
						context.getString(R.string.status), status_);
				blocksGroup.add(status);
				status_.setTextColor(getResources().getColor(
						android.R.color.white));
				content.addView(createLayout(status));
				EchbuyCommonUIFactory.addHorizontalLine(context, content);

				remittance_price = EchbuyCommonUIFactory.createHorizontalBlock(context,
						context.getString(R.string.payment_amount), "");
				blocksGroup.add(remittance_price);

				LinearLayout linearLayout = new LinearLayout(context);
				linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

				// The toggle button sits in a layout beside the payment amount, in the last row of
				// the column.
				addToggleButtonToView(linearLayout);

				getExpandableToggleButton()
						.setLayoutParams(
								new android.widget.LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.MATCH_PARENT));

				ViewGroup viewGroup = createLayout(remittance_price);

				ViewGroup subcontent = createLayout(viewGroup);

				subcontent.addView(linearLayout);

				content.addView(subcontent);

				adjustBlockTitleWidth(blocksGroup);
			}

			private ViewGroup createLayout(View view) {
				android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
						1f);
				LinearLayout layout = new LinearLayout(getContext());
				layout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setLayoutParams(params);
				layout.addView(view);
				return layout;
			}

			public void setDate(String data) {
				View view = this.date.getSubView();
				if (view instanceof TextView)
					((TextView) view).setText(data);
			}

			public void setLast_five_number(String last_five_number) {
				View view = this.last_five_number.getSubView();
				if (view instanceof TextView)
					((TextView) view).setText(last_five_number);
			}

			public void setStatus(String status) {
				// The status text is parsed with Boolean.parseBoolean: "true", in any letter case,
				// shows confirmed; any other value, null included, shows the pending state.
				View view = this.status.getSubView();
				if (view instanceof TextView)
					getStatus(getContext(), Boolean.parseBoolean(status),
							((TextView) view));
			}

			public void setRemittance_price(String remittance_price) {
				View view = this.remittance_price.getSubView();
				if (view instanceof TextView)
					((TextView) view).setText(remittance_price);
			}

		}

		/**
		 * Maps is_checked to the comfirmed text on a green background, or comfirming on a red one;
		 * the TextView is styled only when it is non-null.
		 */
		public static void getStatus(Context context, boolean is_checked,
				TextView textView) {
			int status_Str = 0;
			int status_drawable = 0;
			if (is_checked) {
				status_Str = R.string.comfirmed;
				status_drawable = R.drawable.corner_style_green;
			} else {
				status_Str = R.string.comfirming;
				status_drawable = R.drawable.corner_style_red;
			}

			if (textView != null) {
				int status_padding = (int) context.getResources()
						.getDimension(R.dimen.item_status_padding);
				textView.setTextAppearance(context,
						R.style.TextAppearance_Item_State);
				textView.setPadding(status_padding, 0, status_padding, 0);
				textView.setText(status_Str);
				textView.setBackgroundResource(status_drawable);
			}
		}

		public static class RemittanceRecordObjectBinder implements
				RemittanceRecordAdapter.RemittanceRecordDataBinder {

			private EchPayment payment;
			private Context context;

			public RemittanceRecordObjectBinder(Context context,
					EchPayment payment) {
				this.context = context;
				this.payment = payment;
			}

			@Override
			public String getId() {
				return payment.getId();
			}

			@Override
			public String getDate() {
				// A new SimpleDateFormat is made on every call, with the pattern yyyy-MM-dd and
				// the default locale and time zone.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				return dateFormat.format(payment.getPay_time());
			}

			@Override
			public String getLastFiveNum() {
				return "" + payment.getRecipient_no();
			}

			@Override
			public String getStatus() {
				// Returned as "true" or "false", which RemittanceRecordItemView.setStatus parses
				// back into a boolean.
				return "" + payment.isIs_checked();
			}

			@Override
			public String getRemittancePrice() {
				return EchbuyCommonUI.getDollarUnit(context, ""
						+ payment.getPay_total());
			}

			@Override
			public String getRemarks() {
				return payment.getRemark();
			}

		}

	}

	/**
	 * Builds its whole view in onCreate from the static order, which must be loaded by then;
	 * onCreateView returns that same ScrollView.
	 */
	public static class OrderInfoFragment extends Fragment {
		private View v;
		private DateBox dateBox;
		private LinearLayout InfoList;
		private ScrollView scrollView;
		private final List<Block> blocksGroup = new ArrayList<Block>();

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			int padding = (int) getResources().getDimension(R.dimen.list_padding);
			scrollView = new ScrollView(getActivity());
			scrollView.setPadding(padding, padding, padding, padding);
			scrollView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			v = View.inflate(getActivity(), R.layout.order_info, null);
			dateBox = (DateBox) v.findViewById(R.id.date_box);
			InfoList = (LinearLayout) v.findViewById(R.id.info_list);
			scrollView.addView(v);
			// Called in onCreate, so the info reflects the order as it was when this fragment was
			// created.
			loadInfo(order);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return scrollView;
		}

		private void loadInfo(EchOrder order) {
			// The rows and the collected blocks are cleared first, so calling loadInfo again does
			// not duplicate them.
			InfoList.removeAllViews();
			blocksGroup.clear();
			dateBox.setDate(order.getOrder_date());
			// The none string is the replacement value passed to resplace for each recipient and
			// remark field below.
			String resplace_str = getString(R.string.none);
			addToInfoList(createBlock(getString(R.string.serial_number),
					OrdersListFragment.brief_id(order.getId())));

			EchbuyCommonUIFactory.addHorizontalLine(getActivity(), InfoList);

			TextView status = Block.getDefaultSubTextView(getActivity());
			status.setLayoutParams(new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			// The order's integer status is passed to OrdersListFragment.setStatus, which fills
			// the status TextView.
			OrdersListFragment
					.setStatus(getActivity(), status,
							order.getStatus().intValue());

			addToInfoList(createBlock(getString(R.string.status), status));

			EchbuyCommonUIFactory.addHorizontalLine(getActivity(), InfoList);

			addToInfoList(createBlock(getString(R.string.customer),
					CustomStringHandler.resplace(order.getRecipient_name(),
							resplace_str)));

			EchbuyCommonUIFactory.addHorizontalLine(getActivity(), InfoList);

			addToInfoList(createBlock(getString(R.string.shipping_way),
					CustomStringHandler.resplace(order.getShipping_type().getName(),
							resplace_str)));
			
			EchbuyCommonUIFactory.addHorizontalLine(getActivity(), InfoList);
			
			addToInfoList(createBlock(getString(R.string.recipient_name),
					CustomStringHandler.resplace(order.getRecipient_name(),
							resplace_str)));
			

			EchbuyCommonUIFactory.addHorizontalLine(getActivity(), InfoList);

			addToInfoList(createBlock(getString(R.string.recipient_phone),
					CustomStringHandler.resplace(order.getRecipient_telephone(),
							resplace_str)));
			
			EchbuyCommonUIFactory.addHorizontalLine(getActivity(), InfoList);
			
			addToInfoList(createBlock(getString(R.string.recipient_address),
					CustomStringHandler.resplace(order.getRecipient_address(),
							resplace_str)));
			
			EchbuyCommonUIFactory.addHorizontalLine(getActivity(), InfoList);
			
			addToInfoList(createBlock(getString(R.string.remark),
					CustomStringHandler.resplace(order.getRemark(),
							resplace_str)));
			adjustBlockTitleWidth(blocksGroup);
		}

		private View createBlock(String title, Object content) {
			return EchbuyCommonUIFactory.createHorizontalBlock(getActivity(), title, content);
		}

		/**
		 * Only Block views join blocksGroup, so the separator lines added straight to InfoList
		 * take no part in the title alignment.
		 */
		private void addToInfoList(View v) {
			InfoList.addView(v);
			if (v instanceof Block) {
				blocksGroup.add((Block) v);
			}

		}
	}

	// Gives all block titles the width of the widest one so the columns line up
	private static void adjustBlockTitleWidth(List<Block> blocksGroup) {
		// max starts at -1 so the first title with a positive width becomes the widest.
		int max = -1;
		for (int i = 0; i < blocksGroup.size(); i++) {
			Block block = blocksGroup.get(i);
			TextView textView = block.getTitle();
			// measure(0, 0) uses UNSPECIFIED for both dimensions, so the measured width is the
			// title's natural width.
			textView.measure(0, 0);
			final int width = textView.getMeasuredWidth();
			// A new widest title keeps its own layout and widens every earlier title to it.
			// Example: widths 80, 120, 100 make title 0 and title 2 120 wide, while title 1 keeps
			// its natural width of 120.
			if (width > max && width > 0) {
				max = width;
				for (int j = i - 1; j >= 0; j--) {
					Block preBlock = blocksGroup.get(j);
					TextView preText = preBlock.getTitle();
					preText.setLayoutParams(new LinearLayout.LayoutParams(max,
							LayoutParams.MATCH_PARENT));
					preText.setGravity(Gravity.TOP | Gravity.RIGHT);
				}
			} else {
				// A title no wider than max gets max as its width; a zero-width title seen before
				// any positive width gets -1, which LinearLayout.LayoutParams reads as
				// MATCH_PARENT until a later wider title resets it.
				textView.setLayoutParams(new LinearLayout.LayoutParams(max,
						LayoutParams.MATCH_PARENT));
				textView.setGravity(Gravity.TOP | Gravity.RIGHT);
			}

		}

	}

}
