// Stand-in for the android-spinnerwheel library's ArrayWheelAdapter, which no registry serves:
// written from the app's callers only.
package antistatic.spinnerwheel.adapters;

import android.content.Context;

/**
 * One row per array element, showing its toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        T item = items[index];
        return item instanceof CharSequence ? (CharSequence) item : item.toString();
    }
}
