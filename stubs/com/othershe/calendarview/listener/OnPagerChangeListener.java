// Stand-in for the shehuan CalendarView library's OnPagerChangeListener, which no registry serves.
package com.othershe.calendarview.listener;

/**
 * Told each time the calendar shows another month.
 */
public interface OnPagerChangeListener {
    /**
     * @param date {year, month (1-12), chosen day (clamped to the month's length, 1 if none)}
     */
    void onPagerChanged(int[] date);
}
