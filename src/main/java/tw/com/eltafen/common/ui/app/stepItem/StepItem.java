/*
 * A single step cell: a horizontal row holding a content frame and a right arrow, above a 5-pixel
 * underline. setIndicator places the caller's view in the frame and dims it. setSelect colors the
 * underline and animates the indicator to full or half opacity, and setHaveNext shows or hides the
 * arrow. setIndicator has to run before setSelect, since setSelect animates indicatorView.
 */
package tw.com.eltafen.common.ui.app.stepItem;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import tw.com.eltafen.common.ui.app.R;

/**
 * 單一步驟單位
 * 
 * 
 */
public class StepItem extends LinearLayout {

    private View indicatorView;
    /**
     * Read from R.dimen.tab_height; it sets the height of the row, the frame and the indicator,
     * and the arrow gets a third of it.
     */
    private int defluat_height = 0;
    private boolean isSelect = false;
    private FrameLayout contentView = null;
    private ImageView im_next = null;
    private FrameLayout line = null;
    private boolean haveNext = false;
    /**
     * The underline color while selected; it is fixed to black and has no setter.
     */
    private int color = getResources().getColor(android.R.color.black);

    public StepItem(Context context) {
        super(context);
        defluat_height = (int) getResources().getDimension(R.dimen.tab_height);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        this.setOrientation(VERTICAL);

        contentView = new FrameLayout(getContext());
        // A weight of 1.0 lets the content frame take the width left over after the arrow.
        contentView
                .setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                        defluat_height, 1.0f));
        contentView.setForegroundGravity(Gravity.CENTER);

        im_next = new ImageView(getContext());
        im_next.setImageResource(R.drawable.ic_back_btn_right);
        im_next.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                defluat_height / 3));
        im_next.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // INVISIBLE keeps the arrow's space, so cells with and without a next step lay out the
        // same.
        im_next.setVisibility(View.INVISIBLE);

        LinearLayout ll_next = new LinearLayout(getContext());
        ll_next.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                defluat_height));
        ll_next.setOrientation(HORIZONTAL);
        ll_next.addView(contentView);
        ll_next.addView(im_next);
        ll_next.setGravity(Gravity.CENTER);

        line = new FrameLayout(getContext());
        // A 5-pixel strip that stays transparent until the cell is selected.
        line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 5));
        line.setBackgroundColor(getResources().getColor(
                android.R.color.transparent));

        addView(ll_next);
        addView(line);
    }

    /**
     * Indicator for 是否被選定，可自行置換
     * 
     * @param v
     */
    public void setIndicator(View v) {
        this.indicatorView = v;
        v.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, defluat_height,
                Gravity.CENTER));
        setDeflaut(indicatorView);
        contentView.addView(v);
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
        if (isSelect) {
            line.setBackgroundColor(color);
            setViewSelected(indicatorView);
        } else {
            line.setBackgroundColor(getResources().getColor(
                    android.R.color.transparent));
            setViewUnSelected(indicatorView);
        }

    }

    /**
     * A zero-length animation with fillAfter holds the view at half opacity from the start,
     * matching the end state of setViewUnSelected.
     */
    private void setDeflaut(View v) {
        AlphaAnimation animation = new AlphaAnimation(0.5f, 0.5f);
        animation.setDuration(0);
        animation.setFillAfter(true);
        v.startAnimation(animation);
    }

    /**
     * 變成已被選定的動態效果
     * 
     * @param v
     */
    public void setViewSelected(View v) {
        // Fades from 0.5 to 1 over 300 ms; fillAfter keeps full opacity after it ends.
        AlphaAnimation animation = new AlphaAnimation(0.5f, 1f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        v.startAnimation(animation);
    }

    /**
     * 變成沒被選定的動態效果
     * 
     * @param v
     */
    public void setViewUnSelected(View v) {
        AlphaAnimation animation = new AlphaAnimation(1f, 0.5f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        v.startAnimation(animation);
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * 設定後面是否還有下一個步驟
     * 
     * @param haveNext
     */
    public void setHaveNext(boolean haveNext) {
        this.haveNext = haveNext;
        if (!haveNext) {
            im_next.setVisibility(View.INVISIBLE);
        } else {
            im_next.setVisibility(View.VISIBLE);
        }
    }

    public boolean isHaveNext() {
        return haveNext;
    }
}
