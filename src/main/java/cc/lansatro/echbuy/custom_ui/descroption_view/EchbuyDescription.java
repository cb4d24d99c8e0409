/*
 * Extends the scrolling description container and puts a BasicOverview at the top of its content
 * column. The overview's background is sized to a quarter of the screen height, and recycle()
 * passes straight through to the overview's own recycle.
 */
package cc.lansatro.echbuy.custom_ui.descroption_view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import cc.lansatro.echbuy.custom_ui.BasicOverview;

public class EchbuyDescription extends AbstractDescription {

    private final BasicOverview basicOverview;

    /**
     * Field initialisers run after the super constructor and before the rest of this constructor
     * body, so the metrics are ready for the height calculation below.
     */
    private final DisplayMetrics metrics = getResources().getDisplayMetrics();

    public EchbuyDescription(Context context) {
        this(context, null);
    }

    public EchbuyDescription(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EchbuyDescription(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        basicOverview = new BasicOverview(context, attrs, defStyle);
        // Integer division of the screen height; for example, a 1920-pixel-high screen gives a
        // 480-pixel background.
        basicOverview.getOverViewBackground().setLayoutParams(new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, metrics.heightPixels / 4));
        getContent().addView(basicOverview);
    }

    public BasicOverview getOverview() {
        return basicOverview;
    }

    public void recycle() {
        basicOverview.recycle();
    }
}
