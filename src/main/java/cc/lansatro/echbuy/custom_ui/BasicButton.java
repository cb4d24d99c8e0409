/*
 * Horizontal LinearLayout button that inflates an icon-and-text layout into itself and exposes
 * both children. The list_padding dimension sets the button's side padding and the icon's top,
 * right and bottom padding. This leaves the icon flush against the left padding edge.
 */
package cc.lansatro.echbuy.custom_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.lansatro.echbuy.R;

import tw.com.eltafen.lib.commonforums_master.ui.AutoResizeTextView;

/**
 * 有基本圖片＋文字的小button
 * 
 */
public class BasicButton extends LinearLayout {

	private final ImageView icon;
	private final AutoResizeTextView text;

	public BasicButton(Context context) {
		this(context, null);
	}

	public BasicButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BasicButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final int padding = (int) getResources().getDimension(
				R.dimen.list_padding);
		setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		/**
		 * set padding .
		 */
		setPadding(padding, 0, padding, 0);

		// Passing this as the root attaches the inflated children directly to this layout, so the
		// returned view is this layout itself.
		View v = View.inflate(context, R.layout.merge_image_text, this);
		icon = (ImageView) v.findViewById(R.id.icon);

		icon.setPadding(0, padding, padding, padding);

		text = (AutoResizeTextView) v.findViewById(R.id.text);
		text.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public ImageView getIcon() {
		return icon;
	}

	public AutoResizeTextView getText() {
		return text;
	}
}
