/*
 * Edits a single one-off reminder stored as a RemindInfo of the temporary type, using the reminder
 * state, ring selection, loading and deleting inherited from BaseRemindActivity. initData loads
 * the stored record into remindInfo and fills the name, date, alarm date and ring rows and the
 * time wheel. Each dialog and the wheel then write straight into that shared remindInfo. The
 * title's right button rebuilds the alarm time, rejects a time in the past and calls
 * saveRemindInfo, which writes the database, schedules the alarm through RemindUtils and posts an
 * AddAlarmAction event before the screen closes.
 */
package com.dalridor.xmalarm.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalridor.commonlibs.utils.AlertDialogUtils;
import com.dalridor.commonlibs.utils.TimeUtils;
import com.dalridor.commonlibs.utils.Utility;
import com.dalridor.commonlibs.views.CustomAlertDialog;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.alarm.RemindUtils;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.BaseInfo;
import com.dalridor.xmalarm.db.dao.RemindInfo;
import com.dalridor.xmalarm.event.AddAlarmAction;
import com.dalridor.xmalarm.utils.TypeUtils;
import com.dalridor.xmalarm.view.CustomCalendarView;
import com.dalridor.xmalarm.view.RemindTimeWheelView;

import java.sql.SQLException;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

/**
 * 临时提醒
 */
public class EditTempRemindActivity extends BaseRemindActivity implements View.OnClickListener {
    private Button deleteBtn;
    private TextView tvRemindTitle;
    private TextView tvRing;
    private TextView tvRemindDate;
    private TextView tvAlarmDate;
    /**
     * Inline hour and minute picker; every change is copied into remindInfo by updateRemindTime.
     */
    private RemindTimeWheelView remindTimeView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_temp_remind);
        initView();
        initData();
    }

    private void initData() {
        int type = RemindInfo.TYPE_TEMP;
        remindType = type;
        // remindType must be set before the name fallback below and before saveRemindInfo uses it.
        // The delete button shows only when a stored record was found.
        boolean hasData = loadRemindInfo(type);
        deleteBtn.setVisibility(hasData ? View.VISIBLE : View.GONE);
        String name = remindInfo.getRemindName();
        // An empty stored name falls back to the label for the reminder type.
        if (TextUtils.isEmpty(name)) {
            name = TypeUtils.remindTypeStr(type);
        }
        tvRemindTitle.setText(name);

        tvRemindDate.setText(TimeUtils.getTime(TimeUtils.SDF_YMD_POINT, remindInfo.getRemindDate()));
        tvAlarmDate.setText(String.format(getString(R.string.remind_alarm_date)
                , TimeUtils.getDate(TimeUtils.SDF_YMD_CN, remindInfo.getRemindAlarmDate())
                , remindInfo.getHour(), remindInfo.getMinute()));
        tvRing.setText(remindInfo.getRingName());
        // Both dates are converted with the same day pattern, so they compare equal when the alarm
        // falls on the reminder day. That flag is passed to the wheel as its day choice.
        boolean isToday = TimeUtils.getTimeToSeconds(TimeUtils.SDF_YMD_OOO, remindInfo.getRemindDate())
                == TimeUtils.getTimeToSeconds(TimeUtils.SDF_YMD_OOO, remindInfo.getRemindAlarmDate());
        remindTimeView.setSelectedTime(isToday, remindInfo.getRemindAlarmDate(), false);
    }

    private void initView() {
        titleView.setTitle(getString(R.string.temp_remind));
        tvRemindTitle = (TextView) findViewById(R.id.tv_remind_name_value);
        tvRemindDate = (TextView) findViewById(R.id.tv_remind_date_value);
        tvAlarmDate = (TextView) findViewById(R.id.tv_remind_alarm_date_value);
        tvRing = (TextView) findViewById(R.id.tv_remind_ring_value);
        deleteBtn = (Button) findViewById(R.id.btn_delete_remind);
        remindTimeView = (RemindTimeWheelView) findViewById(R.id.view_remind_time_wheel_view);
        remindTimeView.setShowFirstDay(false);
        addListener();
    }

    private void addListener() {
        findViewById(R.id.ll_remind_title).setOnClickListener(this);
        findViewById(R.id.ll_remind_date).setOnClickListener(this);
        findViewById(R.id.ll_remind_ring).setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        titleView.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored hour and minute are applied to the alarm date before the check and
                // stored with it, because the date may have been reset to the day's start by the
                // date dialog. A past time shows a toast and keeps the screen open.
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(remindInfo.getRemindAlarmDate());
                c.set(Calendar.HOUR_OF_DAY, remindInfo.getHour());
                c.set(Calendar.MINUTE, remindInfo.getMinute());
                long time = c.getTimeInMillis();
                if (time < System.currentTimeMillis()) {
                    Utility.showToast(getString(R.string.set_future_time));
                    return;
                }
                remindInfo.setRemindAlarmDate(time);
                // A failed save leaves the screen open so the user can try again.
                if (saveRemindInfo()) {
                    finish();
                }
            }
        });
        remindTimeView.setTimeChangeListener(new RemindTimeWheelView.OnRemindTimeChangeListener() {
            @Override
            public void onTimeChange() {
                updateRemindTime();
            }
        });
    }

    private void updateRemindTime() {
        // Keeps the day of the current alarm date and replaces only the hour and minute, while
        // seconds and milliseconds carry over from the old value. For example, an alarm at 08:00
        // moved on the wheel to 21:15 stays on the same day at 21:15. The hour and minute are also
        // kept separately in remindInfo.
        int hour = remindTimeView.selectedHour();
        int minute = remindTimeView.selectedMinute();
        remindInfo.setHour(hour);
        remindInfo.setMinute(minute);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(remindInfo.getRemindAlarmDate());
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        long remindTime = c.getTimeInMillis();
        remindInfo.setRemindAlarmDate(remindTime);
        tvAlarmDate.setText(String.format(getString(R.string.remind_alarm_date)
                , TimeUtils.getDate(TimeUtils.SDF_YMD_CN, remindTime)
                , hour, minute));
    }

    @Override
    public void onClick(View view) {
        // Routes taps on the name, date and ring rows and on the delete button; the ring row and
        // delete use methods inherited from the base class.
        switch (view.getId()) {
            case R.id.ll_remind_title:
                showEditNameDialog();
                break;
            case R.id.ll_remind_date:
                showRemindDateDialog();
                break;
            case R.id.ll_remind_ring:
                selectRing();
                break;
            case R.id.btn_delete_remind:
                deleteRemindInfo();
                break;
        }
    }


    private void showRemindDateDialog() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(remindInfo.getRemindDate());
        final CustomCalendarView calendarView = new CustomCalendarView(this);
        // Calendar months are zero-based while the calendar view takes one-based months, so one is
        // added here and subtracted when the selection is read back.
        calendarView.setSelectedYmd(new int[]{
                c.get(Calendar.YEAR)
                , c.get(Calendar.MONTH) + 1
                , c.get(Calendar.DAY_OF_MONTH)});
        AlertDialogUtils.showBottomDialog(this, getString(R.string.remind_date), calendarView,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int[] ymd = calendarView.getSelectedYmd();
                        long date = TimeUtils.getTime(ymd[0], ymd[1] - 1, ymd[2]);
                        remindInfo.setRemindDate(date);
                        tvRemindDate.setText(TimeUtils.getTime(TimeUtils.SDF_YMD_POINT
                                , remindInfo.getRemindDate()));

                        // Choosing a date also moves the alarm date to that day. The displayed
                        // time comes from the stored hour and minute, which the save step applies
                        // to the alarm date again.
                        remindInfo.setRemindAlarmDate(date);
                        tvAlarmDate.setText(String.format(getString(R.string.remind_alarm_date)
                                , TimeUtils.getDate(TimeUtils.SDF_YMD_CN, date)
                                , remindInfo.getHour(), remindInfo.getMinute()));
                    }
                });
    }

    protected void showEditNameDialog() {
        // 输入框布局
        View editView = LayoutInflater.from(this).inflate(R.layout.view_edit_alarm_name, null);
        final EditText editText = (EditText) editView.findViewById(R.id.et_edit_alarm_name);
        String name = remindInfo.getRemindName();
        // Same fallback as initData, so the field is never empty when opened; the cursor is placed
        // at the end of the text.
        if (TextUtils.isEmpty(name)) {
            name = TypeUtils.remindTypeStr(remindType);
        }
        editText.setText(name);
        editText.setSelection(name.length());
        final CustomAlertDialog dialog = AlertDialogUtils.showInputDialog(this, getString(R.string.modify_remind_name),
                editView, null, null, editText);
        // An empty name shows a toast and keeps the dialog open. Only a non-empty name updates the
        // row and remindInfo and closes the dialog.
        dialog.setOnRightListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String name = editText.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    Utility.showToast(getString(R.string.remind_name_empty_hint));
                } else {
                    tvRemindTitle.setText(name);
                    remindInfo.setRemindName(name);
                    dialog.cancel();
                }
            }
        });
        // 确定按钮不自动消失，需要本地验证
        dialog.setHoldAfterClick(true);
    }

    @Override
    protected boolean saveRemindInfo() {
        // Saving always enables the reminder and fills a missing name with the type label.
        remindInfo.setEnable(BaseInfo.TRUE);
        if (TextUtils.isEmpty(remindInfo.getRemindName())) {
            remindInfo.setRemindName(TypeUtils.remindTypeStr(remindType));
        }
        try {
            // An id of zero marks a record that was never saved. For a stored record, its alarm
            // detail rows under the remind clock key are deleted before the record is written
            // again.
            if (remindInfo.getRemindId() != 0) {
                OrmDBUtils.deleteAlarmDetailByAlarmId("com.dalridor.alarm.remind.clock", remindInfo.getRemindId());
            }
            OrmDBUtils.saveRemindInfo(remindInfo);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        // Scheduling and the event run only after the record is written; the event carries the
        // same key and the temporary type.
        RemindUtils.createOrUpdateRemind(this, remindInfo);
        EventBus.getDefault().post(new AddAlarmAction("com.dalridor.alarm.remind.clock", RemindInfo.TYPE_TEMP));
        return true;
    }

    @Override
    protected void setRingText(String name) {
        tvRing.setText(name);
    }
}
