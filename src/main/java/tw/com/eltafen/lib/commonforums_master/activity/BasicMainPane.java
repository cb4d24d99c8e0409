/*
 * Routes every fragment switch through a TabController whose change listener keeps nowFragment
 * current. When that fragment implements SwitchCallBacks, refresh() adopts it as switchCallBacks,
 * and setName() and setupView() then fill the title centre and side buttons from it. The count in
 * the shared StackController steers behaviour. While it is non-zero, back presses go to the
 * fragment and no tab is highlighted. A tab click clears it. Subclasses add tabs and may supply
 * default side views.
 */
package tw.com.eltafen.lib.commonforums_master.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.actionbarsherlock.app.ActionBar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import tw.com.eltafen.lib.commonforums_master.ITabHostControl;
import tw.com.eltafen.lib.commonforums_master.R;
import tw.com.eltafen.lib.commonforums_master.fragments.EmptyFragment;
import tw.com.eltafen.lib.commonforums_master.fragments.SwitchFeatureFragment;
import tw.com.eltafen.lib.commonforums_master.fragments.Switchable;
import tw.com.eltafen.lib.commonforums_master.ui.AutoResizeTextView;
import tw.com.eltafen.lib.commonforums_master.ui.FragmentSwitcher;
import tw.com.eltafen.lib.commonforums_master.ui.TabController;
import tw.com.eltafen.lib.commonforums_master.ui.TabManager;

/**
 * Base activity with a title bar, a sliding menu and tabs that switch fragments.
 * 
 * The current fragment may implement {@link SwitchCallBacks} to set up the title bar.
 */
public abstract class BasicMainPane  extends SlidingFragmentActivity implements Switchable, ITabHostControl, TabManager.TabOnClickListener{

    public static final String TAG = "BasicMainPane";

    /**
     * One stack per activity, shared with fragments through getStackController(). Its count drives
     * back handling and tab highlighting.
     */
    private StackController stackController = new StackController();

    private TabController tabController;
    
    private TabHost mTabHost;

    private AutoResizeTextView title;
    
    private LinearLayout msgLayout, left_layout, right_layout;
 
    private SlidingMenu sm;
    
    /**
     * Set only by setSwitchCallBacks(). While it is null, setName() and setupView() do nothing.
     */
    private SwitchCallBacks switchCallBacks;
    
    /**
     * Assigned only by the change listener installed in setTabs(), so it stays null until a switch
     * reports a fragment.
     */
    private Fragment nowFragment;
    
    private LinearLayout titleBar;
    
    private LinearLayout background;
    
    private FrameLayout titleBarBackground;
    
    private ImageView titleBarTexture;
    
    /**
     * Back goes to the fragment while the stack has entries, and to the default activity handling
     * when the stack is empty. If the current fragment is null or does not implement
     * SwitchCallBacks, the press is ignored.
     */
    public void onBackPressed() {
        if(nowFragment!=null && nowFragment instanceof SwitchCallBacks) {
            final SwitchCallBacks switchCallBacks = (SwitchCallBacks) nowFragment;
            if(getStackController().getStackCount()>0) {
                switchCallBacks.onBackPressed() ;
            } else {
                super.onBackPressed();
            }
        }
    }
     
    public  interface SwitchCallBacks {
        /**
         * 1. Must implement
         * 
         * Click back button, the core will call the function.
         */
        void onBackPressed();
        
        /**
         * 1. Must implement
         * 
         * Will show on top title bar middle.
         * 
         * @return the present Fragment's name
         */
        String getName();
        
        /**
         * 1. Could ignore the function
         * 
         * The core could automatically setup the middle of the title bar.
         * This method could overwrite the default setup.
         * 
         * @return if return null, the default title will show.
         */
        View getCenterView();
        
        /**
         * 1. Could ignore the function
         * 
         * The core could automatically setup the left side of the title bar.
         * This method could overwrite the default setup.
         * 
         * @param context the present Fragment's context.
         * @return if return null, the default left side of the title bar will be setup.
         */
        View getLeftBtn(Context context);
        
        /**
         * 1. Could ignore the function
         * 
         * The core could automatically setup the right side of the title bar.
         * This method could overwrite the default setup.
         * 
         * @param context the present Fragment's context.
         * @return if return null, the default right side of the title bar will be setup.
         */
        View getRightBtn(Context context);
    }
    
    /**
     * Must run after setContentView, since each view is looked up by id. The activity's own theme
     * is read from its manifest entry through PackageManager. Its styled attributes set the title
     * text colour, bar texture, bar colour and page background, and missing attributes fall back
     * to the given defaults, transparent for both colours.
     */
    private void initParams() {
        titleBarTexture = (ImageView) findViewById(R.id.title_bar_texture);
        titleBarBackground = (FrameLayout) findViewById(R.id.title_bar_background) ;
        background = (LinearLayout) findViewById(R.id.background) ;
        
        titleBar = (LinearLayout) findViewById(R.id.title_bar);
        title = (AutoResizeTextView) findViewById(R.id.title_name);
        msgLayout = (LinearLayout) findViewById(R.id.msg_layout);
        left_layout = (LinearLayout) findViewById(R.id.left_layout);
        right_layout = (LinearLayout) findViewById(R.id.right_layout);
        
        try {
            final PackageManager p = getPackageManager();
            final int theme_res_id = p.getActivityInfo(getComponentName(), 0).theme;
            final TypedArray attributes = getTheme().obtainStyledAttributes(theme_res_id, R.styleable.NorsonCommonforums_Attr);
            title.setTextColor(attributes.getColor(R.styleable.NorsonCommonforums_Attr_titleBarTextColor, 0x00FF0000)) ;
            titleBarTexture.setImageDrawable(attributes.getDrawable(R.styleable.NorsonCommonforums_Attr_titleBarTexture));
            titleBarBackground.setBackgroundColor(attributes.getColor(R.styleable.NorsonCommonforums_Attr_titleBarColor, Color.TRANSPARENT));
            background.setBackgroundColor(attributes.getColor(R.styleable.NorsonCommonforums_Attr_backgroundColor, Color.TRANSPARENT));
            // The TypedArray is released once every value is read, and it must not be used after
            // this.
            attributes.recycle();
        } catch (final PackageManager.NameNotFoundException e) {
        }
    }
    
    /**
     * @return Default Button return null.
     */
    protected View getDefaultLeftView() {
        return null;
    }
    
    /**
     * @return Default Button return null.
     */
    protected View getDefaultRightView() {
        return null;
    }
    
    /**
     * A TabHost found by id needs setup() before any tab is added. The change listener keeps
     * nowFragment in step with every switch. Registering this activity routes tab clicks to
     * onTabBeforeChanged and onTabAfterClicked, and onDestroy undoes that registration.
     */
    private void setTabs() {
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        mTabHost.setup();
        tabController = new TabController(this, mTabHost, R.id.realtabcontent);
        tabController.setFragmentChangeListener(new FragmentSwitcher.FragmentChangeListener(){
            @Override
            public void onChanged(Fragment fragment) {
                nowFragment = fragment;
            }
        });
        tabController.registerTabOnClickListener(this);
    }
    
    /**
     * The instanceof test is on nowFragment, and the argument only names the class in the log. A
     * fragment without SwitchCallBacks leaves the title centre empty and both side areas
     * invisible, which still keeps their space in the layout.
     */
    private void setSwitchCallBacks(Fragment fragment) {
        if(nowFragment instanceof SwitchCallBacks) {
            switchCallBacks = (SwitchCallBacks) nowFragment;
        } else {
            if(fragment!=null) {
                Log.d(TAG, fragment.getClass().toString() + " isn't instanceof SwitchCallBacks");
            }
            switchCallBacks = null;
            if(msgLayout!=null) {
                msgLayout.removeAllViews();
            }
            if(left_layout!=null) {
                left_layout.setVisibility(View.INVISIBLE);
            }
            if(right_layout!=null) {
                right_layout.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    @Override
    public void addFragment(Class<?> cls, Bundle bundle) {
        // Before setTabs() has run, tabController is null and this call, like the other tab
        // delegates, does nothing.
        if(tabController!=null) {
            tabController.add(cls, bundle);
        }
    }

    @Override
    public void switchContent(Class<?> cls, Bundle bundle, int[] animator) {
        if(tabController!=null) {
            tabController.doSwitch(cls, bundle, animator);
            TabManager tabManager = tabController.getTabManager();
            // Every tab is unselected first, so at most one tab ends up selected: the one
            // registered for cls, and only while the stack is empty. For example, with two classes
            // on the stack no tab is highlighted, even if cls belongs to a tab.
            tabManager.setTabWidgetAllChildSelected(false);
            if(getStackController().getStackCount()==0) {
                if(tabManager.isContains(cls)) {
                    Log.d("switchContent", "isContains true");
                    tabManager.setTabWidgetChildSelected(tabManager.getIndexByTag(cls), true);
                } else {
                    Log.d("switchContent", "isContains false");
                }
            } else {
                Log.d("switchContent", "getStackCount 0");
            }
        }
    }
    
    public void switchContentWithCheckIsTheSame(Class<?> cls, Bundle bundle, int[] animator) {
        // nowFragment is dereferenced without a check, so a fragment must already be current. A
        // switch to the class already displayed is skipped.
        if(!cls.equals(nowFragment.getClass())) {
            switchContent(cls, bundle, animator);
        }
    }

    @Override
    public void refresh() {
        // Re-reads the callbacks from the current fragment, and setName() and setupView() then
        // work from what it sets.
        setSwitchCallBacks(nowFragment);
    }

    @Override
    public void setName(String name) {
        // A non-null centre view from the fragment takes the place of the text title. Otherwise
        // name is shown, and null shows as empty text. Both are cleared first so that no earlier
        // title remains.
        if(switchCallBacks!=null) {
            final View title_view = switchCallBacks.getCenterView(); 
            final String title = name;
            
            msgLayout.removeAllViews();
            this.title.setText("");
            
            if(title_view!=null) {
                msgLayout.addView(title_view);
            } else {
                this.title.setText(title!=null?title:"");
            }
        }
    }

    @Override
    public StackController getStackController() {
        return stackController;
    }

    @Override
    public void setupView() {
        if(switchCallBacks!=null) {

            // Each side takes the fragment's view, else the subclass default, else stays
            // invisible. The layouts are emptied first so that repeated calls do not stack views.
            final View leftBtn = switchCallBacks.getLeftBtn(this);
            left_layout.removeAllViews();

            View rightBtn = switchCallBacks.getRightBtn(this);
            right_layout.removeAllViews();
            
            if(leftBtn!=null) {
                left_layout.addView(leftBtn);
                left_layout.setVisibility(View.VISIBLE);
            } else {
                // getDefaultLeftView() is called once for the test and again for the view that is
                // actually added.
                if(getDefaultLeftView()!=null) {
                    left_layout.addView(getDefaultLeftView());
                    left_layout.setVisibility(View.VISIBLE);
                } else {
                    left_layout.setVisibility(View.INVISIBLE);
                }
            }
            
            if(rightBtn!=null) {
                // Only a right button supplied by the fragment resets the right area's layout
                // params, to wrap width, full height, right-aligned and vertically centred. The
                // default right view keeps whatever params were set last.
                final FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                right_layout.setLayoutParams(llp);
                right_layout.addView(rightBtn);
                right_layout.setVisibility(View.VISIBLE);
            } else {
                if(getDefaultRightView()!=null) {
                    right_layout.addView(getDefaultRightView());
                    right_layout.setVisibility(View.VISIBLE);
                } else {
                    right_layout.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set after super.onCreate but before setContentView, so the inflated layout
        // uses it.
        setTheme(R.style.Theme_Sherlock_Light_DarkActionBar) ;
        setContentView(R.layout.base_layout);
        initParams();
        
        setBehindContentView(new View(this));
        setSlidingMenu(); 
        // Tabs must exist before setContentFragment, because a null tabController makes the add
        // and the switch do nothing. The empty fragment is the first content shown.
        setTabs();
        
        setContentFragment(EmptyFragment.class, null, TabController.NONE());
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        final ActionBar ab = getSupportActionBar();
        // The action bar is hidden on every resume, so the custom title bar is the only bar on
        // screen.
        ab.hide();
    }
    
    private void setSlidingMenu() {
        sm = getSlidingMenu();
        // Both menu sides get a blank View, and touch mode NONE on the content means drags there
        // do not open a menu.
        sm.setMode(SlidingMenu.LEFT_RIGHT);
        sm.setSecondaryMenu(new View(this));
        sm.setSecondaryShadowDrawable(R.drawable.shadow_right);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow_left);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    
    @Override
    public void tabHostDissmiss() {
        if(tabController!=null) {
            tabController.dismiss();
        }
    }
    
    @Override
    public void tabHostShow() {
        if(tabController!=null) {
            tabController.show();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to whichever fragment is current now, which need not be the one that
        // made the request.
        if(nowFragment!=null) {
            nowFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public boolean onTabBeforeChanged(final String tabId) {
        return true;
    }
    
    @Override
    public void onTabAfterClicked(final String tabId) {
        if(tabController!=null) {
            // A tab click resets a current SwitchFeatureFragment's status to NONE and empties the
            // stack, which also fires and drops every stack clear listener. Only then is the
            // clicked tab marked as the one selected tab.
            if(nowFragment!=null && nowFragment instanceof SwitchFeatureFragment) {
                final SwitchFeatureFragment f = (SwitchFeatureFragment) nowFragment;
                f.setStatus(SwitchFeatureFragment.SwitchFeatureStatus.NONE);
            }
            
            getStackController().clearStack();
            final TabManager tabManager = tabController.getTabManager();
            tabManager.setTabWidgetAllChildSelected(false);
            if(tabManager.isContains(tabId)) {
                Log.d("switchContent", "isContains true");
                tabManager.setTabWidgetChildSelected(tabManager.getIndexByTag(tabId), true);
            } else {
                Log.d("switchContent", "isContains false");
            }
        }
    }
    
    /**
     * Adds a tab with a label and an icon.
     */
    protected void addTab(String lable, int iconId, Class<?> fragmentClass, Bundle bundle) {
        if(tabController!=null) {
            tabController.addTab(lable, iconId, fragmentClass, bundle);
        }
    }
    
    /**
     * Adds a tab with a custom indicator view.
     */
    protected void addTab(View v, Class<?> fragmentClass, Bundle bundle) {
        if(tabController!=null) {
            tabController.addTab(v, fragmentClass, bundle);
        }
    }
    
    /**
     * Need in onCreate() function 
     * and call the setShowTabItemCounts() automatically 
     * when onConfigurationChanged event
     */
    protected void setVisibleTabItemCounts(int counts) {
        if(tabController!=null) {
            // The count is stored by the controller here, and onConfigurationChanged later calls
            // the no-argument form.
            tabController.setShowTabItemCounts(counts);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(tabController!=null) {
            tabController.setShowTabItemCounts();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(tabController!=null) {
            // Balances the listener registration made in setTabs().
            tabController.ungisterTabOnClickListener(this);
        }
    }
    
    public TabHost getTabHost() {
        return mTabHost;
    }
    
    public TabController getTabController() {
        return tabController;
    }
    
    @Override
    public SlidingMenu getSlidingMenu() {
        return super.getSlidingMenu();
    }
    
    public Fragment getNowFragment() {
        return nowFragment;
    }
    
    public void setContentFragment(Class<?> cls, Bundle bundle, int[] animator) {
        // The fragment is added with a null bundle, so the given bundle reaches it only through
        // switchContent.
        addFragment(cls, null);
        switchContent(cls, bundle, animator);
    }
    
    
    public void setCurrTab(int index) {
        if(tabController!=null) {
            tabController.getTabManager().switchTabByIndex(index);
        }
    }
    
    public LinearLayout getTitleBar() {
        return titleBar;
    }
    
}
