package tw.com.eltafen.lib.commonforums_master.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import tw.com.eltafen.lib.commonforums_master.R;

/**
 * <p>
 * Manages a TabHost whose tabs switch fragments in a content container,
 * through a TabManager and its FragmentSwitcher.
 * 
 */

public class TabController {

	private TabManager mTabManager;
	private HorizontalScrollView scrollView;

	private TabHost mTabHost;
	private FragmentActivity activity;

	private boolean isShowing = true;

	/**
	 * The class constructor.
	 * 
	 * @param activity
	 *            //the parent activity
	 * @param mTabHost
	 *            //the tab host holding the tab bar
	 * @param contentview
	 *            //id of the fragment container
	 */
	public TabController(FragmentActivity activity, TabHost mTabHost,
			int contentview) {
		this.activity = activity;
		this.mTabHost = mTabHost;
		mTabManager = new TabManager(activity, mTabHost, contentview);
		// The tab host layout must contain R.id.scroller. dismiss and show toggle that view.
		scrollView = (HorizontalScrollView) mTabHost.findViewById(R.id.scroller);
	}


	/**
	 * Create the drawable by tab icon
	 * 
	 * @param res
	 *            //the resource of the tab icon
	 * @return StateListDrawable :drawable Selectable drawable
	 */
	private Drawable createTabDrawable(int res) {

		// res 0 leaves the drawable with no states, so the tab shows no icon.
		StateListDrawable drawable = new StateListDrawable();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// Configures the selectable drawable background.
		if (res != 0) {
			drawable.addState(new int[] { android.R.attr.state_selected },
					activity.getResources().getDrawable(res));
			drawable.addState(new int[] { android.R.attr.state_enabled },
					activity.getResources().getDrawable(res));
		}

		return drawable;
	}

	/**
	 * Create tab title and icon Drawable
	 * 
	 * @param text
	 *            //tab title
	 * @param drawable
	 *            //tab icon
	 * @return // View:A tab widget to tab title and icon
	 */
	private View createTabIndicator(String text, Drawable drawable ) {

		View indicatorView = LayoutInflater.from(activity).inflate(
				R.layout.tab_indicator, mTabHost.getTabWidget(), false);
		
		TextView txtTitle = (TextView)indicatorView.findViewById(R.id.text_view_tab_title);
		txtTitle.setText(text);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtTitle.getLayoutParams();
		txtTitle.setLayoutParams(params);
		
		ImageView imgIcon = (ImageView)indicatorView.findViewById(R.id.image_view_tab_icon);
		imgIcon.setImageDrawable(drawable);

		return indicatorView;
	}

	/**
	 * Set Tab item
	 * 
	 * @param title
	 *            //tab title
	 * @param icon_res_id
	 *            //tab icon resource ID
	 * @param fragment_cls
	 *            //fragment class added
	 * @param args //args
	 */
	public void addTab(String title, int icon_res_id, Class<?> fragment_cls, Bundle args) {
		Log.d("switchContent", fragment_cls.toString());
		// Create a tab with a tag using our custom tabspec method.
		TabHost.TabSpec spec = mTabHost.newTabSpec(fragment_cls.toString());
		spec.setIndicator(createTabIndicator(title, createTabDrawable(icon_res_id) ));

		mTabManager.addTab(spec, fragment_cls, args);
	
	}
	
	/**
	 * Set Tab item
	 * 
	 * @param indicator
	 *            //tab indicator
	 * @param fragment_cls
	 *            //fragment class added
	 * @param args //args
	 */
	public void addTab(View indicator, Class<?> fragment_cls, Bundle args) {
		assert (indicator != null);
		Log.d("switchContent", fragment_cls.toString());
		// Create a tab with a tag using our custom tabspec method.
		TabHost.TabSpec spec = mTabHost.newTabSpec(fragment_cls.toString());
		spec.setIndicator(indicator);

		mTabManager.addTab(spec, fragment_cls, args);
	}
 	

	public void setFragmentChangeListener(FragmentSwitcher.FragmentChangeListener fragmentChangeListener){
		mTabManager.getSwitcher().setFragmentChangeListener(fragmentChangeListener);
	}
	
	/**
	 * Auto set tab width by number of child
	 */
	public void setShowTabItemCounts() {
		TabWidget tabWidget = mTabHost.getTabWidget();
		int childTabNumber = tabWidget.getChildCount();
		setShowTabItemCounts(childTabNumber);
	}

	/**
	 * Set tab width
	 * @param number
	 */
	public void setShowTabItemCounts(final int number) {
		// Minimum width per tab is the screen width divided by number. For example, 1080 px and
		// number 4 give 270 px each. number must not be zero, since integer division by zero
		// throws ArithmeticException. Only a minimum is set, so extra tabs scroll.
		DisplayMetrics dm = new DisplayMetrics();  
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
		
		int screenWidth = dm.widthPixels;

		
		TabWidget tabWidget = mTabHost.getTabWidget();
		int childCount = tabWidget.getChildCount();
		for (int i = 0; i < childCount; i++) {
			tabWidget.getChildTabViewAt(i).setMinimumWidth(screenWidth/number);
		}
	}

	/**
	 * GONE rather than INVISIBLE, so the layout reclaims the tab bar's space.
	 */
	public void dismiss() {
		Log.d("TabController", "dismiss()");
		isShowing = false;
		scrollView.setVisibility(View.GONE);
	}

	public void show() {
		Log.d("TabController", "show()");
		isShowing = true;
		scrollView.setVisibility(View.VISIBLE);
	}

	public boolean isShowing() {
		return isShowing;
	}

	public void add(Class<?> cls, Bundle bundle) {
		mTabManager.getSwitcher().add(cls, bundle);		
	}

	/**
	 * cls must have been registered through add or addTab, or nothing happens.
	 */
	public void doSwitch(Class<?> cls, Bundle bundle, int[] animations) {
		mTabManager.getSwitcher().doSwitch(cls.toString(), bundle, animations);
	}

	public void registerTabOnClickListener(TabManager.TabOnClickListener listener) {
		mTabManager.addTabOnClickListeners(listener);
	}

	public void ungisterTabOnClickListener(TabManager.TabOnClickListener listener) {
		mTabManager.removeTabOnClickListeners(listener);
	}

	/**
	 * Only the sign of offest matters. Negative gives push_right, positive gives push_left, zero
	 * returns null for no animation. An offset of 3 animates the same as 1.
	 */
	public static int[] getTabBarStyleAnimation(double offest) {
		int animationIn = 0, animationOut = 0;
		int[] animations = null;

		if (offest < 0)// new tab index < old tab index
		{
			animationIn = R.anim.push_right_in;
			animationOut = R.anim.push_right_out;
		}
		if (offest > 0) // new tab index > old tab index
		{
			animationIn = R.anim.push_left_in;
			animationOut = R.anim.push_left_out;
		}
		if (offest != 0) {
			animations = new int[] { animationIn, animationOut };
		}

		return animations;
	}

	public TabManager getTabManager() {
		return mTabManager;
	}

	/**
	 * Used when going back (toPre), while FROM_LEFT is used when going forward.
	 */
	public static int[] FROM_RIGHT() {
		return getTabBarStyleAnimation(-1);
	}

	public static int[] FROM_LEFT() {
		return getTabBarStyleAnimation(1);
	}

	public static int[] NONE() {
		return getTabBarStyleAnimation(0);
	}

}
