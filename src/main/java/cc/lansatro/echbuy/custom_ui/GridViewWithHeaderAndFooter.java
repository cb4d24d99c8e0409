package cc.lansatro.echbuy.custom_ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's grid with header and footer rows spanning all columns; the work is done by the
 * grid-view-with-header-footer library's class of the same name.
 */
public class GridViewWithHeaderAndFooter extends in.srain.cube.views.GridViewWithHeaderAndFooter {

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
