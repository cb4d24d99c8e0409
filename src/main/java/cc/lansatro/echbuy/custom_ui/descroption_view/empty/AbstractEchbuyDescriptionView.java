/*
 * Adds a padded, multi-line TextView below the overview that EchbuyDescription places. Each
 * subclass fills that text through the abstract setDescriptionText hook, which the constructor
 * calls before it adds the view.
 */
package cc.lansatro.echbuy.custom_ui.descroption_view.empty;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.custom_ui.descroption_view.EchbuyDescription;

public abstract class AbstractEchbuyDescriptionView extends EchbuyDescription{

    private TextView textView;

    public AbstractEchbuyDescriptionView(Context context) {
        this(context, null);
    }

    public AbstractEchbuyDescriptionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractEchbuyDescriptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The dimension is read in pixels and truncated to an int, and the same padding is used on
        // all four sides.
        final int padding = (int)getResources().getDimension(R.dimen.list_padding);
        textView = new TextView(context);
        textView.setSingleLine(false);//設置指定重點會自動換行
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                       LinearLayout.LayoutParams.MATCH_PARENT));
        textView.setPadding(padding, padding, padding, padding);
        // Called from the constructor before subclass field initialisers have run, so
        // implementations should write only to the TextView passed in, not rely on their own
        // instance fields.
        setDescriptionText(textView);
        getContent().addView(textView);
    }

    /**
     * Receives the view that getTextView later returns.
     */
    public abstract void setDescriptionText(TextView textView);

    public TextView getTextView() {
        return textView;
    }
}
