/*
 * Shows a wheel picker with three sort options, starting at the index passed in the launching
 * intent under LAST_CHOOSE_ID (default 0) and returning the chosen index under the same key.
 * Static helpers map an index to its sort key and label.
 */
package cc.lansatro.echbuy.activities;

import android.content.Intent;
import android.os.Bundle;

import cc.lansatro.echbuy.R;

import tw.com.eltafen.common.ui.app.wheel.widget.WheelView;

public class SortActivity extends AbstractChooseWheelActivity {
	
	/**
	 * Labels pair with sOrder by index: 0 has no key, 1 is "price", 2 is "-price".
	 */
	private static String sData[] = new  String [] { "新品排序", "價格遞增", "價格遞減" };
	private static String sOrder[] = new  String [] { "", "price", "-price" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.sort));
	}	
	
	@Override
	protected String[] getDefaultData() {
		return sData;
	}

	@Override
	protected void putResultData(Intent intent) {
		intent.putExtra(LAST_CHOOSE_ID, getCurPosition());
	}

	@Override
	protected int getLastPosition() {
		return getIntent().getIntExtra(LAST_CHOOSE_ID, 0);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {}
	
	/**
	 * Maps an index to its sort key, e.g. 2 gives "-price".
	 */
	public static String getSequenceType(int position) {
		return sOrder[position];
	}
	
	/**
	 * An index past the end gives an empty label.
	 */
	public static String getSequenceName(int position) {
		return (sData.length > position) ? sData[position] : "";
	}
}
