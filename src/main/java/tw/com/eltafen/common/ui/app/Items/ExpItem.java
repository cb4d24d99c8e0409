/*
 * Builds an expandable-list row with an arrow image and main and sub texts, inflated from
 * exp_list_item. Text colour and the two arrow drawables come from styled attributes, with
 * defaults. setHide pushes the arrow out to the left with a negative margin equal to its width and
 * makes the row non-clickable; showing it clears the margin and makes the row clickable again. The
 * arrow width is learned on the first global layout and stored statically, and each instance then
 * re-applies its own hide state.
 */
package tw.com.eltafen.common.ui.app.Items;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.eltafen.common.ui.app.R;

public class ExpItem extends LinearLayout {
	private TextView mainText;
	private TextView subText;
	private final int ARROW_BOTTOM;
	private final int ARROW_UP;
	private ImageView imageView;
	/**
	 * 0 means no arrow has been measured yet.
	 */
	private static int wight = 0;
	/**
	 * Rows start hidden.
	 */
	private boolean isHide = true;
	
	public ExpItem(Context context) {
		this(context, null);
	}

	public ExpItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExpItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The dimension is cast to int before the integer division, e.g. 50.5 px becomes 50 and
		// then 12.
		int size = (int)context.getResources().getDimension(R.dimen.height_one_unit)/4;
		setOrientation(LinearLayout.HORIZONTAL);
		
		// Measure the arrow width once, then apply the current hide state
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			@Override
			public void onGlobalLayout() {
				// wight is static, so the first measured arrow width is shared by every instance.
				if(wight == 0){
					wight = imageView.getWidth();
				}
				// Each instance re-applies its hide state once the width is known, then stops
				// listening. Until then setHide used a zero margin.
				if(wight != 0){
					setHide(isHide);
					getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				
			}});
		
		// The listener above only fires at layout time, after these lines have assigned imageView.
		View.inflate(context, R.layout.exp_list_item, this);
		imageView = (ImageView) findViewById(R.id.arrow);
		imageView.setLayoutParams(new LayoutParams(size, size));
		
		mainText = (TextView) findViewById(R.id.main_text);
		subText = (TextView) findViewById(R.id.sub_text);
		
		// defStyle is passed as the default style resource.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpItem, 0, defStyle);
		// Both texts use the textColor attribute, defaulting to black.
		mainText.setTextColor(a.getColor(R.styleable.ExpItem_textColor, Color.BLACK));
		subText.setTextColor(a.getColor(R.styleable.ExpItem_textColor, Color.BLACK));
		// The default drawables are used when the arrowBottom or arrowUP attribute is absent.
		ARROW_BOTTOM = a.getResourceId(R.styleable.ExpItem_arrowBottom, R.drawable.arrow_buttom);
		ARROW_UP = a.getResourceId(R.styleable.ExpItem_arrowUP, R.drawable.arrow_up);
		a.recycle();
	}
	
	public void setHide(boolean isHide){
		this.isHide = isHide;
		// The cast holds because the constructor gave the arrow LinearLayout params.
		LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
		if(isHide){
			// With an arrow 12 px wide the left margin is -12, shifting the arrow left by its
			// whole width.
			lp.setMargins(-wight, 0, 0, 0);
			imageView.setLayoutParams(lp);
			setClickable(false);
		}else{
			lp.setMargins(0, 0, 0, 0);
			imageView.setLayoutParams(lp);
			setClickable(true);
		}
	}
	
	public boolean isHide(){
		return isHide;
	}
	
	public void setImageView(int res_id){
		imageView.setImageResource(res_id);
	}
	
	public void changeToUP(){
		imageView.setImageResource(ARROW_UP);
	}

	public void changeToBottom(){
		imageView.setImageResource(ARROW_BOTTOM);
	}
	
	public TextView getMainText(){
		return mainText;
	}
	
	public TextView getSubText(){
		return subText;
	}
}
