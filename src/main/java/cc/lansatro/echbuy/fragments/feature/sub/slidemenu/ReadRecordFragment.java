/*
 * Shows the goods list from GoodsListFragment under a reading-record title, hiding the toolbar's
 * extra feature control while keeping its space in the layout.
 */
package cc.lansatro.echbuy.fragments.feature.sub.slidemenu;

import android.app.Activity;
import android.view.View;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.fragments.feature.sub.GoodsListFragment;

public class ReadRecordFragment extends GoodsListFragment {
	@Override
	protected void setupView(Activity activity) {
		super.setupView(activity);
		toolBarOtherFeature.setVisibility(View.INVISIBLE);
	}

	@Override
	public String getName() {
		return getString(R.string.reading_record);
	}

}
