// Stand-in for the wheel picker's array adapter (kankan.wheel.widget.adapters.ArrayWheelAdapter).
package kankan.wheel.widget.adapters;

import android.content.Context;

/** The items of a wheel, shown by their toString(). */
public class ArrayWheelAdapter<T> {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public CharSequence getItemText(int index) {
        T item = items[index];
        return item == null ? "" : item.toString();
    }
}
