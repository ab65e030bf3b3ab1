/*
 * Shows the driving-restriction reminder for a LimitInfo row whose id comes in the alarmId extra:
 * it shows today's date, a title with the plate number and the restriction day, then starts
 * playback through BaseWakeActivity. The acknowledge button stops playback and closes. The later
 * button opens a dialog holding a WakeLimitLaterView, and a chosen minute count schedules the
 * limit action again for the same id before the screen closes. A missing or unreadable row falls
 * back to a generic title and today.
 */
package com.dalridor.xmalarm.alarm;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalridor.commonlibs.utils.TimeUtils;
import com.dalridor.commonlibs.views.CustomAlertDialog;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.LimitInfo;
import com.dalridor.xmalarm.view.WakeLimitLaterView;

import java.sql.SQLException;
import java.util.Calendar;

public class WakeLimitActivity extends BaseWakeActivity {

    private TextView tvLimitDate;
    private TextView tvLimitDay;
    private TextView tvLimitTitle;
    private LimitInfo limitInfo;
    /**
     * Id from the intent, -1 when absent; setNextRemind reschedules with it so the next broadcast
     * reopens this row.
     */
    private int limitId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wake_limit);
        initView();
        initData();
    }

    private void initData() {
        limitId = getIntent().getIntExtra("alarmId", -1);
        try {
            limitInfo = OrmDBUtils.queryLimitById(limitId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (limitInfo != null) {
            tvLimitTitle.setText(String.format(getString(R.string.msg_limit_car), limitInfo.getCarNum()));
            // Number of days from now to the restriction day. 0 shows "today", as does -1 (no rule
            // or plate to count with).
            int interval = LimitTimeUtils.limitIntervalDay(limitInfo, System.currentTimeMillis());
            if (interval <= 0) {
                tvLimitDay.setText(getString(R.string.today));
            } else {
                Calendar calendar = Calendar.getInstance();
                // Lenient Calendar rolls the day over month ends: 30 January plus an interval of 3
                // shows 2 February.
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + interval);
                tvLimitDay.setText(TimeUtils.getTime(TimeUtils.SDF_MD_CN, calendar.getTimeInMillis()));
            }
        } else {
            tvLimitTitle.setText(getString(R.string.msg_limit));
            tvLimitDay.setText(getString(R.string.today));
        }
        // Playback starts even when limitInfo is null, after the texts are set.
        playAlarm(limitInfo);
    }

    private void initView() {
        tvLimitDate = (TextView) findViewById(R.id.tv_wake_limit_date);
        tvLimitDay = (TextView) findViewById(R.id.tv_wake_limit_day);
        tvLimitTitle = (TextView) findViewById(R.id.tv_wake_limit_title);
        tvLimitDate.setText(TimeUtils.getTime(TimeUtils.SDF_YMD_POINT, System.currentTimeMillis()));
        findViewById(R.id.btn_i_known).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playController.stopAllPlay();
                stopLastRemind();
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

    /**
     * 停止上次未完成的提醒
     */
    private void stopLastRemind() {

    }

    private void playLater() {
        WakeLimitLaterView laterView = new WakeLimitLaterView(this);
        final CustomAlertDialog dialog = new CustomAlertDialog(this);
        // Only the single button, labelled cancel, is shown and the title is hidden, so the picker
        // view is the dialog's only content.
        dialog.setSingleVisible(View.VISIBLE);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessageContentView(laterView);
        dialog.setSingleText(R.string.cancel);
        laterView.setOnSelectedTimeListener(new WakeLimitLaterView.OnSelectedTimeListener() {
            @Override
            public void onSelectTime(Integer time) {
                // A null selection closes the dialog and the screen without scheduling anything;
                // either way the activity finishes.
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
        // Minutes past 59 roll into the next hour, so 14:50 plus 20 becomes 15:10; seconds are
        // pinned to 3.
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + laterTime);
        calendar.set(Calendar.SECOND, 3);
        AlarmManagerUtil.setAlarm(this, "com.dalridor.alarm.limit.clock", calendar.getTimeInMillis(), limitId);
    }
}
