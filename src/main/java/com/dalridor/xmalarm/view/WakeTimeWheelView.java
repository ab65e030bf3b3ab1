/*
 * Picks an offset from now with an hour wheel for 0–23 and a cyclic minute wheel for 1–59. A text
 * view shows the clock time the offset lands on, worded as today or tomorrow. Every wheel change
 * and every setSelectedTime recomputes that text from the current clock. Minute wheel indices are
 * one below their values: selectedMinute adds 1 back, while setSelectedTime with ints takes the
 * index as it is.
 */
package com.dalridor.xmalarm.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.dalridor.commonlibs.utils.TimeUtils;
import com.dalridor.xmalarm.R;

import java.util.Calendar;

/**
 * 当前时间往后{} 闹钟响起
 */

public class WakeTimeWheelView extends LinearLayout {
    public static final int HOUR_MIN_VALUE = 0;
    public static final int HOUR_MAX_VALUE = 23;
    public static final int MINUTE_MIN_VALUE = 1;
    public static final int MINUTE_MAX_VALUE = 59;

    protected AbstractWheel hourWheel;
    protected AbstractWheel minutesWheel;
    private TextView tvLaterTime;

    public WakeTimeWheelView(Context context) {
        this(context, null);
    }

    public WakeTimeWheelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.view_wake_time_wheel, this);
        initView(context);

        // Index 0 on both wheels means 0 hours and 1 minute, so the label starts at one minute
        // from now.
        setSelectedTime(0, 0, false);
    }

    public void setSelectedTime(long time, boolean isAnim) {
        int hour = TimeUtils.getHour(time, true);
        int minute = TimeUtils.getMinutes(time);
        // the minute wheel starts at 1: index is minute - 1 (minute 0 shows the smallest, 1)
        setSelectedTime(hour, Math.max(minute - 1, 0), isAnim);
    }

    /**
     * Here minute is a wheel index, so 0 selects 1 minute and 58 selects 59.
     */
    public void setSelectedTime(int hour, int minute, boolean isAnim) {
        hourWheel.setCurrentItem(hour, isAnim);
        minutesWheel.setCurrentItem(minute, isAnim);

        // Called directly so the label is set at construction and after programmatic selection,
        // not only from the listeners.
        updateLaterTimeView();
    }

    private void initView(Context context) {
        tvLaterTime = (TextView) findViewById(R.id.tv_later_time);

        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context, HOUR_MIN_VALUE, HOUR_MAX_VALUE);
        NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(context, MINUTE_MIN_VALUE, MINUTE_MAX_VALUE,
                getResources().getString(R.string.minute_label));
        hourAdapter.setItemResource(R.layout.wake_wheel_text_hour_view);
        hourAdapter.setItemTextResource(R.id.wheel_text_view);
        minuteAdapter.setItemResource(R.layout.wake_wheel_text_minute_view);
        minuteAdapter.setItemTextResource(R.id.wheel_text_view);

        hourWheel = (AbstractWheel) findViewById(R.id.hour);
        hourWheel.setViewAdapter(hourAdapter);
        hourWheel.setCyclic(false);
        // Both wheels show three items at a time.
        hourWheel.setVisibleItems(3);

        minutesWheel = (AbstractWheel) findViewById(R.id.mins);
        minutesWheel.setViewAdapter(minuteAdapter);
        minutesWheel.setCyclic(true);
        minutesWheel.setVisibleItems(3);

        addListener();
    }

    private void addListener() {
        hourWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                updateLaterTimeView();
            }
        });

        minutesWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                updateLaterTimeView();
            }
        });
    }

    private void updateLaterTimeView() {
        // Each refresh reads the current time, so the label is relative to the moment of the last
        // change.
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DATE);

        // Calendar is lenient by default, so out-of-range fields carry over. At 22:50, an offset
        // of 1 h 20 min sets hour 23 and minute 70, which resolves to 00:10 on the next date.
        calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + selectedHour());
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + selectedMinute());

        String todayFormat = getContext().getString(R.string.later_today);

        // the offset is below 24 hours, so a different date means tomorrow
        if (calendar.get(Calendar.DATE) != day) {
            todayFormat = getContext().getString(R.string.later_tomorrow);
        }

        // The format string takes the resulting hour and minute as integers.
        tvLaterTime.setText(String.format(todayFormat,calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
    }

    public int selectedHour() {
        return hourWheel.getCurrentItem();
    }

    public int selectedMinute() {
        // Adds 1 to turn the index into minutes, so index 0 reports 1.
        return minutesWheel.getCurrentItem() + 1;
    }
}
