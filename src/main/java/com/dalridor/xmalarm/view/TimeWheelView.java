/*
 * Shows an hour wheel for 0–23, a cyclic minute wheel for 0–59 with a unit label, and a two-item
 * wheel whose entries come from a string array. It keeps the two-item wheel in step with the hour:
 * index 0 for hours 0–11 and index 1 for 12–23. The constructor inflates the layout and then wires
 * adapters and listeners, so the wheels are ready once construction returns. Callers set a time
 * from millis or from hour and minute, and read it back through selectedHour and selectedMinute.
 */
package com.dalridor.xmalarm.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.dalridor.commonlibs.utils.TimeUtils;
import com.dalridor.xmalarm.R;

public class TimeWheelView extends LinearLayout {
    public static final int HOUR_MIN_VALUE = 0;
    public static final int HOUR_MAX_VALUE = 23;
    public static final int MINUTE_MIN_VALUE = 0;
    public static final int MINUTE_MAX_VALUE = 59;


    protected AbstractWheel hourWheel;
    protected AbstractWheel minutesWheel;
    protected AbstractWheel titleWheel;

    public TimeWheelView(Context context) {
        this(context, null);
    }

    public TimeWheelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflation must come first, because initView finds the wheels by id among the inflated
        // children and they do not exist before it.
        inflate(context, R.layout.view_time_wheel, this);
        initView(context);

    }

    public void setTitleWheelVisible(int visible) {
        titleWheel.setVisibility(visible);
    }

    public void setSelectedTime(long time, boolean isAnim) {
        int hour = TimeUtils.getHour(time, true);
        int minute = TimeUtils.getMinutes(time);
        setSelectedTime(hour, minute, isAnim);
    }

    /**
     * Both numeric adapters start at 0, so each index equals its value. For 14:05, items 14 and 5
     * are selected, and the two-item wheel goes to 1 because 14 is above 11.
     */
    public void setSelectedTime(int hour, int minute, boolean isAnim) {
        hourWheel.setCurrentItem(hour, isAnim);
        minutesWheel.setCurrentItem(minute, isAnim);
        titleWheel.setCurrentItem(hour > 11 ? 1 : 0, isAnim);
    }

    private void initView(Context context) {
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context, HOUR_MIN_VALUE, HOUR_MAX_VALUE);
        NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(context, MINUTE_MIN_VALUE, MINUTE_MAX_VALUE,
                getResources().getString(R.string.minute_label));
        hourAdapter.setItemResource(R.layout.wheel_text_view);
        hourAdapter.setItemTextResource(R.id.wheel_text_view);
        minuteAdapter.setItemResource(R.layout.wheel_text_view);
        minuteAdapter.setItemTextResource(R.id.wheel_text_view);

        hourWheel = (AbstractWheel) findViewById(R.id.hour);
        hourWheel.setViewAdapter(hourAdapter);
        hourWheel.setCyclic(false);

        minutesWheel = (AbstractWheel) findViewById(R.id.mins);
        minutesWheel.setViewAdapter(minuteAdapter);
        // Only the minute wheel wraps, so scrolling past 59 continues at 0, while the hour wheel
        // stops at 0 and at 23.
        minutesWheel.setCyclic(true);

        String[] titles = getResources().getStringArray(R.array.morning_noon);
        ArrayWheelAdapter<String> titleAdapter = new ArrayWheelAdapter<>(context, titles);
        titleAdapter.setItemResource(R.layout.wheel_text_view);
        titleAdapter.setItemTextResource(R.id.wheel_text_view);

        titleWheel = (AbstractWheel) findViewById(R.id.alert_type_title_label);
        titleWheel.setViewAdapter(titleAdapter);
        titleWheel.setCyclic(false);

        addListener();
    }

    private void addListener() {
        // The two listeners feed each other without looping. The hour listener only sets the
        // matching index, and the other listener then finds the hour already on the matching side
        // and leaves it alone. Moving from 11 to 12 sets index 1, and since 12 is not below 12 the
        // hour stays.
        hourWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                if (newValue > 11) {
                    titleWheel.setCurrentItem(1, true);
                } else {
                    titleWheel.setCurrentItem(0, true);
                }
            }
        });

        titleWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // Switching side while the hour is on the other side jumps the hour to 6 for index
                // 0, or to 12 for index 1. The hour listener then sets the same index again.
                if (newValue == 0) {
                    if (hourWheel.getCurrentItem() > 11) {
                        hourWheel.setCurrentItem(6, true);
                    }
                } else {
                    if (hourWheel.getCurrentItem() < 12) {
                        hourWheel.setCurrentItem(12, true);
                    }
                }
            }
        });
    }

    /**
     * Index and hour coincide because the adapter starts at 0.
     */
    public int selectedHour() {
        return hourWheel.getCurrentItem();
    }

    public int selectedMinute() {
        return minutesWheel.getCurrentItem();
    }
}
