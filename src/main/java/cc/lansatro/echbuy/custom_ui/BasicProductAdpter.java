/*
 * Base list adapter that shows product rows in one of four layout styles. Each row is bound from a
 * BindData item, and favorite, share, cart and row clicks go to optional listeners. getView
 * inflates a styled row through getStyle, lets the subclass wrap it in getContentView and supply a
 * holder in getViewHolder, caches the holder in the view tag, and rebinds it through initView. The
 * visible count is paged separately from the stored list: setItems and clear reset both counts,
 * addItem and addItems only raise the ceiling, and addDynamicCount reveals more rows up to that
 * ceiling.
 */
package cc.lansatro.echbuy.custom_ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.service.EchBuyService;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

import org.jsoup.helper.StringUtil;

public abstract class BasicProductAdpter extends BaseAdapter {

	private final ArrayList<BindData> list = new ArrayList<BindData>();
	protected Context context;
	/**
	 * MAX_AMOUNT is the number of stored items, and DYNAMIC_COUNT is how many of them getCount
	 * exposes. The methods here keep DYNAMIC_COUNT at or below MAX_AMOUNT.
	 */
	private int MAX_AMOUNT = 0;
	private int DYNAMIC_COUNT = 0;
	private OnFavoriteClickedListener onFavoriteClickedListener = null;
	private OnShareClickedListener onShareClickedListener = null;
	private OnShoppingCarClickedListener onShoppingCarClickedListener = null;
	private int padding = 0;
	/**
	 * The value -1 matches no style constant, so getStyle falls into its default branch.
	 */
	private int style = -1;
	private OnItemClickedListener onItemClickedListener = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	public static final int DEFAULT_FAVORITE_ICON = R.drawable.ic_favorite;
	public static final int DEFAULT_UNFAVORITE_ICON = R.drawable.ic_unfavorite;
	private boolean have_fav = true;
	private boolean have_share = true;

	private DisplayImageOptions options, categroyOptions;

	/**
	 * This constructor leaves style at -1 and both buttons visible.
	 */
	public BasicProductAdpter(Context context) {
		this.context = context;
		options = EchBuyService.displayImageOptionsBuilder.build();
		categroyOptions = EchBuyService.displayImageCategroyOptionsBuilder
				.build();
	}

	public BasicProductAdpter(Context context, int style,
			boolean have_fav,
			boolean have_share) {
		this.context = context;
		this.style = style;

		this.have_fav = have_fav;
		this.have_share = have_share;
		options = EchBuyService.displayImageOptionsBuilder.build();
		categroyOptions = EchBuyService.displayImageCategroyOptionsBuilder
				.build();
	}

	public BasicProductAdpter(Context context, boolean have_fav,
			boolean have_share) {
		this(context, -1, have_fav, have_share);
	}

	public BasicProductAdpter(Context context, boolean have_fav) {
		this(context, -1, have_fav, true);
	}

	@Override
	public int getCount() {
		return DYNAMIC_COUNT;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			// Only fresh rows run the style inflation and the holder lookup. Recycled rows reuse
			// the holder stored in the tag, so the findViewById cost is paid once per row view.
			convertView = getContentView(getStyle(style));
			viewHolder = getViewHolder();
			initViewHolder(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BindData data = list.get(position);
		initView(data, viewHolder, convertView, position);
		return convertView;
	}

	protected void initViewHolder(ViewHolder holder, View convertView) {
		holder.photo = (ImageView) convertView.findViewById(R.id.photo);
		holder.shareBtn = (ImageButton) convertView
				.findViewById(R.id.facebook_share_btn);
		holder.favoriteBtn = (ImageButton) convertView.findViewById(R.id.fav_btn);
		holder.sub_title = (TextView) convertView.findViewById(R.id.sub_title);
		holder.title = (TextView) convertView.findViewById(R.id.title);
		holder.title2 = (TextView) convertView.findViewById(R.id.title2);
		holder.shoppingCar = (ImageButton) convertView
				.findViewById(R.id.add_to_cart_btn);

		// setting origin price make line
		if (holder.title2 != null) {
			holder.title2.setPaintFlags(holder.title2.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);

			// measure(0, 0) passes UNSPECIFIED specs so title reports its natural height before
			// layout. title2 then gets three fifths of that height, for example 30 px when title
			// measures 50 px.
			holder.title.measure(0, 0);

			holder.title2.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, holder.title
							.getMeasuredHeight() * 3 / 5));
		}

	}

	protected void initView(final BindData data, ViewHolder holder,
			View convertView, final int position) {

		// Style_4 rows load their photo with the category display options, and every other style
		// uses the default product options.
		switch (style) {
		case Style_4:
			imageLoader.displayImage(data.getPhotoUrl(), holder.photo,
					categroyOptions);
			break;
		default:
			imageLoader.displayImage(data.getPhotoUrl(), holder.photo, options);
			break;
		}

		final String title1 = data.getTitle();
		// Purely numeric titles are treated as prices and formatted through getDollarUnit;
		// anything else is shown as given.
		if (StringUtil.isNumeric(title1)) {
			holder.title.setText(EchbuyCommonUI.getDollarUnit(context, title1));
		} else {
			holder.title.setText(title1);
		}

		final String title2 = data.getTitle2();
		if (holder.title2 != null) {
			holder.title2.setVisibility(View.INVISIBLE);
			final String title2Text;
			if (StringUtil.isNumeric(title2)) {
				title2Text = EchbuyCommonUI.getDollarUnit(context, title2);
			} else {
				title2Text = title2;
			}
			holder.title2.setText(title2Text);
			holder.title2.setVisibility(View.VISIBLE);
		}

		// The cart button exists only in some layouts, so it is wired only when found.
		if (holder.shoppingCar != null) {

			// Click listeners are reattached on every bind because row views are recycled. Each
			// closure captures this bind's data and position.
			holder.shoppingCar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onShoppingCarClickedListener != null) {
						onShoppingCarClickedListener.onShoppingCarClicked(v,
								data);
					}

				}
			});
		}

		holder.sub_title.setText(data.getSubTitle());

		// setting favorite btn .
		final boolean isFavorite = data.isFavorite();
		setIsFavorite(holder.favoriteBtn, isFavorite);
		holder.favoriteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The new state is the inverse of the bound data's current flag. Only the icon and
				// the listener see it; the BindData object itself is not changed here.
				final boolean isFavorite = !data.isFavorite();
				setIsFavorite((ImageButton) v, isFavorite);
				if (onFavoriteClickedListener != null) {
					onFavoriteClickedListener.onFavoriteClicked(v, data,
							isFavorite);
				}

			}
		});

		holder.shareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onShareClickedListener != null) {
					onShareClickedListener.onShareClicked(v, data);
				}
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onItemClickedListener != null) {
					onItemClickedListener.onClick(v, position, data);
				}
			}
		});

	}

	public static void setIsFavorite(ImageButton imageButton, boolean isFavorite) {

		if (!isFavorite) {
			imageButton.setImageResource(DEFAULT_UNFAVORITE_ICON);
		} else {
			imageButton.setImageResource(DEFAULT_FAVORITE_ICON);
		}

	}

	public interface OnFavoriteClickedListener {
		void onFavoriteClicked(View v, BindData data, final boolean isFavorite);
	}

	public interface OnShareClickedListener {
		void onShareClicked(View v, BindData data);
	}

	public interface OnShoppingCarClickedListener {
		void onShoppingCarClicked(View v, BindData data);
	}

	/**
	 * the style of product
	 */
	public static final int Style_1 = 0;
	public static final int Style_2 = 1;
	public static final int Style_3 = 2;
	public static final int Style_4 = 3;

	private View getStyle(int style) {
		Log.d("getStyle", "getStyle :" + style);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		View v;
		// Photo heights follow the screen width. On a 1080 px screen, Style_1 is 1080 px tall,
		// Style_2 and Style_4 are 540 px, and Style_3 is a 360 by 360 square. The default branch
		// keeps the layout's own photo size.
		switch (style) {

		case Style_1:
			v = View.inflate(context, R.layout.basic_item, null);
			ImageView photo = (ImageView) v.findViewById(R.id.photo);
			photo.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, metrics.widthPixels));

			break;

		case Style_2:
			v = View.inflate(context, R.layout.basic_item2, null);
			photo = (ImageView) v.findViewById(R.id.photo);
			photo.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, metrics.widthPixels / 2));

			break;

		case Style_3:
			v = View.inflate(context, R.layout.basic_item3, null);
			photo = (ImageView) v.findViewById(R.id.photo);
			photo.setLayoutParams(new LinearLayout.LayoutParams(
					metrics.widthPixels / 3, metrics.widthPixels / 3));

			break;
		case Style_4:
			v = View.inflate(context, R.layout.basic_item_simple, null);
			photo = (ImageView) v.findViewById(R.id.photo);
			photo.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, metrics.widthPixels / 2));

			break;
		default:
			v = View.inflate(context, R.layout.basic_item, null);
			TextView view = (TextView) v.findViewById(R.id.title);
		}

		// Every layout must contain fav_btn and facebook_share_btn, since both are looked up and
		// changed unconditionally. INVISIBLE rather than GONE keeps their space in the row.
		final ImageButton favBtn = (ImageButton) v.findViewById(R.id.fav_btn);
		setHaveFavBtn(have_fav, favBtn);

		final ImageButton shareBtn = (ImageButton) v
				.findViewById(R.id.facebook_share_btn);
		setHaveShareBtn(have_share, shareBtn);

		return v;
	}

	public void setItems(ArrayList<BindData> list) {
		// The items are copied into the adapter's own list, so later changes to the caller's list
		// do not affect it. The assert only fires when assertions are enabled.
		assert list != null;
		this.list.clear();
		this.list.addAll(list);
		MAX_AMOUNT = this.list.size();
		DYNAMIC_COUNT = this.list.size();
		Log.d("setItems", DYNAMIC_COUNT + "");
		notifyDataSetChanged();
	}

	public void clear() {
		list.clear();
		MAX_AMOUNT = list.size();
		DYNAMIC_COUNT = list.size();
		notifyDataSetChanged();
	}

	public void setItem(AbsListView absListView, int index, BindData bindData) {
		final int firstPos = absListView.getFirstVisiblePosition();
		// Subtracting firstPos converts the adapter position to a child index; with the first
		// visible row at 10, item 12 is child 2. Off-screen positions give no child, and the list
		// is then left as is. No change notification is sent, so the row shows the new data on its
		// next bind.
		final View convertView = absListView.getChildAt(index - firstPos);
		if (convertView != null) {
			list.set(index, bindData);
		}
	}

	/**
	 * 再多加 addItems 的 data .
	 * 
	 * @param bindData
	 */
	public void addItems(ArrayList<BindData> bindData) {
		// There is no notifyDataSetChanged here, so the new items stay hidden until
		// addDynamicCount raises the visible count.
		list.addAll(bindData);
		MAX_AMOUNT = list.size();
	}

	public void addItem(BindData bindData) {
		list.add(bindData);
		MAX_AMOUNT = list.size();
	}

	private String getValue(Map<String, String> map, String key) {
		String v = "";
		if (map.get(key) != null) {
			v = map.get(key);

		}
		return v;
	}

	public void setOnItemClickedListener(
			OnItemClickedListener onItemClickedListener) {
		this.onItemClickedListener = onItemClickedListener;

	}

	private void setHaveFavBtn(boolean have_fav, ImageButton v) {
		v.setVisibility(have_fav ? View.VISIBLE : View.INVISIBLE);

	}

	private void setHaveShareBtn(boolean have_share, ImageButton v) {
		v.setVisibility(have_share ? View.VISIBLE : View.INVISIBLE);
	}

	public void setOnFavoriteClickedListener(
			OnFavoriteClickedListener onFavoriteClickedListener) {

		this.onFavoriteClickedListener = onFavoriteClickedListener;
	}

	public void setOnShareClickedListener(
			OnShareClickedListener onShareClickedListener) {
		this.onShareClickedListener = onShareClickedListener;
	}

	public void setOnShoppingCarClickedListener(
			OnShoppingCarClickedListener onShoppingCarClickedListener) {
		this.onShoppingCarClickedListener = onShoppingCarClickedListener;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public int getMaxAmount() {
		return MAX_AMOUNT;
	}

	public void addDynamicCount(int add_amount) {
		/**
		 * 目前的count == maxamount 的話，就忽略這次要求.
		 */
		if (DYNAMIC_COUNT == MAX_AMOUNT) {
			Log.d("product adapter", "================");
			Log.d("product adapter", "===" + list.size());
			Log.d("product adapter", "================");
		} else {
			// Example: with 20 shown of 25 stored, adding 10 gives 30, which is clamped to 25 and
			// notifies, while adding 3 shows 23. A zero step leaves the count unchanged and skips
			// the notify.
			final int now_count = DYNAMIC_COUNT + add_amount;
			if (now_count > MAX_AMOUNT) {
				DYNAMIC_COUNT = MAX_AMOUNT;
				notifyDataSetChanged();
			} else {
				if (DYNAMIC_COUNT != now_count) {
					DYNAMIC_COUNT = now_count;
					notifyDataSetChanged();
				}
			}

		}
	}

	protected abstract ViewHolder getViewHolder();

	/**
	 * Receives the styled row from getStyle and returns the view actually used as the row.
	 * initViewHolder also looks up its children in this returned view.
	 */
	protected abstract View getContentView(View convertView);

	/**
	 * Caches the row's children. title2 and shoppingCar stay null in layouts without them, and
	 * initView checks for that before using them.
	 */
	public static class ViewHolder {
		ImageView photo;
		TextView title;
		TextView title2;
		TextView sub_title;
		ImageButton favoriteBtn;
		ImageButton shoppingCar;
		ImageButton shareBtn;
	}

	/**
	 * 必需要從此interface 中繼承下去實作 getId()的method..這只是方便讓adapter知道id.
	 */
	public static interface BindData extends AdapterBinder {

		/**
		 * Adapter 必定要知道自己被綁定的自己是誰
		 */
		String getId();

		String getFavoriteId();

		void setFavoriteId(String favorite_id);

		String getPhotoUrl();

		String getTitle();

		String getTitle2();

		String getSubTitle();

		/**
		 * Read at each bind and at each favorite click to pick the icon and the toggled state.
		 */
		boolean isFavorite();
	}
}
