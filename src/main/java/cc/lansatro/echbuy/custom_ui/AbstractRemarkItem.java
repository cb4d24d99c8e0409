/*
 * Frame-based item view that stacks a main content frame above an expandable content frame inside
 * a vertical LinearLayout. A navigation image button is overlaid on top of both frames. Subclasses
 * fill the frames through the getters and can move the toggle button into another container with
 * addToggleButtonToView. The fixed ids on the button and on the expandable frame let other code
 * find them by id.
 */
package cc.lansatro.echbuy.custom_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cc.lansatro.echbuy.R;

import tw.com.eltafen.lib.commonforums_master.ui.UIFactory;

abstract public class AbstractRemarkItem extends FrameLayout {

	private final FrameLayout content;
	private final FrameLayout expandableContent;

	private ImageButton expandableToggleButton;

	public AbstractRemarkItem(Context context) {
		this(context, null);
	}

	public AbstractRemarkItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public AbstractRemarkItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		content = new FrameLayout(context);
		content.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		expandableToggleButton = UIFactory
				.createNavigationImageButton(context);
		expandableToggleButton
				.setId(R.id.expandable_toggle_button);
		expandableContent = new FrameLayout(context);
		expandableContent.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		expandableContent.setId(R.id.expandable);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		linearLayout.addView(content);
		linearLayout.addView(expandableContent);
		addView(linearLayout);
		// The button is added last, so it is drawn above the stacked frames.
		addView(expandableToggleButton);
	}

	public FrameLayout getExpandableContent() {
		return expandableContent;
	}

	public FrameLayout getContent() {
		return content;
	}

	public ImageButton getExpandableToggleButton() {
		return expandableToggleButton;
	}

	protected void addToggleButtonToView(ViewGroup viewGroup) {
		// A view can have only one parent, so the button is detached from wherever it sits before
		// it goes into the new group. Without this, addView would throw.
		ViewParent parent = expandableToggleButton.getParent();
		if (parent != null && parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			group.removeView(expandableToggleButton);
		}
		viewGroup.addView(expandableToggleButton);
	}
}
