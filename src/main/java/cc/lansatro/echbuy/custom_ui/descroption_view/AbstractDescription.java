/*
 * A vertical scroll container. The constructor creates one vertical LinearLayout and adds it as
 * the ScrollView's only child. Subclasses and callers then add their views to that layout through
 * getContent(), not to the ScrollView itself, since a ScrollView holds a single direct child.
 */
package cc.lansatro.echbuy.custom_ui.descroption_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class AbstractDescription extends ScrollView{
    /**
     * Created once in the constructor and never replaced, so every getContent() call returns the
     * same column.
     */
    private LinearLayout content; //The view will add to ScollView


    public AbstractDescription(Context context) {
        this(context, null);
    }
    
    public AbstractDescription(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public AbstractDescription(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        content = new LinearLayout(context);
        content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        content.setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        addView(content);
    }


    public LinearLayout getContent() {
        return content;
    }
    
}
