/*
 * A start-and-end time picker. Two tabs share one time wheel, and each tab keeps its own hour and
 * minute in a two-slot array. Switching tabs saves what the wheel shows into the tab being left
 * and loads the other tab's time into the wheel. Both times start at the current hour and minute.
 */
package com.dalridor.xmalarm.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalridor.commonlibs.utils.DensityUtil;
import com.dalridor.commonlibs.utils.TimeUtils;
import com.dalridor.xmalarm.R;

/**
 * function：限制时间的时候
 * 限制时间的时候
 */

public class LimitTimeView extends LinearLayout implements TabLayout.OnTabSelectedListener {

    public static final int START_TYPE = 0;

    public static final int END_TYPE = 1;

    /**
     * Index 0 holds the hour and index 1 the minute; endTime uses the same layout.
     */
    private int startTime[];//开始时间

    private int endTime[];//结束时间

    private TabLayout tlTimeTitle;

    private TimeWheelView timeWheelView;

    public LimitTimeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        startTime = new int[2];
        startTime[0] = TimeUtils.getHour(true);
        startTime[1] = TimeUtils.getMinute();

        endTime = new int[2];
        endTime[0] = TimeUtils.getHour(true);
        endTime[1] = TimeUtils.getMinute();
        inflate(context, R.layout.view_limit_time, this);
        initView();
    }

    public LimitTimeView(Context context) {
        this(context, null);
    }

    /**
     * 设置选中的提醒时间
     *
     * @param hour
     * @param minute
     */
    public void setSelectedTime(int hour, int minute, int timeType) {
        // Any type other than START_TYPE or END_TYPE throws before any state changes.
        if (timeType != START_TYPE && timeType != END_TYPE) {
            throw new IllegalArgumentException("timeType is start type or end type");
        }
        if (timeType == START_TYPE) {
            startTime[0] = hour;
            startTime[1] = minute;
            // If this tab is not already selected, selecting it runs onTabSelected. That saves the
            // wheel into the other tab's array and loads this array, just set, into the wheel.
            tlTimeTitle.getTabAt(START_TYPE).select();
        } else {
            endTime[0] = hour;
            endTime[1] = minute;
            tlTimeTitle.getTabAt(END_TYPE).select();
        }
        // This call is also needed when the tab was already selected, because reselection does
        // nothing and the wheel would keep its old time.
        timeWheelView.setSelectedTime(hour, minute, false);
    }

    private void initView() {
        tlTimeTitle = (TabLayout) findViewById(R.id.tl_limit_time);
        timeWheelView = (TimeWheelView) findViewById(R.id.limit_time_wheel);

        // The listener is added before the tabs, so adding the first tab as selected already runs
        // onTabSelected for the start tab and loads startTime into the wheel.
        tlTimeTitle.addOnTabSelectedListener(this);

        tlTimeTitle.addTab(tlTimeTitle.newTab().setText(getContext().getString(R.string.start_time)), true);
        tlTimeTitle.addTab(tlTimeTitle.newTab().setText(getContext().getString(R.string.end_time)), false);

        // Child 0 of the TabLayout is the strip that holds the tab views, so dividers set on it
        // appear between the two tabs.
        LinearLayout linearLayout = (LinearLayout) tlTimeTitle.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_line));
        linearLayout.setDividerPadding(DensityUtil.dip2px(10));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        // The wheel still shows the other tab's time: keep it there, then load this tab's.
        if (position == END_TYPE) {
            startTime[0] = timeWheelView.selectedHour();
            startTime[1] = timeWheelView.selectedMinute();
            timeWheelView.setSelectedTime(endTime[0], endTime[1], true);
        } else {
            endTime[0] = timeWheelView.selectedHour();
            endTime[1] = timeWheelView.selectedMinute();
            timeWheelView.setSelectedTime(startTime[0], startTime[1], true);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Returns the array itself, not a copy. It is updated from the wheel only on a tab switch or
     * by setSelectedTime.
     */
    public int[] selectedStartTime() {
        return startTime;
    }

    public int[] selectedEndTime() {
        return endTime;
    }
}
