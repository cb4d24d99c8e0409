package cc.lansatro.echbuy.custom_ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.viewpagerindicator.TitlePageIndicator;

import cc.lansatro.echbuy.R;

/**
 * The pagers' title strip in the app's colours, set here over any XML ones: gray titles, the selected
 * title and the footer line orange.
 */
public class CustomTitlePageIndicator extends TitlePageIndicator {

    public CustomTitlePageIndicator(Context context) {
        this(context, null);
    }

    public CustomTitlePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiTitlePageIndicatorStyle);
    }

    public CustomTitlePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = getResources();
        setTextColor(res.getColor(R.color.echbuy_deep_gray1));
        setSelectedColor(res.getColor(R.color.echbuy_normal_orange));
        setFooterColor(res.getColor(R.color.echbuy_normal_orange));
    }
}
