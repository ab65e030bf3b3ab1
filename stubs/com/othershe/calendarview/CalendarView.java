// Stand-in for the shehuan CalendarView library's CalendarView (early 1.x API), which no registry
// serves: a small month grid written from the app's CustomCalendarView, not from the library's source.
package com.othershe.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.othershe.calendarview.listener.OnMonthItemClickListener;
import com.othershe.calendarview.listener.OnPagerChangeListener;

import java.util.Calendar;

/**
 * One month at a time: a weekday header (Sunday first) and six week rows of day numbers. Today's
 * number is blue, the chosen day sits in a blue circle. A horizontal swipe shows the next (left) or
 * previous (right) month; a tap on a day chooses it. Reads no XML attributes.
 * Months are 1-12 throughout.
 */
public class CalendarView extends View {
    private static final String[] WEEK_LABELS = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int ROWS = 6;
    private static final int HEADER_DP = 32;
    private static final int CELL_DP = 40;
    private static final int SWIPE_DP = 48;
    private static final int COLOR_DAY = 0xFF333333;
    private static final int COLOR_WEEK = 0xFF999999;
    private static final int COLOR_CHOOSE = 0xFF3F8EF7;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint choosePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;

    private int shownYear;
    private int shownMonth;
    /**
     * {year, month, day} of the chosen day, or null.
     */
    private int[] chosen;
    private float downX;
    private float downY;
    private OnMonthItemClickListener itemClickListener;
    private OnPagerChangeListener pagerChangeListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics()));
        choosePaint.setColor(COLOR_CHOOSE);
    }

    /**
     * Shows the current month with no day chosen.
     */
    public void init() {
        int[] today = todayYmd();
        shownYear = today[0];
        shownMonth = today[1];
        invalidate();
    }

    public void setOnItemClickListener(OnMonthItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnPagerChangeListener(OnPagerChangeListener listener) {
        this.pagerChangeListener = listener;
    }

    /**
     * Shows the current month, chooses today and reports it to the item listener as if tapped, so
     * the owner's selection follows the mark.
     */
    public void today() {
        int[] today = todayYmd();
        choose(today[0], today[1], today[2]);
        if (itemClickListener != null) {
            itemClickListener.onMonthItemClick(this, new DateBean(today));
        }
    }

    /**
     * Shows that month and chooses that day, without telling the item listener.
     *
     * @param month 1-12
     */
    public void toSpecifyDate(int year, int month, int day) {
        choose(year, month, day);
    }

    private void choose(int year, int month, int day) {
        chosen = new int[]{year, month, day};
        showMonth(year, month);
        invalidate();
    }

    /**
     * Accepts month 0 and 13 for the neighbouring years; tells the pager listener when the shown
     * month changes.
     */
    private void showMonth(int year, int month) {
        if (month < 1) {
            year--;
            month = 12;
        } else if (month > 12) {
            year++;
            month = 1;
        }
        boolean changed = year != shownYear || month != shownMonth;
        shownYear = year;
        shownMonth = month;
        invalidate();
        if (changed && pagerChangeListener != null) {
            int day = chosen != null ? Math.min(chosen[2], daysInMonth(year, month)) : 1;
            pagerChangeListener.onPagerChanged(new int[]{year, month, day});
        }
    }

    private static int[] todayYmd() {
        Calendar c = Calendar.getInstance();
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    private static int daysInMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Column (0 = Sunday) of the month's first day.
     */
    private static int firstColumn(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (7 * CELL_DP * density) : MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) ((HEADER_DP + ROWS * CELL_DP) * density);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float headerHeight = HEADER_DP * density;
        float cellHeight = (getHeight() - headerHeight) / ROWS;
        float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2;

        textPaint.setColor(COLOR_WEEK);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_LABELS[i], cellWidth * (i + 0.5f), headerHeight / 2 + textOffset, textPaint);
        }

        int[] today = todayYmd();
        int first = firstColumn(shownYear, shownMonth);
        int days = daysInMonth(shownYear, shownMonth);
        for (int day = 1; day <= days; day++) {
            int pos = first + day - 1;
            float cx = cellWidth * (pos % 7 + 0.5f);
            float cy = headerHeight + cellHeight * (pos / 7 + 0.5f);
            if (isShownDay(chosen, day)) {
                canvas.drawCircle(cx, cy, Math.min(cellWidth, cellHeight) * 0.4f, choosePaint);
                textPaint.setColor(Color.WHITE);
            } else {
                textPaint.setColor(isShownDay(today, day) ? COLOR_CHOOSE : COLOR_DAY);
            }
            canvas.drawText(String.valueOf(day), cx, cy + textOffset, textPaint);
        }
    }

    private boolean isShownDay(int[] ymd, int day) {
        return ymd != null && ymd[0] == shownYear && ymd[1] == shownMonth && ymd[2] == day;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (Math.abs(dx) > SWIPE_DP * density && Math.abs(dx) > Math.abs(dy)) {
                    showMonth(shownYear, shownMonth + (dx < 0 ? 1 : -1));
                } else if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                    onTap(event.getX(), event.getY());
                }
                break;
        }
        return true;
    }

    private void onTap(float x, float y) {
        float headerHeight = HEADER_DP * density;
        if (y < headerHeight) {
            return;
        }
        int col = (int) (x / (getWidth() / 7f));
        int row = (int) ((y - headerHeight) / ((getHeight() - headerHeight) / ROWS));
        int day = row * 7 + col - firstColumn(shownYear, shownMonth) + 1;
        if (day < 1 || day > daysInMonth(shownYear, shownMonth)) {
            return;
        }
        chosen = new int[]{shownYear, shownMonth, day};
        invalidate();
        if (itemClickListener != null) {
            itemClickListener.onMonthItemClick(this, new DateBean(new int[]{shownYear, shownMonth, day}));
        }
    }
}
