/*
 * Re-registers the schedules of every enabled alarm, remind and limit record from the database,
 * one update at a time on a single background thread. startUpdateAlarms queues an UpdateRunnable
 * on the executor, and the runnable calls updateAllAlarms. That method cancels and recreates each
 * enabled record's schedule through AlarmUtils, RemindUtils and LimitUtils. It posts
 * UpdateAlarmsEvent 0 before the work, and UpdateAlarmsEvent 1 plus a HeartBeatAction after it.
 * The isSyncLimit flag, which clears itself 8 seconds after being set, asks the end of the next
 * update to run Utils.syncGetupLimit once.
 */
package com.dalridor.xmalarm.alarm;

import android.content.Context;

import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.AlarmInfo;
import com.dalridor.xmalarm.db.dao.BaseInfo;
import com.dalridor.xmalarm.db.dao.LimitInfo;
import com.dalridor.xmalarm.db.dao.RemindInfo;
import com.dalridor.xmalarm.event.HeartBeatAction;
import com.dalridor.xmalarm.event.UpdateAlarmsEvent;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * Class    AlarmUpdateManager
 * package  com.dalridor.xmalarm.alarm
 * Desc     更新闹钟
 */
public final class AlarmUpdateManager {

    /**
     * Seconds after setSyncLimit(true) before a scheduled task resets the flag to false.
     */
    private static final long DELAY_RESTORE_TIME = 8L;
    /**
     * Any updateType other than 1, 2 or 3, including this 0, takes the default branch and updates
     * all three kinds.
     */
    public static final int UPDATE_TYPE_ALL = 0;
    public static final int UPDATE_TYPE_ALARM = 1;
    public static final int UPDATE_TYPE_REMIND = 2;
    public static final int UPDATE_TYPE_LIMIT = 3;

    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile AlarmUpdateManager sInstance;
    /**
     * True only while updateAllAlarms is running; startUpdateAlarms reads it to drop new requests.
     */
    private AtomicBoolean isUpdating = new AtomicBoolean(false);
    private AtomicBoolean isSyncLimit = new AtomicBoolean(false);
    /**
     * One thread, so queued updates, the delayed sync reset and runOnThisService tasks run one at
     * a time in submission order.
     */
    private ScheduledExecutorService executorService;

    public static AlarmUpdateManager getInstance() {
        if (sInstance == null) {
            synchronized (AlarmUpdateManager.class) {
                if (sInstance == null) {
                    sInstance = new AlarmUpdateManager();
                }
            }
        }
        return sInstance;
    }

    private AlarmUpdateManager() {
        executorService = Executors.newSingleThreadScheduledExecutor();
    }


    public boolean isSyncLimit() {
        return isSyncLimit.get();
    }

    /**
     * Each true call schedules its own reset, so a second set(true) 5 s after the first is still
     * cleared about 3 s later, by the first call's reset.
     */
    public void setSyncLimit(boolean syncLimit) {
        isSyncLimit.set(syncLimit);
        if (syncLimit) {
            executorService.schedule(new Runnable() {
                @Override
                public void run() {
                    setSyncLimit(false);
                }
            }, DELAY_RESTORE_TIME, TimeUnit.SECONDS);
        }
    }

    public boolean isUpdating() {
        return isUpdating.get();
    }

    //在本管理器的单线程执行器上执行操作
    public void runOnThisService(Runnable runnable) {
        // The task waits behind any update already queued or running.
        executorService.submit(runnable);
    }

    public void startUpdateAlarms(Context context) {
        startUpdateAlarms(context, UPDATE_TYPE_ALL, true);
    }

    /**
     * 开始更新闹钟
     *
     * @param context
     * @param updateType
     * @param isCancelNewAlarm
     */
    public void startUpdateAlarms(Context context, int updateType, boolean isCancelNewAlarm) {
        // Only an update that is actually executing blocks a request; requests made while an
        // earlier one is still queued are submitted and run afterward.
        if (!isUpdating.get()) {
            executorService.submit(new UpdateRunnable(context, updateType, isCancelNewAlarm));
        }
    }

    public void updateAllAlarms(Context context, int updateType, boolean isCancelNewAlarm) {
        try {
            isUpdating.set(true);
            // 0 marks the start of an update; the finally block posts 1 for its end.
            EventBus.getDefault().post(new UpdateAlarmsEvent(0));
            switch (updateType) {
                case UPDATE_TYPE_ALARM:
                    updateAllAlarm(context);
                    break;
                case UPDATE_TYPE_REMIND:
                    updateAllRemind(context);
                    break;
                case UPDATE_TYPE_LIMIT:
                    updateAllLimit(context, isCancelNewAlarm);
                    break;
                default:
                    updateAllAlarm(context);
                    updateAllRemind(context);
                    updateAllLimit(context, isCancelNewAlarm);
                    break;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // A pending sync request is consumed by whichever update finishes first after it was
            // set.
            if (isSyncLimit()) {
                Utils.syncGetupLimit(context);
                setSyncLimit(false);
            }

            // Cleared in finally so a failed update never leaves later requests blocked.
            isUpdating.set(false);
            EventBus.getDefault().post(new HeartBeatAction());
            EventBus.getDefault().post(new UpdateAlarmsEvent(1));
        }
    }

    private void updateAllAlarm(Context context) throws SQLException {
        List<AlarmInfo> alarmInfos = OrmDBUtils.queryAllAlarms();
        if (alarmInfos == null || alarmInfos.isEmpty()) return;
        for (AlarmInfo alarmInfo : alarmInfos) {
            if (alarmInfo.getEnable() == BaseInfo.TRUE) {
                // Each enabled alarm's schedule is cancelled and then set again from current data;
                // disabled alarms are neither cancelled nor set here.
                AlarmUtils.createOrCancelAlarm(context, alarmInfo, true); //取消已有的闹钟
                AlarmUtils.createOrUpdateAlarm(context, alarmInfo);
            }
        }
    }

    private void updateAllRemind(Context context) throws SQLException {
        List<RemindInfo> remindInfos = OrmDBUtils.queryAllReminds();
        if (remindInfos == null || remindInfos.isEmpty()) return;
        for (RemindInfo remindInfo : remindInfos) {
            if (remindInfo.getEnable() == BaseInfo.TRUE) {
                RemindUtils.createOrCancelRemind(context, remindInfo, true);
                RemindUtils.createOrUpdateRemind(context, remindInfo);
            }
        }
    }

    private void updateAllLimit(Context context, boolean isCancelNewAlarm) throws SQLException {
        List<LimitInfo> limitInfos = OrmDBUtils.queryAllLimits();
        for (LimitInfo limitInfo : limitInfos) {
            if (limitInfo.getEnable() == BaseInfo.TRUE) {
                // isCancelNewAlarm reaches only the cancel step; the recreate step is the same for
                // every call.
                LimitUtils.createOrCancelLimit(context, limitInfo, true, isCancelNewAlarm);
                LimitUtils.createOrUpdateLimit(context, limitInfo);
            }
        }
    }

    /**
     * Carries the arguments captured at submission into the executor thread.
     */
    class UpdateRunnable implements Runnable {

        private Context context;
        private int updateType;
        private boolean isCancelNewAlarm;

        UpdateRunnable(Context context, int updateType, boolean isCancelNewAlarm) {
            this.context = context;
            this.updateType = updateType;
            this.isCancelNewAlarm = isCancelNewAlarm;
        }

        @Override
        public void run() {
            updateAllAlarms(context, updateType, isCancelNewAlarm);
        }
    }
}
