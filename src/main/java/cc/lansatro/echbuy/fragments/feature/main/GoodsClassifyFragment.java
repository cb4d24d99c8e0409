/*
 * Sets up the category browser for the regular product tree: system type "0", a null promo flag,
 * and a root parent from the "id" argument. It also shows the tab host on setup and sends a
 * category-page tracker hit on creation.
 */
package cc.lansatro.echbuy.fragments.feature.main;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import cc.lansatro.echbuy.service.EchBuyService;

import tw.com.eltafen.lib.commonforums_master.ITabHostControl;

public class GoodsClassifyFragment extends AbstractProductClassifyFragment {
	public final static String CLASSIFY_ID = "id";
	
	@Override
	protected String getSystemType() {
		return "0";
	}

	@Override
	protected Boolean isPromo() {
		return null;
	}

	@Override
	protected String getParent() {
		String parent;
		if (getArguments() == null) {
			parent = "null";
		} else {
			parent = getArguments().getString(CLASSIFY_ID);
			// A missing or empty id becomes the literal string "null", so an empty argument loads
			// the same root as no arguments at all.
			if ("".equals(parent) || parent == null)
				parent = "null";
			else
				Log.d("GoodsClassifyFragment", parent);
		}
		return parent;
	}

	@Override
	protected void setupView(Activity activity) {
		super.setupView(activity);
		if (getActivity() instanceof ITabHostControl) {
			ITabHostControl tabHostControl = (ITabHostControl)getActivity();
			tabHostControl.tabHostShow();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EchBuyService.getInstance().sendTracker("/product-category/");
	}
	
	@Override
	public void preLoad() {
	}

	@Override
	public void onCancel() {
	}
	
	@Override
	public void onPostExecute() {
	}
}
