/*
 * A BasicButton with an added bold, orange, auto-resizing text view that spans the full width,
 * right-aligned and vertically centred. getDate hands that view to callers to fill. Every
 * constructor chains into the three-argument one, which builds and adds it.
 */
package cc.lansatro.echbuy.custom_ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cc.lansatro.echbuy.R;

import tw.com.eltafen.lib.commonforums_master.ui.AutoResizeTextView;

public class OrderStatusItem extends BasicButton {
    private final AutoResizeTextView date;

    public OrderStatusItem(Context context) {
        this(context, null);
    }

    public OrderStatusItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrderStatusItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        date = new AutoResizeTextView(context);
        // Full width with right gravity, so the text ends at the right edge whatever its length.
        date.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        date.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        date.setTextColor(context.getResources().getColor(R.color.echbuy_normal_orange));
        date.setTypeface(null, Typeface.BOLD);
        addView(date);
    }

    public AutoResizeTextView getDate() {
        return date;
    }
}
