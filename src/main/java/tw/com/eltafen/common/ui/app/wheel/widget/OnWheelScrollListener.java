package tw.com.eltafen.common.ui.app.wheel.widget;

/**
 * Wheel scrolled listener interface.
 * <p>It is also has methods for notifying when user has started or finished
 * the wheel scrolling
 * 
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
