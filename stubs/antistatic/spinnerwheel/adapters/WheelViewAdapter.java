// Stand-in for the android-spinnerwheel library's adapter interface, which no registry serves:
// only what AbstractWheel needs to show items.
package antistatic.spinnerwheel.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the wheel's rows.
 */
public interface WheelViewAdapter {
    int getItemsCount();

    /**
     * @param convertView an earlier row of this wheel to reuse, or null
     */
    View getItem(int index, View convertView, ViewGroup parent);
}
