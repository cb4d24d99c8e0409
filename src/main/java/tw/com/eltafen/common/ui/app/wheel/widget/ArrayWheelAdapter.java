package tw.com.eltafen.common.ui.app.wheel.widget;

/**
 * Wheel adapter over an array: item i is items[i].toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
    private final T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public String getItem(int index) {
        return index >= 0 && index < items.length && items[index] != null ? items[index].toString() : null;
    }

    /**
     * -1: the wheel takes the width of its widest item.
     */
    @Override
    public int getMaximumLength() {
        return -1;
    }
}
