// Stand-in for the android-spinnerwheel library's WheelVerticalView, which no registry serves:
// the concrete vertical wheel that layouts name; all behaviour lives in AbstractWheel.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Layout element: {@code <antistatic.spinnerwheel.WheelVerticalView .../>}. Reads no XML attributes;
 * callers set adapter, cyclic and visible items from code.
 */
public class WheelVerticalView extends AbstractWheel {

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
