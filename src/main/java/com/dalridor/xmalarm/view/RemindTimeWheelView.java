/*
 * A reminder time picker with four wheels: hour in 24-hour form, minute, an AM/PM wheel and an
 * optional yesterday/today wheel. The hour and AM/PM wheels keep each other in step through their
 * listeners. Hour, minute and day changes reach an outside listener through notifyTime. Callers
 * set the time with setSelectedTime and read it back with selectedHour, selectedMinute and
 * isToday.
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

/**
 * function：提醒时间选择滚轮模式
 * 提醒时间选择滚轮模式
 */

public class RemindTimeWheelView extends LinearLayout {

    public static final int HOUR_MIN_VALUE = 0;
    public static final int HOUR_MAX_VALUE = 23;
    public static final int MINUTE_MIN_VALUE = 0;
    public static final int MINUTE_MAX_VALUE = 59;

    /**
     * When this is false the day wheel is hidden and isToday always reports true.
     */
    private boolean isShowFirstDay = true;

    protected AbstractWheel hourWheel;
    protected AbstractWheel minutesWheel;
    protected AbstractWheel titleWheel;
    protected AbstractWheel dateWheel;

    //这是一个状态改变Listener
    private OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            notifyTime();
        }
    };

    private OnRemindTimeChangeListener timeChangeListener;

    public RemindTimeWheelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_remind_time_wheel, this);
        initView(context);
    }

    public RemindTimeWheelView(Context context) {
        this(context, null);
    }

    public void setTimeChangeListener(OnRemindTimeChangeListener timeChangeListener) {
        this.timeChangeListener = timeChangeListener;
    }

    public void setShowFirstDay(boolean showFirstDay) {
        this.isShowFirstDay = showFirstDay;
        // Only the visibility changes; the day wheel keeps its current item.
        dateWheel.setVisibility(isShowFirstDay ? VISIBLE : GONE);
    }

    /**
     * 设置默认选中的时间
     *
     * @param selectTime 提醒时间
     * @param isToday    是否是今天
     */
    public void setSelectedTime(boolean isToday, long selectTime, boolean animated) {
        // The time is split into hour and minute with TimeUtils, then handed to the int overload.
        int hour = TimeUtils.getHour(selectTime, true);
        int minute = TimeUtils.getMinutes(selectTime);
        setSelectedTime(isToday, hour, minute, animated);
    }

    public void setSelectedTime(boolean isToday, int hour, int minute, boolean animated) {
        // The item index equals the value, since both wheels start at 0. Moving the hour also runs
        // the hour listener, which sets the AM/PM wheel.
        hourWheel.setCurrentItem(hour, animated);
        minutesWheel.setCurrentItem(minute, animated);
        // Hours 12 to 23 select PM (item 1), and hours 0 to 11 select AM (item 0).
        titleWheel.setCurrentItem(hour > 11 ? 1 : 0, animated);
        // Item 1 of the day wheel means today and item 0 the day before; this move is never
        // animated.
        dateWheel.setCurrentItem(isToday ? 1 : 0);
    }

    /**
     * 初始化view
     *
     * @param context
     */
    private void initView(Context context) {
        // Hours carry no label; minutes get the minute_label text.
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context, HOUR_MIN_VALUE, HOUR_MAX_VALUE);
        NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(context, MINUTE_MIN_VALUE, MINUTE_MAX_VALUE, getResources().getString(R.string.minute_label));

        hourAdapter.setItemResource(R.layout.wheel_text_view);
        hourAdapter.setItemTextResource(R.id.wheel_text_view);
        minuteAdapter.setItemResource(R.layout.wheel_text_view);
        minuteAdapter.setItemTextResource(R.id.wheel_text_view);

        hourWheel = (AbstractWheel) findViewById(R.id.hour);
        hourWheel.setViewAdapter(hourAdapter);
        // The wheel is not cyclic, so scrolling stops at 0 and 23 rather than wrapping past
        // midnight.
        hourWheel.setCyclic(false);

        minutesWheel = (AbstractWheel) findViewById(R.id.mins);
        minutesWheel.setViewAdapter(minuteAdapter);
        minutesWheel.setCyclic(true);

        // The listeners below take item 0 as AM and item 1 as PM.
        String[] morningNoon = getResources().getStringArray(R.array.morning_noon);
        ArrayWheelAdapter<String> titleAdapter = new ArrayWheelAdapter<>(context, morningNoon);
        titleAdapter.setItemResource(R.layout.wheel_text_view);
        titleAdapter.setItemTextResource(R.id.wheel_text_view);
        titleWheel = (AbstractWheel) findViewById(R.id.alert_type_title_label);
        titleWheel.setViewAdapter(titleAdapter);
        titleWheel.setCyclic(false);

        String[] yesterdayToday = getResources().getStringArray(R.array.yesterday_today);
        ArrayWheelAdapter<String> dateAdapter = new ArrayWheelAdapter<>(context, yesterdayToday);
        dateAdapter.setItemResource(R.layout.wheel_text_view);
        dateAdapter.setItemTextResource(R.id.wheel_text_view);
        dateWheel = (AbstractWheel) findViewById(R.id.alert_date_label);
        dateWheel.setViewAdapter(dateAdapter);
        dateWheel.setCyclic(false);

        // This applies the value of isShowFirstDay, which is still true at this point.
        dateWheel.setVisibility(isShowFirstDay ? VISIBLE : GONE);
        addListener();
    }

    /**
     * 滚轮改变监听
     */
    private void addListener() {
        hourWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // Example: moving the hour from 11 to 12 switches the wheel to PM, and moving from
                // 12 back to 11 switches it to AM.
                if (newValue > 11) {
                    // PM
                    titleWheel.setCurrentItem(1, true);
                } else {
                    // AM
                    titleWheel.setCurrentItem(0, true);
                }
                notifyTime();
            }
        });
        minutesWheel.addChangingListener(wheelChangedListener);
        dateWheel.addChangingListener(wheelChangedListener);
        titleWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // The hour moves only when it is in the wrong half of the day: from 15, choosing
                // AM jumps to 6, and from 9, choosing PM jumps to 12. The hour listener then calls
                // notifyTime, so this listener does not call it itself.
                if (newValue == 0) {
                    //AM
                    if (hourWheel.getCurrentItem() > 11) {
                        hourWheel.setCurrentItem(6, true);
                    }
                } else {
                    //PM
                    if (hourWheel.getCurrentItem() < 12) {
                        hourWheel.setCurrentItem(12, true);
                    }
                }
            }
        });
    }

    /**
     * 时间变化的时候需要通知外部调用
     */
    private void notifyTime() {
        // The listener is optional; with none set, changes go unreported.
        if (timeChangeListener != null) {
            timeChangeListener.onTimeChange();
        }
    }

    /**
     * 获取现在选中的小时，24小时制
     *
     * @return 小时
     */
    public int selectedHour() {
        return hourWheel.getCurrentItem();
    }

    /**
     * 获取现在选中的分钟
     *
     * @return 分钟
     */
    public int selectedMinute() {
        return minutesWheel.getCurrentItem();
    }

    /**
     * 是否今天
     *
     * @return 是否是今天
     */
    public boolean isToday() {
        // With the day wheel hidden the time counts as today; otherwise item 1 means today.
        return !isShowFirstDay || dateWheel.getCurrentItem() == 1;
    }

    public interface OnRemindTimeChangeListener {
        /**
         * 时间变化了，需要通知外部刷新界面
         */
        void onTimeChange();
    }
}
