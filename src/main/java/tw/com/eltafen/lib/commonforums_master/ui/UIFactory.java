/*
 * Builds two navigation widgets, a transparent square image button and a centred black
 * auto-resizing text view, both one height_one_unit tall so they line up side by side in a
 * LinearLayout.
 */
package tw.com.eltafen.lib.commonforums_master.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import tw.com.eltafen.lib.commonforums_master.R;

public class UIFactory {
	public static ImageButton createNavigationImageButton(Context context) {
		ImageButton imageBtn = new ImageButton(context);
		// The same dimension is used for width and height, so the button is square; getDimension
		// returns pixels as a float and the cast drops the fraction.
		int size = (int) context.getResources().getDimension(R.dimen.height_one_unit);
		imageBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageBtn.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
		imageBtn.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		return imageBtn;
	}
	public static AutoResizeTextView createNavigationTextView(Context context) {
		int padding = (int) context.getResources().getDimension(R.dimen.list_padding); 
		AutoResizeTextView textView = new AutoResizeTextView(context);
		textView.setGravity(Gravity.CENTER);
		int height_one_unit = (int) context.getResources().getDimension(R.dimen.height_one_unit);
		// Width wraps the content while the height matches the image button's side, and the
		// padding below adds space only left and right.
		textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,height_one_unit));
		textView.setTextColor(context.getResources().getColor(android.R.color.black));
		textView.setPadding(padding, 0, padding, 0);
		return textView;
	}
}
