/*
 * Picker row of three spinner wheels that reads as every N days: a fixed every_cycle label, a
 * cyclic numeric wheel for N from 1 to 31, and a fixed day label. Only the numeric wheel carries
 * state. Its adapter index is zero based, so getSelectDay and setSelectDay convert between index
 * and day number.
 */
package com.dalridor.xmalarm.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.dalridor.xmalarm.R;

public class CycleWheelView extends LinearLayout {
    public static final int MAX_CYCLE_DAY = 31;
    public static final int MIN_CYCLE_DAY = 1;
    protected AbstractWheel dayWheel;

    public CycleWheelView(Context context) {
        this(context, null);
    }

    public CycleWheelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_time_wheel, this);
        initView(context);
    }
    //zero based

    public int getSelectDay() {
        // Adds one to turn the wheel index into a day number, so index 4 gives 5.
        return dayWheel.getCurrentItem() + 1;
    }

    public void setSelectDay(int selectDay) {
        // The bounds are inclusive: 1 and 31 are accepted, while 0 or 32 throw.
        if (selectDay < MIN_CYCLE_DAY || selectDay > MAX_CYCLE_DAY) {
            throw new IllegalArgumentException("selected day must <" + MAX_CYCLE_DAY + " and >"+MIN_CYCLE_DAY);
        }
        // The false argument moves the wheel without animation; day 5 becomes index 4.
        dayWheel.setCurrentItem(selectDay - 1, false);
    }

    private void initView(Context context) {
        String[] titles = new String[]{getContext().getString(R.string.every_cycle)};
        ArrayWheelAdapter<String> firstAdapter = new ArrayWheelAdapter<>(context, titles);
        firstAdapter.setItemResource(R.layout.wheel_text_view);
        firstAdapter.setItemTextResource(R.id.wheel_text_view);
        String[] hints = new String[]{getContext().getString(R.string.day)};
        ArrayWheelAdapter<String> hintAdapter = new ArrayWheelAdapter<>(context, hints);
        hintAdapter.setItemResource(R.layout.wheel_text_view);
        hintAdapter.setItemTextResource(R.id.wheel_text_view);
        AbstractWheel everyCycle = (AbstractWheel) findViewById(R.id.alert_type_title_label);
        everyCycle.setViewAdapter(firstAdapter);
        // Each label wheel shows a single non-cyclic item, so it acts as fixed text beside the
        // number.
        everyCycle.setVisibleItems(1);
        everyCycle.setCyclic(false);
        AbstractWheel hintDayCycle = (AbstractWheel) findViewById(R.id.mins);
        hintDayCycle.setViewAdapter(hintAdapter);
        hintDayCycle.setVisibleItems(1);
        hintDayCycle.setCyclic(false);
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(context, MIN_CYCLE_DAY, MAX_CYCLE_DAY);
        dayAdapter.setItemResource(R.layout.wheel_text_view);
        dayAdapter.setItemTextResource(R.id.wheel_text_view);
        // The numeric wheel uses the hour id of the shared view_time_wheel layout, and it is
        // cyclic, so scrolling past 31 wraps back to 1.
        dayWheel = (AbstractWheel) findViewById(R.id.hour);
        dayWheel.setViewAdapter(dayAdapter);
        dayWheel.setCyclic(true);
    }

}
