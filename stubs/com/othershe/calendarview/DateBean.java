// Stand-in for the shehuan CalendarView library's DateBean, which no registry serves: only what the
// app's CustomCalendarView reads.
package com.othershe.calendarview;

/**
 * A day of the calendar.
 */
public class DateBean {
    private final int[] solar;

    DateBean(int[] solar) {
        this.solar = solar;
    }

    /**
     * @return {year, month (1-12), day}
     */
    public int[] getSolar() {
        return solar;
    }
}
