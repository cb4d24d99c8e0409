/*
 * Returning false from both touch methods means swipes never move a page, and the touches go back
 * to the parent views.
 */
package cc.lansatro.echbuy.custom_ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores swipes and arrow keys: only setCurrentItem changes the page.
 */
public class NonSwipeableViewPager extends ViewPager {

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        // Returning false leaves arrow and tab keys unhandled, so the keyboard cannot change the
        // page either.
        return false;
    }
}
