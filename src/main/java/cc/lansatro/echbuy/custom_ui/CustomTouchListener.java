package cc.lansatro.echbuy.custom_ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slides the control view (a tool bar drawn over the top of the lists) away while a list is dragged
 * up and back while it is dragged down. It never consumes the event, so the list still scrolls and
 * its items still get clicks.
 */
public class CustomTouchListener implements View.OnTouchListener {
    private final Context context;
    private View controlView;
    private int controlViewHeight = 0;
    private float lastY;
    private boolean tracking = false;

    public CustomTouchListener(Context context) {
        this.context = context;
    }

    public void setControlView(View controlView) {
        this.controlView = controlView;
    }

    public void setControlViewHeight(int controlViewHeight) {
        this.controlViewHeight = controlViewHeight;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (controlView == null)
            return false;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getRawY();
            tracking = true;
            break;
        case MotionEvent.ACTION_MOVE:
            // The list may take the gesture over from a row after the down event, so the first
            // move it sees starts the tracking.
            if (tracking) {
                float y = controlView.getTranslationY() + event.getRawY() - lastY;
                controlView.setTranslationY(Math.max(-controlViewHeight, Math.min(0, y)));
            }
            lastY = event.getRawY();
            tracking = true;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            tracking = false;
            // Ends fully shown or fully hidden, whichever is nearer.
            float y = controlView.getTranslationY() < -controlViewHeight / 2 ? -controlViewHeight : 0;
            controlView.animate().translationY(y).setDuration(
                    context.getResources().getInteger(android.R.integer.config_shortAnimTime));
            break;
        }
        return false;
    }
}
