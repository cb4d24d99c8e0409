package cc.lansatro.echbuy.activities;

import android.view.View;

import tw.com.eltafen.common.ui.app.wheel.widget.ArrayWheelAdapter;
import tw.com.eltafen.common.ui.app.wheel.widget.OnWheelChangedListener;
import tw.com.eltafen.common.ui.app.wheel.widget.WheelView;

/**
 * A picker whose choices (getDefaultData) are on a wheel that starts at getLastPosition;
 * getCurPosition is the position the wheel shows now.
 */
public abstract class AbstractChooseWheelActivity extends AbstractChooseActivity implements OnWheelChangedListener {
    private WheelView wheel;

    @Override
    protected View createContentView() {
        wheel = new WheelView(this);
        refreshData();
        wheel.addChangingListener(this);
        return wheel;
    }

    /** Puts getDefaultData on the wheel again and turns it to getLastPosition. */
    protected void refreshData() {
        wheel.setAdapter(new ArrayWheelAdapter<String>(getDefaultData()));
        wheel.setCurrentItem(getLastPosition());
    }

    protected int getCurPosition() {
        return wheel.getCurrentItem();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
    }

    protected abstract String[] getDefaultData();

    protected abstract int getLastPosition();
}
