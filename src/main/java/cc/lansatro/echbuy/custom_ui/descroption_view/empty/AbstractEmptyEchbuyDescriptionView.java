/*
 * Specialises the text description view for empty-state messages.
 */
package cc.lansatro.echbuy.custom_ui.descroption_view.empty;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Subclasses supply the message through setDescriptionText. Every constructor also centres the
 * text.
 */
public abstract class AbstractEmptyEchbuyDescriptionView extends AbstractEchbuyDescriptionView {

    public AbstractEmptyEchbuyDescriptionView(Context context) {
        this(context, null);
    }

    public AbstractEmptyEchbuyDescriptionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractEmptyEchbuyDescriptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Runs after the parent constructor has already called setDescriptionText and added the
        // TextView, so the centring applies to the filled view.
        getTextView().setGravity(Gravity.CENTER);
    }
}
