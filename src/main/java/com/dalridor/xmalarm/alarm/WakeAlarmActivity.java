/*
 * Shows the ringing screen for an ordinary or cycle alarm: onCreate builds the views, then
 * initData resolves the intent's id to an AlarmInfo row and hands it to playAlarm from
 * BaseWakeActivity. The get-up button stops playback, starts the restriction sync for get-up
 * alarms, deletes custom alarms and closes. The snooze button stops playback and, when the alarm
 * has a snooze length, schedules the same id and action again and re-enables the row. Both
 * handlers rely on alarmInfo from initData and on alarmId keeping the id exactly as it arrived.
 */
package com.dalridor.xmalarm.alarm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalridor.commonlibs.utils.TimeUtils;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.AlarmInfo;
import com.dalridor.xmalarm.db.dao.BaseInfo;

import java.sql.SQLException;
import java.util.Calendar;

public class WakeAlarmActivity extends BaseWakeActivity implements View.OnClickListener {

    private AlarmInfo alarmInfo;
    private TextView tvTime;
    private TextView tvMessage;
    /**
     * Id as received in the intent, -1 when absent; for the cycle action it is a cycle id, and
     * sleepAlarm reuses it unchanged so the snoozed broadcast resolves the same way.
     */
    private int alarmId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clock_alarm);
        initView();
        initData();
    }

    private void initData() {
        alarmId = getIntent().getIntExtra("alarmId", -1);
        String action = getIntent().getStringExtra("alarmAction");
        // id is what the alarm table is queried with; it differs from alarmId only when the cycle
        // action maps the cycle id to its alarm id.
        int id = alarmId;
        if (!TextUtils.isEmpty(action)) {
            if ("com.dalridor.alarm.alarm.cycle.clock".equals(action)) {
                id = OrmDBUtils.queryAlarmInfoByCycleId(alarmId);
            }
        }
        alarmInfo = null;
        try {
            alarmInfo = OrmDBUtils.queryAlarmById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // A failed query leaves alarmInfo null, and playAlarm still receives it.
        playAlarm(alarmInfo);
    }

    private void initView() {
        tvTime = (TextView) findViewById(R.id.tv_clock_time);
        tvMessage = (TextView) findViewById(R.id.tv_clock_message);
        tvTime.setText(TimeUtils.getTime(TimeUtils.SDF_HM, System.currentTimeMillis()));
        tvMessage.setText(getMessageText());
        findViewById(R.id.iv_clock_get_up).setOnClickListener(this);
        findViewById(R.id.iv_clock_sleep).setOnClickListener(this);
    }

    private int getMessageText() {
        // Picks the greeting by hour: hour 15 is not under 12 but is under 18, so it gives
        // good_noon.
        int hour = TimeUtils.getHour(true);
        int text;
        if (hour < 12) {
            text = R.string.good_morning;
        } else if (hour < 18) {
            text = R.string.good_noon;
        } else {
            text = R.string.good_night;
        }
        return text;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clock_get_up:
                playController.stopAllPlay();
                setSyncLimit();
                deleteAlarmInfo();
                finish();
                break;
            case R.id.iv_clock_sleep:
                playController.stopAllPlay();
                sleepAlarm();
                finish();
                break;
        }
    }

    /**
     * 起床后，通知网络同步车辆限行信息
     */
    private void setSyncLimit() {
        if (alarmInfo != null && alarmInfo.getAlarmType() == AlarmInfo.ALARM_TYPE_GETUP) {
            Utils.syncGetupLimit(this);
            AlarmUpdateManager.getInstance().setSyncLimit(true);
        }
    }

    /**
     * 起床后，删除临时闹钟
     */
    private void deleteAlarmInfo() {
        if (alarmInfo != null && alarmInfo.getAlarmType() == AlarmInfo.ALARM_TYPE_CUSTOM) {
            OrmDBUtils.deleteAlarm(alarmInfo);
        }
    }

    /**
     * 点击睡会儿，在贪睡时间后再提醒一次
     */
    private void sleepAlarm() {
        if (alarmInfo != null) {
            int sleepMinute = alarmInfo.getSleepTime();
            if (sleepMinute != 0) {
                Calendar calendar = Calendar.getInstance();
                // Calendar is lenient by default, so an overflowing minute rolls into the hour:
                // 7:55 with a 10-minute snooze sets minute 65, giving 8:05.
                calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + sleepMinute);
                calendar.set(Calendar.SECOND, 1);
                String action;
                // Cycle alarms are rescheduled with the cycle action so that initData maps alarmId
                // back through the cycle table; every other type uses the plain action.
                if (alarmInfo.getAlarmType() == AlarmInfo.ALARM_TYPE_CYCLE) {
                    action = "com.dalridor.alarm.alarm.cycle.clock";
                } else {
                    action = "com.dalridor.alarm.alarm.clock";
                }
                AlarmManagerUtil.setAlarm(this, action, calendar.getTimeInMillis(), alarmId);
                //重新启用闹钟并保存到数据库
                alarmInfo.setEnable(BaseInfo.TRUE);
                try {
                    OrmDBUtils.saveAlarmInfo(alarmInfo);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
