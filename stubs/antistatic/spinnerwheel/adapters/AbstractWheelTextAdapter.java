// Stand-in for the android-spinnerwheel library's AbstractWheelTextAdapter (the project's modified copy,
// which adds setItemPadding), which no registry serves: written from the app's callers only.
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Rows that show one text each. Without setItemResource a row is a plain centred TextView, and
 * only such default rows take the text colour, typeface, size and padding setters. With
 * setItemResource the row is inflated from that layout and its text goes into the TextView with
 * the setItemTextResource id (or into the root when it is a TextView).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    protected Context context;

    private int itemResourceId;
    private int itemTextResourceId;
    private int textColor = 0xFF333333;
    private Typeface textTypeface;
    private int textSize = 24;
    private int itemPadding;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * Text of the row at index (0-based).
     */
    protected abstract CharSequence getItemText(int index);

    public void setItemResource(int layoutId) {
        this.itemResourceId = layoutId;
    }

    public void setItemTextResource(int textViewId) {
        this.itemTextResourceId = textViewId;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTextTypeface(Typeface typeface) {
        this.textTypeface = typeface;
    }

    /**
     * @param size in sp
     */
    public void setTextSize(int size) {
        this.textSize = size;
    }

    /**
     * @param px padding above and below the text of each default row
     */
    public void setItemPadding(int px) {
        this.itemPadding = px;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            if (itemResourceId != 0) {
                view = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
            } else {
                view = createDefaultTextView();
            }
        }
        TextView textView;
        if (itemTextResourceId != 0) {
            textView = (TextView) view.findViewById(itemTextResourceId);
        } else {
            textView = (TextView) view;
        }
        textView.setText(getItemText(index));
        return view;
    }

    private TextView createDefaultTextView() {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        if (textTypeface != null) {
            textView.setTypeface(textTypeface);
        }
        textView.setPadding(0, itemPadding, 0, itemPadding);
        textView.setSingleLine();
        return textView;
    }
}
