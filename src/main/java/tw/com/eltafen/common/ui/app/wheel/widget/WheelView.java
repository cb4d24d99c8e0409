/*
 * Draws text rows from a WheelAdapter around currentItem, shifted down by offset pixels, and turns
 * touch into changes of those two fields. A drag reaches doScroll directly from the
 * GestureDetector. A fling starts the Scroller, and the animation Runnable feeds its per-frame
 * movement into doScroll until it ends. Then settle() runs a short scroll that brings offset back
 * to 0 and, once under a pixel, reports the end of the turn. doScroll keeps offset within half a
 * row of 0 by moving currentItem, so onDraw only needs rows near the current one.
 */
package tw.com.eltafen.common.ui.app.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: visibleItems rows with the current item in the middle frame.
 * Dragging turns it, a fling spins it, and once let go it settles on the nearest item. Changing
 * listeners hear every change of the current item, scrolling listeners the start and end of a turn.
 */
public class WheelView extends View {
    /**
     * Length, in milliseconds, of the scroll that brings the current item back into the frame.
     */
    private static final int SETTLE_DURATION = 200;
    private static final int TEXT_COLOR = 0xFF999999;
    private static final int CURRENT_TEXT_COLOR = 0xFF333333;
    private static final int FRAME_COLOR = 0xFFBBBBBB;

    /**
     * Null counts as zero items; getItemsCount, onMeasure and onDraw all check for it.
     */
    private WheelAdapter adapter;
    /**
     * Height of the wheel in rows; onMeasure multiplies it by itemHeight.
     */
    private int visibleItems = 5;
    private int currentItem = 0;
    /** How far, in pixels, the items are drawn below their resting places. */
    private float offset = 0;
    private boolean scrolling = false;
    /**
     * The Scroller's y at the previous frame; the animation passes only the change since then to
     * doScroll, so it is reset to 0 before each fling or settle, as both start at y 0.
     */
    private int lastScrollY;

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set once from the text size, so every row has the same height and offset/itemHeight gives a
     * count of rows.
     */
    private final int itemHeight;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * White fading to clear over the rows above and below the middle frame, so outer rows look
     * dimmer.
     */
    private final GradientDrawable topShadow = new GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xEEFFFFFF, 0x00FFFFFF });
    private final GradientDrawable bottomShadow = new GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 0xEEFFFFFF, 0x00FFFFFF });
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    /** Moves the wheel along the running fling or settling scroll, one frame at a time. */
    private final Runnable animation = new Runnable() {
        @Override
        public void run() {
            // Advances the Scroller to the present time; without it getCurrY would return the
            // previous position.
            scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            // doScroll may force the Scroller to finish when an end item is reached, and the check
            // below then settles at once.
            doScroll(y - lastScrollY);
            lastScrollY = y;
            if (scroller.isFinished()) {
                settle();
            } else {
                // One step per display frame until the scroll ends.
                postOnAnimation(this);
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        // Example: 20sp at density 2 is 40px text, so rows are 80px tall.
        itemHeight = (int) (paint.getTextSize() * 2);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling or settle so the finger takes over; returning true
                // lets the detector go on to report scrolls and flings.
                stopAnimation();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the previous y minus the current one, so it is negated: dragging
                // the finger down gives a positive delta and moves the items down.
                doScroll(-distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                lastScrollY = 0;
                // The fling starts at 0 with wide bounds, so the Scroller does not stop on a
                // bound; the ends of the item list are enforced in doScroll.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postOnAnimation(animation);
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        stopAnimation();
        offset = 0;
        // With a null adapter the count is 0, so currentItem goes back to 0.
        if (currentItem >= getItemsCount()) {
            currentItem = 0;
        }
        // The measured width depends on the items' texts.
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Shows item index in the middle at once; an index outside the items is ignored.
     */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return;
        }
        stopAnimation();
        offset = 0;
        // Reports the end of a turn if a drag or fling was running; listeners hear it before the
        // change below.
        finishScrolling();
        if (index != currentItem) {
            // Listeners are told only when the index really changes.
            changeItem(index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void changeItem(int index) {
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            // Listeners get the old and the new index, in the order they were added.
            listener.onChanged(this, old, index);
        }
    }

    /**
     * Moves the items by delta pixels (down when positive); the current item follows whichever
     * item is nearest the middle, and the first and last items go no further than the middle.
     */
    private void doScroll(float delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        offset += delta;
        // Each whole row of offset, rounded, moves the current item one place; positive offset
        // means earlier items. Example: itemHeight 80, currentItem 5, offset 0, delta 100: offset
        // 100, round(1.25) is 1, target 4.
        int target = currentItem - Math.round(offset / itemHeight);
        target = Math.max(0, Math.min(count - 1, target));
        // Continuing the example: offset 100 - 1 * 80 = 20, so item 4 is now current and drawn
        // 20px below the middle.
        offset -= (currentItem - target) * itemHeight;
        // Clamping to the first or last item leaves offset past the end; it is dropped and a fling
        // is stopped, so the wheel cannot turn beyond its ends.
        if ((target == 0 && offset > 0) || (target == count - 1 && offset < 0)) {
            offset = 0;
            scroller.forceFinished(true);
        }
        if (target != currentItem) {
            changeItem(target);
        }
        invalidate();
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    /** Scrolls the current item back into the middle frame. */
    private void settle() {
        // Under a pixel is treated as in place and ends the turn without another animation.
        if (Math.abs(offset) < 1) {
            offset = 0;
            finishScrolling();
            return;
        }
        lastScrollY = 0;
        // Scrolls by -offset, which the animation feeds back through doScroll; example: offset 20
        // scrolls -20px over 200ms, and when that ends the animation calls settle again, which
        // then finds offset under a pixel.
        scroller.startScroll(0, 0, 0, Math.round(-offset), SETTLE_DURATION);
        postOnAnimation(animation);
    }

    private void stopAnimation() {
        scroller.forceFinished(true);
        removeCallbacks(animation);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel takes no touches, so they can reach views behind it.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        int action = event.getActionMasked();
        // The detector returns true for a lift that ended in a fling, whose animation settles by
        // itself; any other lift or a cancel settles here.
        if (!gestureDetector.onTouchEvent(event)
                && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            settle();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int textWidth = 0;
        int maxLength = adapter == null ? -1 : adapter.getMaximumLength();
        if (maxLength > 0) {
            // A fixed length is measured as that many "0" characters; ArrayWheelAdapter returns
            // -1, so it takes the loop below.
            textWidth = (int) Math.ceil(maxLength * paint.measureText("0"));
        } else {
            for (int i = 0; i < getItemsCount(); i++) {
                String text = adapter.getItem(i);
                if (text != null) {
                    textWidth = Math.max(textWidth, (int) Math.ceil(paint.measureText(text)));
                }
            }
        }
        // One itemHeight is added as side margin around the widest text.
        int width = textWidth + itemHeight + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or smaller size from the parent win over the wanted one.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getBackground() == null) {
            canvas.drawColor(Color.WHITE);
        }
        float center = getHeight() / 2f;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative and descent positive, so this shift puts the middle of the glyphs on
        // the row's centre line.
        float baseline = -(metrics.ascent + metrics.descent) / 2;
        // One row beyond half the visible ones on each side, so a row sliding in while offset is
        // not 0 is already drawn; 5 visible rows draw 7.
        int reach = visibleItems / 2 + 1;
        for (int i = -reach; i <= reach; i++) {
            int index = currentItem + i;
            String text = index >= 0 && index < getItemsCount() ? adapter.getItem(index) : null;
            if (text != null) {
                paint.setColor(i == 0 ? CURRENT_TEXT_COLOR : TEXT_COLOR);
                canvas.drawText(text, getWidth() / 2f, center + i * itemHeight + offset + baseline, paint);
            }
        }
        float half = itemHeight / 2f;
        paint.setColor(FRAME_COLOR);
        canvas.drawLine(0, center - half, getWidth(), center - half, paint);
        canvas.drawLine(0, center + half, getWidth(), center + half, paint);
        // Each shadow reaches from its edge of the view to the frame line.
        int shadow = (int) (center - half);
        topShadow.setBounds(0, 0, getWidth(), shadow);
        topShadow.draw(canvas);
        bottomShadow.setBounds(0, getHeight() - shadow, getWidth(), getHeight());
        bottomShadow.draw(canvas);
    }
}
