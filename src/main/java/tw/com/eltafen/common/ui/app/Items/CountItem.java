/*
 * Shows an icon with a count badge, both inflated from custom_menu_item. setNumber hides the badge
 * for zero, otherwise shows the number, or "99+" from 100 upward, and then resizes the badge
 * background to a square that fits the measured text. The icon is made non-clickable so the button
 * itself does not consume taps.
 */
package tw.com.eltafen.common.ui.app.Items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.eltafen.common.ui.app.R;

public class CountItem extends LinearLayout{
	private ImageButton icon;
	private TextView msgNumber;

	private GradientDrawable circle;
	
	private final String MAX_VAULE = "99+";
	private int apply = 0;
	
	private View view;

	
	public CountItem(Context context){
		super(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		setLayoutParams(lp);
		setOrientation(LinearLayout.HORIZONTAL);
		
		view = View.inflate(getContext(), R.layout.custom_menu_item, this);
		icon = (ImageButton) view.findViewById(R.id.icon);
		
		icon.setClickable(false);
		msgNumber = (TextView) view.findViewById(R.id.msg_number);
		msgNumber.setText(MAX_VAULE);
	}
	
	public ImageButton getIcon(){
		return icon;
	}

	/**
	 * Examples: 0 hides the badge, 5 shows "5", 150 shows "99+"; negative values are shown as they
	 * are.
	 */
	public void setNumber(int number){
		if(number == 0){
			msgNumber.setVisibility(View.GONE);
		}else{
		
			if(number >= 100 ) msgNumber.setText(MAX_VAULE);
			else msgNumber.setText(String.valueOf(number));
			msgNumber.setVisibility(View.VISIBLE);
			setBackgraoundHeight();
		}
	}
	
	public void setTextGravity(int gravity){
		msgNumber.setGravity(gravity);
	}
	
	public void setTextColor(int rGB){
		msgNumber.setTextColor(rGB);
	}
	
	public TextView getText() {return msgNumber;};
	
	
	// Sizes the badge background to a square fitting the measured text
	private void setBackgraoundHeight(){
		int height;
		// Zero specs are UNSPECIFIED with size 0, so this gets the text's natural size even before
		// layout has run.
		msgNumber.measure(0, 0);
		int w = msgNumber.getMeasuredWidth();
		int h = msgNumber.getMeasuredHeight();
		
		// The side is the larger measured dimension, e.g. 30 wide and 20 high gives 30.
		if((w  > 0) || (h > 0))
			height = (w > h) ? w : h;
		else
			height = 0;
		
		if(apply != height){
			Drawable gd = msgNumber.getBackground();
			// Only a GradientDrawable background is resized; any other background is left
			// untouched.
			if(gd instanceof GradientDrawable){
				// Mutated first, so resizing does not change other badges sharing this drawable.
				circle = (GradientDrawable)gd.mutate();
				circle.setSize(height, height);
			}
		}
	}
	
}
