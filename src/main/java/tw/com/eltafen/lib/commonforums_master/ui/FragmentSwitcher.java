/*
 * Registers fragment classes under their class string and shows one at a time in a container. Each
 * switch builds a fresh fragment instance and removes the previous one by its tag. lastInfo tracks
 * the entry on screen. The first switch uses a plain commit, and later ones commit with state loss
 * allowed and optional animations. A listener receives each new fragment after its transaction is
 * committed.
 */
package tw.com.eltafen.lib.commonforums_master.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import java.util.HashMap;

/**
 * <p>
 * Manage the Fragments from android.support.v4.app.
 * 
 * 
 */

public class FragmentSwitcher {
	private static String TAG = "FragmentSwitcher";

	private final FragmentActivity mActivity;
	private final int mContainerId;
	/**
	 * Keyed by Class.toString(); the same string becomes the fragment tag in the container.
	 */
	private final HashMap<String, Info> fragments = new HashMap<String, Info>();

	/**
	 * Null until the first successful switch, which picks the plain-commit branch.
	 */
	private Info lastInfo = null;
	
	private FragmentChangeListener fragmentChangeListener = null;

	static public final class Info {
		private final String tag;
		private final Class<?> cls;
		private final Bundle args;

		public Info(String _tag, Class<?> _class, Bundle _args) {
			tag = _tag;
			cls = _class;
			args = _args;
		}

		public String getTag() {
			return tag;
		}

		public Class<?> getCls() {
			return cls;
		}

		public Bundle getArgs() {
			return args;
		}
	}

	public FragmentSwitcher(FragmentActivity activity, int containerId) {
		mActivity = activity;
		mContainerId = containerId;
	}

	public void add(Class<?> clss, Bundle bundle) {

		// A class already registered keeps its first bundle; later adds of it are ignored.
		if (!fragments.containsKey(clss.toString())) {
			Info info = new Info(clss.toString(), clss, bundle);
			fragments.put(clss.toString(), info);
		}

	}

	public void doSwitch(String tag, Bundle fragmentArgs, int[] animations) {
		// An unregistered tag leaves newInfo null, so no fragment is added and the listener is not
		// called.
		Info newInfo = fragments.get(tag);
		FragmentManager fm = mActivity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		Fragment newFragment = null;
		if (newInfo != null) {
			newFragment = Fragment.instantiate(mActivity, newInfo.getCls()
					.getName(), newInfo.getArgs());
		}

		if (newFragment != null) {
			if (lastInfo == null) {
				Log.d("doSwitch", "lastInfo == null");
				ft.replace(mContainerId, newFragment, newInfo.tag);
				// These arguments replace the registered ones before the transaction runs;
				// TabManager always passes null here.
				newFragment.setArguments(fragmentArgs);
				ft.commit();
				lastInfo = newInfo;
			} else {
				Log.d("doSwitch", "lastInfo != null");// set animation to fragment
				// When present, the array needs at least two entries: the enter animation at 0 and
				// the exit animation at 1.
				if(animations != null)
					ft.setCustomAnimations(animations[0], animations[1]);
				Log.d("doSwitch", "lastInfo != null " + lastInfo.tag);

				// The previous fragment is found by the tag it was added under, so it can be
				// removed from the container.
				Fragment lastFragment = fm.findFragmentByTag(lastInfo.tag);

				if (lastFragment != null) {
					ft.remove(lastFragment);
				}
					ft.replace(mContainerId, newFragment, newInfo.tag);

				newFragment.setArguments(fragmentArgs);
	
				ft.commitAllowingStateLoss();
				lastInfo = newInfo;
			}
			// The listener gets the new instance after commit was called; the transaction itself
			// runs later, as committed transactions do.
			if(fragmentChangeListener != null)
				fragmentChangeListener.onChanged(newFragment);
		}
	}
	
	public Info getLastInfo(){
		return lastInfo;
	}

	public FragmentActivity getmActivity() {
		return mActivity;
	}

	public int getmContainerId() {
		return mContainerId;
	}
	
	public void setFragmentChangeListener(FragmentChangeListener fragmentChangeListener){
		this.fragmentChangeListener = fragmentChangeListener;
	}
	
	static public interface FragmentChangeListener{
		public void onChanged(Fragment fragment);
	}
	
	
}
