// Stand-in for the android-spinnerwheel library's AbstractWheel, which no registry serves: a small
// vertical wheel written from the app's callers (TimeWheelView, CycleWheelView, RemindTimeWheelView,
// WakeTimeWheelView, DateWheelView, CycleYearView), not from the library's source.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical stack of visibleItems rows from the adapter with the current item in the middle row;
 * the other rows are dimmed. A vertical drag by one row height moves the current item by one
 * (dragging down shows earlier items). Changes are instant; "animated" is accepted and ignored.
 * <p>
 * Rows keep their natural height. With wrap_content the wheel is as tall as its rows; with a fixed
 * height the stack is centred, so rows that do not fit are cut at the top and bottom edges. On a
 * non-cyclic wheel the rows before the first and after the last item stay empty; a cyclic wheel
 * wraps.
 */
public abstract class AbstractWheel extends LinearLayout {
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final float DIMMED_ALPHA = 0.4f;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean isCyclic;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private float lastTouchY;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Keeps the current index. If the new adapter is too short for it, the index moves to the last
     * item (and the listeners hear of it).
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        // rows made by the old adapter are not reused
        removeAllViews();
        int count = adapter.getItemsCount();
        if (currentItem >= count) {
            setCurrentItem(count - 1);
        } else {
            rebuildItems();
        }
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        rebuildItems();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * An index out of range wraps on a cyclic wheel and is ignored otherwise. When the index
     * changes, every changing listener is told (wheel, old, new) before this returns.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = viewAdapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            index = wrap(index, count);
        }
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        rebuildItems();
        // by position, so a listener added meanwhile does not break the loop
        for (int i = 0; i < changingListeners.size(); i++) {
            changingListeners.get(i).onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private static int wrap(int index, int count) {
        return ((index % count) + count) % count;
    }

    /**
     * Lays out rows current - visibleItems/2 ... again, reusing the present rows as convert views.
     */
    private void rebuildItems() {
        List<View> oldRows = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            oldRows.add(getChildAt(i));
        }
        removeAllViews();
        int count = viewAdapter.getItemsCount();
        int centreRow = visibleItems / 2;
        for (int row = 0; row < visibleItems; row++) {
            int index = currentItem - centreRow + row;
            boolean exists = isCyclic || (index >= 0 && index < count);
            if (isCyclic) {
                index = wrap(index, count);
            }
            View convertView = row < oldRows.size() ? oldRows.get(row) : null;
            // an empty row still gets a real item view, hidden, so all rows keep the same height
            View item = viewAdapter.getItem(exists ? index : 0, convertView, this);
            item.setVisibility(exists ? VISIBLE : INVISIBLE);
            item.setAlpha(row == centreRow ? 1f : DIMMED_ALPHA);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Measures the rows without a height limit, so a fixed height never squeezes them.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getMeasuredWidth(), resolveSize(getMeasuredHeight(), heightMeasureSpec));
    }

    /**
     * The rows never get touches; the wheel handles the drag itself.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int rowHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
                while (rowHeight > 0 && Math.abs(event.getY() - lastTouchY) >= rowHeight) {
                    // dragging down by one row brings the previous item to the middle
                    int step = event.getY() > lastTouchY ? -1 : 1;
                    lastTouchY -= step * rowHeight;
                    setCurrentItem(currentItem + step);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }
}
