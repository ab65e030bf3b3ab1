/*
 * Edits an alarm of the custom type: initData loads it through the base class's loadData and fills
 * the name, ring, date, repeat and snooze rows and the time wheel. The date row opens a bottom
 * wheel dialog and the repeat row a checklist with a mutually exclusive once item; both write
 * straight into alarmInfo. Saving copies the wheel time into alarmInfo and accepts it only if the
 * date is not past and the computed trigger time is not before now, then runs the base save,
 * schedules the alarm and posts an AddAlarmAction on EventBus.
 */
package com.dalridor.xmalarm.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.dalridor.commonlibs.utils.TimeUtils;
import com.dalridor.commonlibs.utils.Utility;
import com.dalridor.commonlibs.views.CustomAlertDialog;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.alarm.AlarmTimeUtils;
import com.dalridor.xmalarm.alarm.AlarmUtils;
import com.dalridor.xmalarm.beans.UiCheckItem;
import com.dalridor.xmalarm.db.dao.AlarmInfo;
import com.dalridor.xmalarm.event.AddAlarmAction;
import com.dalridor.xmalarm.ui.adapter.ListSelectAdapter;
import com.dalridor.xmalarm.utils.ListDialogUtils;
import com.dalridor.xmalarm.utils.TypeUtils;
import com.dalridor.xmalarm.view.DateWheelView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Description : 自定义闹钟的编辑活动
 */

public class EditCustomAlarmActivity extends BaseEditAlarmActivity implements View.OnClickListener{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView only relabels rows, so it runs before initData fills their values.
        initView();
        initData();
    }

    private void initData() {
        // Set before loadData because the type selects which alarm is loaded and how the repeat
        // text is built.
        alarmType = AlarmInfo.ALARM_TYPE_CUSTOM;
        alarmInfo = loadData(alarmType);
        tvFirstName.setText(alarmInfo.getAlarmName());
        tvRingName.setText(alarmInfo.getRingName());
        tvSecondValue.setText(TimeUtils.getTime(TimeUtils.SDF_YMD_POINT,alarmInfo.getCustomAlarmDate()));
        tvThirdValue.setText(TypeUtils.alarmExplainStr(alarmType,alarmInfo.getWeeks(),0));
        tvSleepValue.setText(String.format(getString(R.string.sdf_minute),alarmInfo.getSleepTime()));

        // Shows the stored hour and minute; the wheel is read back only in saveAlarmInfo.
        timeWheelView.setSelectedTime(alarmInfo.getHour(),alarmInfo.getMinute(),false);
    }

    private void initView() {
        titleView.setTitle(getString(R.string.custom_alarm));
        tvSecondName.setText(getString(R.string.alarm_date));
        tvThirdName.setText(getString(R.string.repeat));
    }

    @Override
    protected boolean saveAlarmInfo() {
        // The wheel time is written into alarmInfo before the checks, so it stays there even when
        // saving is refused.
        alarmInfo.setHour(timeWheelView.selectedHour());
        alarmInfo.setMinute(timeWheelView.selectedMinute());
        // Both this date and the current time pass through the same SDF_YMD_OOO conversion, and
        // the date counts as past only when its value is strictly smaller.
        long customAlarmDate = alarmInfo.getCustomAlarmDate(); // 闹钟日期
        // 闹钟日期是否已经过去
        boolean isDatePass = TimeUtils.getTimeToSeconds(TimeUtils.SDF_YMD_OOO,customAlarmDate) <
                TimeUtils.getTimeToSeconds(TimeUtils.SDF_YMD_OOO,System.currentTimeMillis());
        // Both conditions are needed: a non-past date can still give a trigger time earlier than
        // now.
        if (!isDatePass && AlarmTimeUtils.calculateTimeInMillis(alarmInfo) >= System.currentTimeMillis()) {
            super.saveAlarmInfo();
            AlarmUtils.createOrUpdateAlarm(this, alarmInfo);
            EventBus.getDefault().post(new AddAlarmAction("com.dalridor.alarm.alarm.clock", AlarmInfo.ALARM_TYPE_CUSTOM));
            // Returns true only on the successful path; the toast path falls through to false.
            return true;
        } else { // 闹钟的时间没有设置成将来的某个时间
            Utility.showToast(getString(R.string.set_future_time));
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; this switch only adds the date and repeat
        // rows.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_alarm_second:
                showAlarmDataDialog();
                break;
            case R.id.ll_alarm_third:
                showWeekCycleDialog();
                break;
        }
    }

    /**
     * 显示选择循环星期的对话框
     */
    protected void showWeekCycleDialog() {
        final String[] items = getResources().getStringArray(R.array.ring_weeks);
        List<UiCheckItem> checkItems = new ArrayList<>();
        UiCheckItem onceItem = new UiCheckItem(getString(R.string.alarm_once));
        // The once item sits at index 0, so weekday entries occupy indexes 1 to items.length.
        onceItem.setMutex(true);
        checkItems.add(onceItem);
        for (String str : items) {
            checkItems.add(new UiCheckItem(String.format(getString(R.string.ring_flag_week),str)));
        }
        int[] selectedWeek = TypeUtils.splitDates(alarmInfo.getWeeks());
        if (selectedWeek != null) {
            for (int week : selectedWeek) {
                // A stored once value checks only the once item and stops the loop; other values
                // are used directly as list indexes, so a stored 3 checks checkItems[3], the third
                // weekday entry, and out-of-range values are ignored.
                if (week == AlarmInfo.ALARM_ONCE) {
                    onceItem.setChecked(true);
                    break;
                } else if (week >= 0 && week < checkItems.size()) {
                    // 获取对应的weeks
                    checkItems.get(week).setChecked(true);
                }
            }
        }
        final ListSelectAdapter adapter = new ListSelectAdapter(this,checkItems);
        final CustomAlertDialog listDialog = ListDialogUtils.showListDialog(this, getString(R.string.ring_cycle), adapter, null,null);
        listDialog.setOnRightListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<UiCheckItem> checkedItems = adapter.getSelectedBeans();
                // With nothing checked the toast shows and the dialog stays open because of
                // setHoldAfterClick; it is cancelled only after weeks are stored.
                if (checkedItems.isEmpty()){
                    Utility.showToast(getString(R.string.select_ring_cycle_error));
                }else {
                    String weeks = getWeeks(items, checkedItems);
                    alarmInfo.setWeeks(weeks);
                    tvThirdValue.setText(TypeUtils.alarmExplainStr(alarmType,weeks,0));
                    listDialog.cancel();
                }
            }
        });
        listDialog.setHoldAfterClick(true);
    }

    /**
     * 显示闹钟日期对话框
     */
    private void showAlarmDataDialog() {
        // The wheel starts at the alarm's current date.
        final DateWheelView view = new DateWheelView(this, alarmInfo.getCustomAlarmDate());
        final CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessageContentView(view); // 替换为当前的对话框内容试图
        dialog.setOnRightListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int year = view.getSelectedYear();
                int month = view.getSelectedMonth();
                int date = view.getSelectedDate();
                // The chosen date is kept only in alarmInfo and the row label until saveAlarmInfo
                // stores it.
                long time = TimeUtils.getTime(year, month, date);
                alarmInfo.setCustomAlarmDate(time);
                tvSecondValue.setText(TimeUtils.getTime(TimeUtils.SDF_YMD_POINT,time));
            }
        });
        Window window = dialog.getWindow();
        // getWindow may return null, so the bottom gravity is applied only when a window exists.
        if (window != null) { // 底部显示出来
            window.setGravity(Gravity.BOTTOM);
        }
        dialog.show();
    }


}
