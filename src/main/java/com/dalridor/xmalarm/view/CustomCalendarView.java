/*
 * Wraps a third-party CalendarView with a header that shows the viewed year and month and a button
 * that shows the selected day. Tapping a day stores its solar [year, month, day] as the selection,
 * while paging only updates the header. setSelectedYmd is the entry point from outside: it updates
 * both labels and scrolls the calendar to the given day.
 */
package com.dalridor.xmalarm.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.othershe.calendarview.CalendarView;
import com.othershe.calendarview.DateBean;
import com.othershe.calendarview.listener.OnMonthItemClickListener;
import com.othershe.calendarview.listener.OnPagerChangeListener;
import com.dalridor.xmalarm.R;

/**
 * 日历控件
 */
public class CustomCalendarView extends LinearLayout {
    private TextView tvSelectDate;
    private TextView tvSelectDay;
    private CalendarView calendarView;
    /**
     * Holds {0, 0, 0} until a day is tapped or setSelectedYmd is called; getSelectedYmd returns
     * this array itself, not a copy.
     */
    private int[] selectedYmd = new int[3];

    public CustomCalendarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_calender, this);
        initView();
    }


    public CustomCalendarView(Context context) {
        this(context, null);

    }

    private void initView() {
        tvSelectDate = (TextView) findViewById(R.id.tv_select_date);
        tvSelectDay = (TextView) findViewById(R.id.tv_select_day);
        calendarView = (CalendarView) findViewById(R.id.other_calendar_view);
        calendarView.init();
        addListener();
    }

    private void addListener() {
        calendarView.setOnItemClickListener(new OnMonthItemClickListener() {
            @Override
            public void onMonthItemClick(View view, DateBean dateBean) {
                int[] ymd = dateBean.getSolar();
                // Arrays shorter than three entries are ignored, which leaves the previous
                // selection and header unchanged.
                if (ymd != null && ymd.length >= 3) {
                    selectedYmd = ymd;
                    tvSelectDate.setText(ymd[0] + "." + ymd[1]);
                }
            }
        });
        calendarView.setOnPagerChangeListener(new OnPagerChangeListener() {
            @Override
            public void onPagerChanged(int[] date) {
                if (date != null && date.length >= 3) {
                    // Only the header changes here; selectedYmd still holds the last tapped or set
                    // day.
                    tvSelectDate.setText(date[0] + "." + date[1]);
                }
            }
        });
        tvSelectDay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps the calendar to today; this handler does not write selectedYmd or the day
                // label.
                calendarView.today();
            }
        });
    }

    public void setSelectedYmd(int[] selectedYmd) {
        // A null array throws NullPointerException here, before the length check. For [y, m, d]
        // the header becomes "y.m" and the button shows d.
        if (selectedYmd.length < 3) {
            throw new IllegalArgumentException("select ymd length >= 3");
        }
        this.selectedYmd = selectedYmd;
        tvSelectDate.setText(selectedYmd[0] + "." + selectedYmd[1]);
        tvSelectDay.setText(String.valueOf(selectedYmd[2]));
        calendarView.toSpecifyDate(selectedYmd[0], selectedYmd[1], selectedYmd[2]);
    }

    public int[] getSelectedYmd() {
        return selectedYmd;
    }
}
