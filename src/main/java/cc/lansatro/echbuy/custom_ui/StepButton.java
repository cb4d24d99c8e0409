package cc.lansatro.echbuy.custom_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one child view and places it by gravity according to its StepButtonType.
 */
public class StepButton extends LinearLayout {
    private Map<StepButtonType, Notify> notifies = new HashMap<>();
    /**
     * Starts as NONE, centred by the constructor as changeToNone does here; setting NONE first
     * changes nothing because the type is equal.
     */
    private StepButtonType type = StepButtonType.NONE;

    public StepButton(Context context) {
        this(context, null);
    }

    public StepButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        initNotifies();
    }

    /**
     * set the StepButton type
     *
     * @param type the type should be {@link StepButtonType#NEXT}, {@link StepButtonType#PRE} or {@link StepButtonType#NONE}
     *             Asserted
     */
    public void setStepButtonType(StepButtonType type) {
        // With assertions off, null is stored and no gravity changes, because the map has no null
        // key.
        assert type != null;
        // Gravity is updated only when the type actually changes.
        if (!this.type.equals(type)) {
            this.type = type;
            notifyTypeChanged();
        }
    }

    /**
     * the existed view will be centered
     */
    protected void changeToNone() {
        setGravity(Gravity.CENTER);
    }

    /**
     * the existed view will be shown in the left side
     *
     * @see #changeToNone()
     */
    protected void changeToPre() {
        setGravity(Gravity.LEFT);
    }

    /**
     * the existed view will be shown in the right side
     *
     * @see #changeToNone()
     */
    protected void changeToNext() {
        setGravity(Gravity.RIGHT);
    }

    /**
     * use the map {@link #notifies} to store the specific function
     */
    private void initNotifies() {
        notifies.put(StepButtonType.NONE, new Notify() {

            @Override
            public void changed() {
                changeToNone();
            }
        });
        notifies.put(StepButtonType.PRE, new Notify() {

            @Override
            public void changed() {
                changeToPre();
            }
        });
        notifies.put(StepButtonType.NEXT, new Notify() {

            @Override
            public void changed() {
                changeToNext();
            }
        });
    }

    private void notifyTypeChanged() {
        if (notifies.containsKey(type)) {
            notifies.get(type).changed();
        }
    }

    /**
     * set a View to display in this.
     * any existed view is removed first.
     *
     * @param view the view showed be display in this.
     *             Asserted
     */
    public void setView(View view) {
        assert view != null;
        if (getChildCount() != 0) {
            removeAllViews();
        }
        addView(view);
    }

    public StepButtonType getStepButtonType() {
        return type;
    }

    public interface Notify {
        void changed();
    }

    public enum StepButtonType {/** PRE puts the view on the left side, NEXT on the right side, NONE centers it **/
        PRE, NEXT, NONE
    }
}
