/*
 * A work/rest choice with a time wheel for alarm cycles. Two radio buttons pick the status: work
 * shows the time wheel, while rest hides it and shows a rest panel. All checking goes through
 * check, which sets both buttons and then calls showWork to record the status and swap the views.
 * Time reads and writes are passed straight to the time wheel.
 */
package com.dalridor.xmalarm.view;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.db.dao.CycleAlarmInfo;

/**
 * function：选择时间的view
 * 选择时间的view
 */

public class SelectCycleAlarmView extends LinearLayout {

    private TimeWheelView timeWheelView;

    private RadioButton rbWork;

    private RadioButton rbRest;

    private View restView;

    /**
     * These are the buttons that check walks through to leave exactly one of them checked.
     */
    private int[] rbIds = new int[]{R.id.rb_select_work, R.id.rb_select_rest};

    private int selectStatus;//0：工作，1：休息

    public SelectCycleAlarmView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_cycle_alarm_select, this);
        initView();
    }

    public SelectCycleAlarmView(Context context) {
        this(context, null);
    }

    public void setSelectTime(long selectTime) {
        timeWheelView.setSelectedTime(selectTime, false);
    }

    public void setSelectStatus(int selectStatus) {
        this.selectStatus = selectStatus;
        // Any value other than STATUS_WORK is treated as rest.
        check(selectStatus == CycleAlarmInfo.STATUS_WORK ? R.id.rb_select_work : R.id.rb_select_rest);
    }

    /**
     * 选中
     *
     * @param id id
     */
    private void check(@IdRes int id) {
        // The matching button is checked and every other button is unchecked, so exactly one ends
        // up checked.
        for (int rbId : rbIds) {
            RadioButton radioButton = (RadioButton) findViewById(rbId);
            radioButton.setChecked(rbId == id);
        }

        // An id that matches neither button unchecks both but leaves the status and views as they
        // were.
        if (id == R.id.rb_select_rest) {
            showWork(false);
        } else if (id == R.id.rb_select_work) {
            showWork(true);
        }
    }

    /**
     * 设置选中的时间点
     * @param hour 时
     * @param minute 分
     */
    public void setSelectedTime(int hour, int minute, boolean animated) {
        timeWheelView.setSelectedTime(hour, minute, animated);
    }

    private void initView() {
        timeWheelView = (TimeWheelView) findViewById(R.id.view_time_wheel_view);
        rbWork = (RadioButton) findViewById(R.id.rb_select_work);
        rbRest = (RadioButton) findViewById(R.id.rb_select_rest);
        restView = findViewById(R.id.ll_rest);

        addListener();
    }

    /**
     * 监听Change
     */
    private void addListener() {
        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a button becoming checked is handled. The unchecking that check causes on
                // the other button arrives with false and is ignored, so no loop forms.
                if (isChecked) {
                    check(buttonView.getId());
                }
            }
        };

        rbRest.setOnCheckedChangeListener(checkedChangeListener);
        rbWork.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * 是否显示工作
     * 否：显示休息
     * @param isShowWork
     */
    private void showWork(boolean isShowWork) {
        selectStatus = isShowWork ? CycleAlarmInfo.STATUS_WORK : CycleAlarmInfo.STATUS_REST;
        // INVISIBLE keeps the wheel's space in the layout, while the rest panel uses GONE and
        // takes no space when hidden.
        timeWheelView.setVisibility(isShowWork ? View.VISIBLE : View.INVISIBLE);
        restView.setVisibility(isShowWork ? View.GONE : View.VISIBLE);
    }

    /**
     * 获取现在的选中状态
     *
     * @return 工作/休息状态
     */
    public int getSelectStatus() {
        // The field is 0 until setSelectStatus or a button check sets it.
        return selectStatus;
    }

    public int selectedHour() {
        return timeWheelView.selectedHour();
    }

    public int selectedMinute() {
        return timeWheelView.selectedMinute();
    }
}
