package tw.com.eltafen.lib.commonforums_master.fragments;

import android.os.Bundle;

import tw.com.eltafen.lib.commonforums_master.activity.StackController;

/**
 * <p>
 * Interface for SwitchFeatureFragment to communicate with Parent `s Activity
 * 
 */

public interface Switchable {

	/**
	 * Called by a fragment's refresh after refresh and setName, each time it binds.
	 */
	public void setupView();
	
	/**
	 * Switch the content(Fragment)
	 * 
	 * @param clszz
	 *            A class name to find from Launch fragment list added
	 * @param bundle
	 *            Some message to be carried with the fragment
	 */
	public void switchContent(Class<?> clszz, Bundle bundle, int[] anim);
	
	/**
	 * Registers clszz so that later switchContent calls for that class can find it.
	 */
	public void addFragment(Class<?> clszz, Bundle bundle);
	
	public StackController getStackController();
	
	public void setName(String name);
	
	public void refresh();
	
}
