/*
 * A horizontally scrolling row of StepItem cells. addStep appends a cell, refreshes which cells
 * show a next arrow, and splits the screen width evenly among all cells. selectStepItem moves the
 * selection to one cell and calls each StepChangedListener before and after the change.
 */
package tw.com.eltafen.common.ui.app.stepItem;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理步驟單位
 * 
 */
public class StepsManager extends HorizontalScrollView {
    private Activity activity = null;
    /**
     * Its children are only ever added through addStep; the StepItem casts in this class depend on
     * that.
     */
    public LinearLayout steps_layout = null;

    public StepsManager(Activity activity) {
        super(activity);
        this.activity = activity;
        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        steps_layout = new LinearLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        steps_layout.setLayoutParams(params);
        steps_layout.setOrientation(LinearLayout.HORIZONTAL);
        addView(steps_layout);
    }

    /**
     * 增加步驟單位
     * 
     * @param stepItem
     */
    public void addStep(StepItem stepItem) {
        steps_layout.addView(stepItem);
        int count = steps_layout.getChildCount();
        // All cells are recomputed on each add so only the last one lacks an arrow; adding a third
        // cell turns the second cell's arrow on.
        for (int i = 0; i < count; i++) {
            StepItem child = (StepItem) steps_layout.getChildAt(i);
            child.setHaveNext((i != steps_layout.getChildCount() - 1));
        }
        setShowTabItemCounts(count);
    }

    public void setShowTabItemCounts(int number) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int count = steps_layout.getChildCount();

        for (int i = 0; i < count; i++) {
            // Example: a 1080-pixel screen with 3 steps gives each cell 360 pixels. The number
            // must be nonzero, since int division by zero throws ArithmeticException.
            steps_layout.getChildAt(i).getLayoutParams().width = screenWidth
                    / number;
        }

    }

    /**
     * The last index passed to selectStepItem, reported to beforeChanged on the next call.
     */
    private int currIndex = 0;

    /**
     * 選取指定標簽
     * 
     * @param index
     */

    public void selectStepItem(int index) {
        // beforeChanged receives the previous index. The new index is stored before the range
        // check, so with 3 steps a call with 5 still fires beforeChanged and stores 5, but changes
        // no selection and skips onChanged.
        for (StepChangedListener listener : listeners) {
            if (listener != null) listener.beforeChanged(currIndex);
        }
        currIndex = index;
        if (index < 0 || index > steps_layout.getChildCount() - 1) return;
        StepItem item = getSelectStepItem();
        // The previous selection is found by scanning isSelect and cleared first, so only the new
        // cell stays selected.
        if (item != null) item.setSelect(false);
        ((StepItem) steps_layout.getChildAt(index)).setSelect(true);
        for (StepChangedListener listener : listeners) {
            if (listener != null) listener.onChanged(index);
        }
    }

    public StepItem getSelectStepItem() {
        int count = steps_layout.getChildCount();
        for (int i = 0; i < count; i++) {
            StepItem item = (StepItem) steps_layout.getChildAt(i);
            if (item.isSelect()) return item;
        }
        return null;
    }

    public List<StepChangedListener> listeners = new ArrayList<StepChangedListener>();

    public void addListener(StepChangedListener listener) {
        // Duplicates by equals are skipped, so each listener is called once per event.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(StepChangedListener listener) {
        if (listeners.contains(listener)) listeners.remove(listener);
    }

    public interface StepChangedListener {
        void beforeChanged(int index);

        void onChanged(int toIndex);
    }

}
