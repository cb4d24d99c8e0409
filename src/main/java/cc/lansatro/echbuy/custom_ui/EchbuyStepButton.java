/*
 * A StepButton whose content is one centered row: a previous arrow, a label, and a next arrow.
 * Each state override calls super first, then shows only the arrow that fits the state and sets
 * the label. The three views are built once in the constructor and exposed through getters.
 */
package cc.lansatro.echbuy.custom_ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.lansatro.echbuy.R;

import tw.com.eltafen.lib.commonforums_master.ui.AutoResizeTextView;
import tw.com.eltafen.lib.commonforums_master.ui.UIFactory;

public class EchbuyStepButton extends StepButton{
	
	private final ImageView preView;
	private final ImageView nextView;
	private final AutoResizeTextView text;

	public EchbuyStepButton(Context context) {
		super(context);
		setBackgroundResource(R.drawable.orange_and_gray_selector);
		LinearLayout linearLayout = createSubLayout(context);
		preView = createImage(context);
		preView.setImageResource(R.drawable.ic_pre);
		linearLayout.addView(preView);
		text = new AutoResizeTextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(context.getResources().getColor(android.R.color.white));
		linearLayout.addView(text);
		nextView = createImage(context);
		nextView.setImageResource(R.drawable.ic_next);
		linearLayout.addView(nextView);
		setView(linearLayout);
	}
	
	/**
	 * The images are made non-clickable so they do not act on taps themselves, leaving the click
	 * to the button.
	 */
	private ImageView createImage(Context context){
		ImageView imageView = UIFactory.createNavigationImageButton(context);
		imageView.setClickable(false);
		imageView.setAdjustViewBounds(true);
		return imageView;
	}
	
	/**
	 * A wrap-width, full-height, centered row hugs its three children and sits in the middle of
	 * the button.
	 */
	private LinearLayout createSubLayout(Context context){
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		linearLayout.setGravity(Gravity.CENTER);
		return linearLayout;
	}

	@Override
	protected void changeToNone() {
		super.changeToNone();
		preView.setVisibility(View.GONE);
		nextView.setVisibility(View.GONE);
		text.setText("");
	}

	@Override
	protected void changeToNext() {
		super.changeToNext();
		preView.setVisibility(View.GONE);
		nextView.setVisibility(View.VISIBLE);
		text.setText(R.string.next_step);
	}

	@Override
	protected void changeToPre() {
		super.changeToPre();
		preView.setVisibility(View.VISIBLE);
		nextView.setVisibility(View.GONE);
		text.setText(R.string.pre_step);
	}
	
	public ImageView getPreView() {
		return preView;
	}
	
	public ImageView getNextView() {
		return nextView;
	}
	
	public AutoResizeTextView getText() {
		return text;
	}
	
}
