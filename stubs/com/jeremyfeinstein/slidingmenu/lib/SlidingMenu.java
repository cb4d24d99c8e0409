// Stand-in for SlidingMenu's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu: the menu views lie
// behind the content; showing a menu slides the content aside, leaving the behind offset of it
// visible, and a tap on that strip slides it back. Only TOUCHMODE_NONE is provided (no swipe).
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Opening a menu moves only the content, by translationX over a fixed 250 ms animation, while the
 * menu frames stay where they are laid out; the library can also scroll its behind view along with
 * the content, at the scale set with setBehindScrollScale.
 */
public class SlidingMenu extends ViewGroup {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;
    public static final int TOUCHMODE_NONE = 2;

    private static final int NONE = -1;
    private static final int DURATION = 250;

    private final FrameLayout menu;
    private final FrameLayout secondaryMenu;
    private final FrameLayout content;
    private int mode = LEFT;
    private int showing = NONE;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadow;
    private Drawable secondaryShadow;
    private float fadeDegree;

    public SlidingMenu(Context context) {
        super(context);
        menu = addFrame(context, INVISIBLE);
        secondaryMenu = addFrame(context, INVISIBLE);
        content = addFrame(context, VISIBLE);
    }

    private FrameLayout addFrame(Context context, int visibility) {
        FrameLayout frame = new FrameLayout(context);
        frame.setVisibility(visibility);
        addView(frame);
        return frame;
    }

    public void setContent(View view, ViewGroup.LayoutParams params) {
        content.removeAllViews();
        content.addView(view, params);
    }

    public void setMenu(View view) {
        replace(menu, view);
    }

    public void setSecondaryMenu(View view) {
        replace(secondaryMenu, view);
    }

    private void replace(FrameLayout frame, View view) {
        frame.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        frame.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Only TOUCHMODE_NONE is provided: the content never opens a menu by a swipe. */
    public void setTouchModeAbove(int touchMode) {
    }

    /** Px of the content left visible while a menu is shown. */
    public void setBehindOffset(int behindOffset) {
        this.behindOffset = behindOffset;
        content.setTranslationX(targetX());
        requestLayout();
    }

    public void setBehindOffsetRes(int resId) {
        setBehindOffset(getResources().getDimensionPixelSize(resId));
    }

    public void setShadowWidth(int shadowWidth) {
        this.shadowWidth = shadowWidth;
        invalidate();
    }

    public void setShadowWidthRes(int resId) {
        setShadowWidth(getResources().getDimensionPixelSize(resId));
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
        invalidate();
    }

    public void setSecondaryShadowDrawable(int resId) {
        secondaryShadow = getResources().getDrawable(resId);
        invalidate();
    }

    /** The menu fades in from 1 - fadeDegree alpha to full while it opens. */
    public void setFadeDegree(float fadeDegree) {
        // The library fades by drawing a black overlay over the behind view, darker the more it is
        // closed; this stub instead animates the menu view's own alpha.
        this.fadeDegree = fadeDegree;
    }

    public boolean isMenuShowing() {
        return showing != NONE;
    }

    public void showMenu() {
        // In RIGHT mode this opens the frame filled by setSecondaryMenu, whereas in the library
        // RIGHT mode puts the view given to setMenu on the right and uses the secondary menu only
        // with LEFT_RIGHT.
        slideTo(mode == RIGHT ? RIGHT : LEFT);
    }

    public void showContent() {
        slideTo(NONE);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    private int behindWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private float targetX() {
        return showing == LEFT ? behindWidth() : showing == RIGHT ? -behindWidth() : 0;
    }

    private void slideTo(int side) {
        if (side == showing) {
            return;
        }
        final FrameLayout shown = (side == NONE ? showing : side) == RIGHT ? secondaryMenu : menu;
        if (side != NONE) {
            (shown == menu ? secondaryMenu : menu).setVisibility(INVISIBLE);
            shown.setVisibility(VISIBLE);
            shown.setAlpha(1 - fadeDegree);
        }
        showing = side;
        shown.animate().alpha(side == NONE ? 1 - fadeDegree : 1).setDuration(DURATION);
        content.animate().translationX(targetX()).setDuration(DURATION)
                .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        invalidate();
                    }
                }).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (showing == NONE) {
                            menu.setVisibility(INVISIBLE);
                            secondaryMenu.setVisibility(INVISIBLE);
                        }
                        invalidate();
                    }
                });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int behind = MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY);
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        menu.measure(behind, exactHeight);
        secondaryMenu.measure(behind, exactHeight);
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        menu.layout(0, 0, behindWidth(), height);
        secondaryMenu.layout(width - behindWidth(), 0, width, height);
        content.layout(0, 0, width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        content.animate().cancel();
        content.setTranslationX(targetX());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int left = (int) (content.getLeft() + content.getTranslationX());
        Drawable drawable = left > 0 ? shadow : secondaryShadow;
        if (left != 0 && drawable != null && shadowWidth > 0) {
            int edge = left > 0 ? left - shadowWidth : left + getWidth();
            drawable.setBounds(edge, 0, edge + shadowWidth, getHeight());
            drawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isMenuShowing() && onContent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isMenuShowing()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && onContent(event)) {
            showContent();
        }
        return true;
    }

    private boolean onContent(MotionEvent event) {
        float left = content.getLeft() + content.getTranslationX();
        return event.getX() >= left && event.getX() < left + content.getWidth();
    }
}
