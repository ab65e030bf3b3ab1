// Stand-in for the android-spinnerwheel library's NumericWheelAdapter, which no registry serves:
// written from the app's callers only.
package antistatic.spinnerwheel.adapters;

import android.content.Context;

/**
 * Rows min..max; index 0 is min. Each row reads String.format(format, value), or the plain number
 * when no format is given.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    /**
     * @param format takes the value as its only argument, e.g. "%02d" or "%d年"
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        int value = minValue + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }
}
