/*
 * A BasicButton whose every constructor ends in the three-argument one, which swaps in the
 * orange-and-gray corner selector background, so inflated and coded buttons look alike.
 */
package cc.lansatro.echbuy.custom_ui;

import android.content.Context;
import android.util.AttributeSet;

import cc.lansatro.echbuy.R;

public class EchbuyButton extends BasicButton{

	public EchbuyButton(Context context) {
		this(context, null);
	}

	public EchbuyButton(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public EchbuyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		setBackgroundResource(R.drawable.corner_orange_and_gray_selector);
	}
	
}
