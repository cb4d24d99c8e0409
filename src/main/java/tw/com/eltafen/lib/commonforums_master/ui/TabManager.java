/*
 * Builds tabs whose TabHost content is an empty view, while the real fragment is shown through a
 * FragmentSwitcher. Each tab view routes its click to switchTabByTagId. That method polls the
 * listeners, switches fragments with an animation chosen from the tabs' index difference, moves
 * the selected state and then notifies the listeners. Tags map to indices in the order tabs were
 * added. That order must match the tab widget's child order.
 */
package tw.com.eltafen.lib.commonforums_master.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * Based on FragmentTabHost，it can set custom style to each indicator.
 * Besides,this class manages the change of each tab content by custom of
 * FragmentSwitcher.
 * 
 */

public class TabManager implements View.OnClickListener{

	private final TabHost mTabHost;
	private FragmentSwitcher switcher;
	/**
	 * Index the next added tab will get; addTab uses it as the widget child index.
	 */
	private int tabCount = 0;
	/**
	 * Tab tag to tab index, used to pick the animation direction and the views to select.
	 */
	private HashMap<String, Integer> map = new HashMap<String, Integer>();
	/**
	 * Null until the first switch; while null, the switch runs without animation.
	 */
	private String currentTabId; 
	
	/**
	 * contains checks keep one entry per equal listener.
	 */
	private final List<TabOnClickListener> tabOnClickListeners = new ArrayList<TabOnClickListener>();
	
	public TabManager(FragmentActivity activity, TabHost tabHost,
			int containerId) {
		switcher = new FragmentSwitcher(activity,containerId);
		mTabHost = tabHost;
	}

	public void addTabOnClickListeners(TabOnClickListener listener){
		if(!tabOnClickListeners.contains(listener)){
			tabOnClickListeners.add(listener);
		}
	}
	
	public void removeTabOnClickListeners(TabOnClickListener listener){
		if(tabOnClickListeners.contains(listener)){
			tabOnClickListeners.remove(listener);
		}
	}
	
	// Tab contents are empty placeholders; fragments are shown by the switcher.
	static class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		public DummyTabFactory(Context context) {
			mContext = context;
		}

		/**
		 * A zero-size view for every tag, since the visible content comes from the switcher.
		 */
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}
	
	public interface TabOnClickListener{
		public void onTabAfterClicked(String tabId);
		public boolean onTabBeforeChanged(String tabId);//returning false from any listener cancels the switch
	}
	
	
	/**
	 * The class is registered under clss.toString(), so the tab can only show a fragment when its
	 * tag equals that string, as in TabController.
	 */
	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		tabSpec.setContent(new DummyTabFactory(switcher.getmActivity()));
		final String tag = tabSpec.getTag();
		
		switcher.add(clss,args);

		mTabHost.addTab(tabSpec);
		
		map.put(tag, tabCount);
		// new tabs start unselected
		TabWidget tabWidget = mTabHost.getTabWidget();
		View v = tabWidget.getChildTabViewAt(tabCount);
		v.setSelected(false);
		
		v.setTag(tag);
		// The view's tag carries the tab tag, so onClick can recover it and switch tabs.
		v.setOnClickListener(this);
		
		tabCount ++;
	}
	
	@Override
	public void onClick(View v) {
		String tabId = String.valueOf(v.getTag());
		switchTabByTagId(tabId);
	}

	public FragmentSwitcher getSwitcher() {
		return switcher;
	}

	public boolean isContains(Class<?> fragment_cls) {
		return map.containsKey(fragment_cls.toString());
	}

	public boolean isContains(String tabId) {
		return map.containsKey(tabId);
	}
	
	/**
	 * Returns -1 for an unknown class; the String overload behaves the same way.
	 */
	public int getIndexByTag(Class<?> fragment_cls) {
		String tabId = fragment_cls.toString();
		if(map.containsKey(tabId)){
			return map.get(tabId);
		} else {
			return -1;
		}
	}
	

	public int getIndexByTag(String tabId) {
		if(map.containsKey(tabId)){
			return map.get(tabId);
		} else {
			return -1;
		}
	}
 	
	public void setTabWidgetChildSelected(int childIndex, boolean isSelected){

		TabWidget tabWidget = mTabHost.getTabWidget();
		tabWidget.getChildTabViewAt(childIndex).setSelected(isSelected);
	}
	
	public void setTabWidgetAllChildSelected(boolean isSelected){
		TabWidget tabWidget = mTabHost.getTabWidget(); 
		int childCount = tabWidget.getChildCount();
		for (int i = 0; i < childCount; i++) {
			tabWidget.getChildTabViewAt(i).setSelected(isSelected);
		}
	}
	
	/**
	 * index must be a valid child index; the tab view's tag supplies the tab id.
	 */
	public void switchTabByIndex(int index){
		TabWidget tabWidget = mTabHost.getTabWidget(); 
		String tabId = String.valueOf(tabWidget.getChildTabViewAt(index).getTag());
		switchTabByTagId(tabId);
	}

	public void switchTabByTagId(String tabId){
		boolean isContinue = true;
		// Every listener is asked, even after an earlier one refuses. Any single false cancels the
		// switch.
		for (TabManager.TabOnClickListener listener : tabOnClickListeners) {
			if(!listener.onTabBeforeChanged(tabId)){
				isContinue = false;	
			}
		}
		
		if(isContinue){
			if(currentTabId != null){
				// Both tab ids must already be registered through addTab for these lookups.
				int oldIndex = map.get(currentTabId);
				int newIndex = map.get(tabId);
					// Offset = new index minus old. Going from 0 to 2 gives 2 and the push-left
					// pair; going from 2 to 0 gives -2 and push-right. Tapping the same tab gives
					// 0, so there is no animation, yet the fragment is still rebuilt.
					switcher.doSwitch(tabId, null, TabController.getTabBarStyleAnimation(newIndex - oldIndex));
					setTabWidgetChildSelected(map.get(currentTabId),false);
			}  else {
					switcher.doSwitch(tabId, null, TabController.NONE());
			}
			// Selected last, so tapping the current tab deselects and then reselects it, leaving
			// it selected.
			setTabWidgetChildSelected(map.get(tabId),true);
			currentTabId = tabId;
		
		// After-click listeners run only when no listener vetoed the switch.
		for (TabManager.TabOnClickListener listener : tabOnClickListeners) {
			listener.onTabAfterClicked(tabId);
		}
		}		
	}
}
