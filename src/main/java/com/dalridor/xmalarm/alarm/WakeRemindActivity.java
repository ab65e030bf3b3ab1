/*
 * Shows a reminder screen for a RemindInfo row named by the alarmId extra: the date and the
 * reminder name are shown and playback starts through BaseWakeActivity. The acknowledge button
 * stops playback, deletes the row when it is a temporary reminder, and closes. The later button
 * opens a minute picker dialog; a chosen delay schedules the remind action again for the same id
 * and re-enables and saves the row, and the screen closes whether or not a delay was picked.
 */
package com.dalridor.xmalarm.alarm;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalridor.commonlibs.utils.TimeUtils;
import com.dalridor.commonlibs.views.CustomAlertDialog;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.BaseInfo;
import com.dalridor.xmalarm.db.dao.RemindInfo;
import com.dalridor.xmalarm.view.WakeLimitLaterView;

import java.sql.SQLException;
import java.util.Calendar;

public class WakeRemindActivity extends BaseWakeActivity {

    private TextView tvRemindDate;
    private TextView tvRemindTitle;
    private RemindInfo remindInfo;
    private int remindId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wake_remind);
        initView();
        initData();
    }

    private void initData() {
        remindId = getIntent().getIntExtra("alarmId", -1);
        try {
            remindInfo = OrmDBUtils.queryRemindById(remindId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Playback starts even if the query failed and remindInfo is null; the title then stays as
        // laid out.
        playAlarm(remindInfo);
        if (remindInfo != null) {
            tvRemindTitle.setText(remindInfo.getRemindName());
        }
    }

    private void initView() {
        tvRemindDate = (TextView) findViewById(R.id.tv_wake_remind_date);
        tvRemindTitle = (TextView) findViewById(R.id.tv_wake_remind_title);
        tvRemindDate.setText(TimeUtils.getTime(TimeUtils.SDF_YMD_POINT, System.currentTimeMillis()));
        findViewById(R.id.btn_i_known).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playController.stopAllPlay();
                deleteRemindInfo();
                finish();
            }
        });
        findViewById(R.id.btn_play_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playController.stopAllPlay();
                playLater();
            }
        });
    }

    private void playLater() {
        WakeLimitLaterView laterView = new WakeLimitLaterView(this);
        final CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setSingleVisible(View.VISIBLE);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessageContentView(laterView);
        dialog.setSingleText(R.string.cancel);
        laterView.setOnSelectedTimeListener(new WakeLimitLaterView.OnSelectedTimeListener() {
            @Override
            public void onSelectTime(Integer time) {
                if (time != null) {
                    setNextRemind(time);
                }
                dialog.dismiss();
                finish();
            }
        });
        dialog.setOnSingleListener(null);
        dialog.show();
    }

    /**
     * 设置下一次提醒
     *
     * @param laterTime 延后的分钟数
     */
    private void setNextRemind(final Integer laterTime) {
        Calendar calendar = Calendar.getInstance();
        // Lenient Calendar carries overflow into the hour: 9:45 plus 30 gives 10:15, with seconds
        // set to 2.
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + laterTime);
        calendar.set(Calendar.SECOND, 2);
        // The alarm is set before the row is touched, so it is scheduled even when remindInfo is
        // null or the save fails.
        AlarmManagerUtil.setAlarm(this, "com.dalridor.alarm.remind.clock", calendar.getTimeInMillis(), remindId);
        if (remindInfo != null) {
            // Marks the row enabled again and stores it, matching the pending alarm just set.
            remindInfo.setEnable(BaseInfo.TRUE);
            try {
                OrmDBUtils.saveRemindInfo(remindInfo);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除临时提醒
     */
    private void deleteRemindInfo() {
        // Only TYPE_TEMP reminders are removed; other types stay in the database after
        // acknowledgement.
        if (remindInfo != null && remindInfo.getRemindType() == RemindInfo.TYPE_TEMP) {
            OrmDBUtils.deleteRemind(remindInfo);
        }
    }
}
