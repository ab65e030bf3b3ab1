// Stand-in for the shehuan CalendarView library's OnMonthItemClickListener (1.x two-argument form),
// which no registry serves.
package com.othershe.calendarview.listener;

import android.view.View;

import com.othershe.calendarview.DateBean;

/**
 * Told of the day the user taps, and of today after CalendarView.today().
 */
public interface OnMonthItemClickListener {
    void onMonthItemClick(View view, DateBean date);
}
