package cc.lansatro.echbuy.fragments.feature.main;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.custom_ui.EchbuyCommonUIFactory;
import cc.lansatro.echbuy.service.EchBuyService;
import cc.lansatro.echbuy.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.eltafen.lib.commonforums_master.ui.AutoResizeTextView;

public abstract class SlideMenuView extends FrameLayout {

	/**
	 * Keys of each entry map: OPTION_KEY holds the id used to find the click listener, while
	 * ICON_KEY and NAME_KEY are the columns the adapter binds to the row's icon and text.
	 */
	public static final String OPTION_KEY = "option";
	public static final String ICON_KEY = "icon";
	public static final String NAME_KEY = "name";

	/**
	 * Option ids, stored as the OPTION_KEY value of an entry and used as keys of the listener map;
	 * only ids passed to addItem in setupView get a row.
	 */
	public static final int SEARCH = 0;
	public static final int BACK_TO_HOME = 1;
	public static final int SHOPPING_EXPLANATION = 2;
	public static final int READ_RECORD = 3;
	public static final int ACCOUNT = 4;
	public static final int SETTING = 5;
	public static final int CONTACT_US = 6;
	public static final int LOGIN_REGISTER = 7;
	public static final int ABOUT_APP = 8;

	/**
	 * Row data in display order; the adapter reads this list, so an index here equals the clicked
	 * row position.
	 */
	private final List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Option id to listener; empty until registerOnClickListener fills it.
	 */
	private final Map<Integer, android.view.View.OnClickListener> map = new HashMap<Integer, android.view.View.OnClickListener>();

	private LinearLayout linearLayout;
	private ListView listView;
	private int padding;
	/**
	 * A quarter of the screen width, set in setupView before createText reads it to size the
	 * footer texts.
	 */
	private int width;
	private int height;

	/**
	 * The whole view tree is built here, so subclasses get a complete panel; their hooks run only
	 * later, on clicks.
	 */
	public SlideMenuView(Context context) {
		super(context);
		setupView();
	}

	private void setupView() {
		this.setBackgroundColor(this.getResources().getColor(
				R.color.echbuy_rice4));
		// Rows appear in the order of these addItem calls, and list is filled before the adapter
		// wraps it.
		this.addItem(SEARCH, R.drawable.ic_sildemenu_search, getResources()
				.getString(R.string.search));
		this.addItem(BACK_TO_HOME, R.drawable.ic_sildemenu_back_home,
				getResources().getString(R.string.back_to_home));
		this.addItem(SHOPPING_EXPLANATION,
				R.drawable.ic_sildemenu_shopping_guide, getResources()
						.getString(R.string.shopping_explanation));
		this.addItem(ACCOUNT, R.drawable.ic_sildemenu_account, getResources()
				.getString(R.string.my_account));
		this.addItem(CONTACT_US, R.drawable.ic_sildemenu_contact_us,
				getResources().getString(R.string.contact_us));
		// The login or sign-out label is chosen once, from the login state at construction time;
		// nothing shown rewrites it afterwards.
		this.addItem(LOGIN_REGISTER, R.drawable.ic_sildemenu_login_out,
				EchBuyService.getInstance().isLogin() ? getResources()
						.getString(R.string.sign_out) : getResources()
						.getString(R.string.login_register));
		this.addItem(ABOUT_APP, R.drawable.ic_about_app, getResources()
				.getString(R.string.about_app));

		linearLayout = new LinearLayout(getContext());
		linearLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER));
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		addView(linearLayout);

		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Example: a 1080 px wide screen gives width 270, the footer image height; createText then
		// uses 27 px for each text line.
		width = screenWidth / 4;

		padding = (int) getResources().getDimension(R.dimen.list_padding);
		height = (int) getResources().getDimension(R.dimen.height_one_unit);

		LinearLayout logo = new LinearLayout(getContext());
		logo.setOrientation(LinearLayout.HORIZONTAL);
		logo.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height));
		logo.setPadding(padding, padding, 0, padding);
		linearLayout.addView(logo);

		ImageView imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setPadding(padding, padding, 0, padding);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(height,
				LayoutParams.MATCH_PARENT));
		imageView.setImageResource(R.drawable.ic_echbuy);
		logo.addView(imageView);

		AutoResizeTextView name = new AutoResizeTextView(getContext(), null,
				R.style.EchbuyPropertyContentTextStyle);
		name.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		name.setText(R.string.server_name);
		name.setTypeface(null, Typeface.BOLD);
		name.setTextColor(getResources().getColor(R.color.echbuy_normal_orange));
		name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		logo.addView(name);

		View view = EchbuyCommonUIFactory
				.addHorizontalLine(getContext(), linearLayout);
		view.setBackgroundColor(getResources().getColor(
				R.color.echbuy_light_gray1));

		listView = new ListView(getContext());
		// Weight 1.0 lets the list take the height left between the logo row and the footer.
		listView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0F));
		linearLayout.addView(listView);

		SimpleAdapter adapter = new SimpleAdapter(getContext(), list,
				R.layout.text_item, new String[] { SlideMenuView.ICON_KEY,
						SlideMenuView.NAME_KEY }, new int[] { R.id.icon,
						R.id.text });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The map value is an Object, so it is turned into text and parsed back: a stored
				// 4 becomes "4" and then 4, which matches the Integer key of map.
				Integer tag = Integer.parseInt(""
						+ list.get(position).get(SlideMenuView.OPTION_KEY));
				OnClickListener onClickListener = map.get(tag);
				// A row with no registered listener is ignored, and neither hook is called.
				if (onClickListener != null) {
					// The before hook, the listener and the after hook all run in this order on
					// the click's thread.
					beforeItemClicked(tag);
					onClickListener.onClick(view);
					afterItemClicked(tag);
				}
			}
		});

		LinearLayout logo_info = new LinearLayout(getContext());
		logo_info.setOrientation(LinearLayout.VERTICAL);
		logo_info.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		logo_info.setPadding(padding, padding, padding, padding);
		linearLayout.addView(logo_info);

		ImageView imageViewButtom = new ImageView(getContext());
		imageViewButtom.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, width));
		imageViewButtom.setImageResource(R.drawable.echbuy_icon_gray);
		logo_info.addView(imageViewButtom);

		AutoResizeTextView copyRight = createText();
		copyRight.setText(R.string.copy_rights);
		logo_info.addView(copyRight);

		AutoResizeTextView version = createText();
		version.setText(getResources().getString(R.string.version_,
				AndroidUtils.getInfo(getContext()).versionName));
		logo_info.addView(version);
	}

	/**
	 * Builds one centered single-line footer text, width / 10 pixels tall, that may shrink to the
	 * small text size; it needs width set first.
	 */
	private AutoResizeTextView createText() {
		AutoResizeTextView name = new AutoResizeTextView(getContext());
		name.setTextColor(getResources().getColor(R.color.echbuy_light_gray1));
		name.setMaxLines(1);
		name.setGravity(Gravity.CENTER);
		name.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, width / 10));
		name.setMinTextSize(getResources().getDimension(R.dimen.text_size_small));
		return name;
	}

	/**
	 * Duplicate tags are kept as separate rows, and such rows share one listener.
	 */
	private void addItem(Integer tag, int res, String name) {

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(SlideMenuView.OPTION_KEY, tag);
		map.put(SlideMenuView.ICON_KEY, res);
		map.put(SlideMenuView.NAME_KEY, name);
		list.add(map);
	}

	/**
	 * A second call with the same tag replaces the earlier listener.
	 */
	public void registerOnClickListener(int tag, android.view.View.OnClickListener listener) {
		map.put(tag, listener);
	}

	/**
	 * Called just before and just after the listener runs, with the option id of the clicked row.
	 */
	public abstract void beforeItemClicked(int id);

	public abstract void afterItemClicked(int id);

}
