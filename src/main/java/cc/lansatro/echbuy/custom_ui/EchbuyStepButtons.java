/*
 * A full-width orange bar with a PRE step button on the left and a NEXT step button on the right,
 * separated by a padded vertical divider. Both buttons carry weight 1, so they take equal shares
 * of the bar. The getters give callers the two buttons for click handling and state changes.
 */
package cc.lansatro.echbuy.custom_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cc.lansatro.echbuy.R;

public class EchbuyStepButtons extends LinearLayout{
	
	private final EchbuyStepButton preBtn;
	private final EchbuyStepButton nextBtn;
	/**
	 * Field initializers run right after the super constructor, so getResources already works
	 * here. This height sets the bar and the divider padding.
	 */
	private final int DEFLAUT_HEIGHT = (int)getResources().getDimension(R.dimen.height_one_unit);

	public EchbuyStepButtons(Context context) {
		this(context, null);
	}

	public EchbuyStepButtons(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public EchbuyStepButtons(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		setOrientation(HORIZONTAL);
		setBackgroundResource(R.color.echbuy_normal_orange);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DEFLAUT_HEIGHT));
		preBtn = addStepBtn(StepButton.StepButtonType.PRE);
		FrameLayout frameLayout = new FrameLayout(context);
		frameLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The divider is inset by a quarter of the bar height top and bottom, so a 96 px bar gives
		// 24 px on each side.
		frameLayout.setPadding(0, DEFLAUT_HEIGHT/4, 0, DEFLAUT_HEIGHT/4);
		EchbuyCommonUIFactory.addVerticalLine(context, frameLayout);
		addView(frameLayout);
		nextBtn = addStepBtn(StepButton.StepButtonType.NEXT);
	}


	/**
	 * Views are added in call order, so calling this before and after the divider places PRE left
	 * of it and NEXT right of it.
	 */
	private EchbuyStepButton addStepBtn(StepButton.StepButtonType type) {
		EchbuyStepButton button = new EchbuyStepButton(getContext());
		button.setStepButtonType(type);
		LinearLayout.LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		button.setLayoutParams(p);
		addView(button);
		return button;
	}
	
	public EchbuyStepButton getNextBtn() {
		return nextBtn;
	}
	
	public EchbuyStepButton getPreBtn() {
		return preBtn;
	}
	
}
