/*
 * Runs the app's background heartbeat and alarm upkeep as daemon-managed work. startWork registers
 * with EventBus, stamps a survive time in preferences, starts a 30-second heartbeat on a shared
 * static scheduler and registers receivers for screen, time and alarm broadcasts. EventBus events
 * then drive the rest: screen off takes a CPU wake lock and arms a wake for the nearest later
 * alarm, screen on releases the lock, time changes re-sync alarms, and received alarms schedule
 * their next run. stopWork and the static stopService tear this down, and onServiceKilled asks
 * AlarmManager to start the service again half a second later.
 */
package com.dalridor.xmalarm.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;

import com.dalridor.commonlibs.utils.LogUtils;
import com.dalridor.commonlibs.utils.PrefUtils;
import com.dalridor.daemon.AbsWorkService;
import com.dalridor.xmalarm.XMApp;
import com.dalridor.xmalarm.alarm.AlarmUpdateManager;
import com.dalridor.xmalarm.alarm.SystemActionReceiver;
import com.dalridor.xmalarm.alarm.Utils;
import com.dalridor.xmalarm.alarm.WakeLockManager;
import com.dalridor.xmalarm.alarm.XmmAlarmReceiver;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.AlarmDetailInfo;
import com.dalridor.xmalarm.event.HeartBeatAction;
import com.dalridor.xmalarm.event.ReceiveAlarmAction;
import com.dalridor.xmalarm.event.SystemActionEvent;
import com.dalridor.xmalarm.utils.UserManager;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 保持进程心跳的服务
 */

public class HeartbeatService extends AbsWorkService {

    /**
     * 心跳间隔，30s
     */
    public static final int HEARTBEAT_INTERVAL = 30;

    /**
     * Read by shouldStopService; in this file it is only ever set to true, by stopService.
     */
    public static boolean sShouldStopService;

    private static final String TAG = HeartbeatService.class.getSimpleName();

    /**
     * Static, so one scheduler thread and one pending heartbeat are shared by every instance;
     * stopService shuts it down and leaves it null.
     */
    private static ScheduledExecutorService heartbeatService = Executors.newSingleThreadScheduledExecutor();
    private static ScheduledFuture<?> heartbeatFuture;

    /**
     * Each tick refreshes the KeySurviveTime stamp and posts a HeartBeatAction for other
     * subscribers.
     */
    private static Runnable heartRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.i(TAG, "*** I am alive ****");
            PrefUtils.setLongPreferences(XMApp.getInstance(), "Configs", "KeySurviveTime", System.currentTimeMillis());
            EventBus.getDefault().post(new HeartBeatAction());
        }
    };

    private PowerManager.WakeLock wakeLock;
    private AlarmManager am;
    private SystemActionReceiver receiver = new SystemActionReceiver();
    private XmmAlarmReceiver alarmReceiver = new XmmAlarmReceiver();
    /**
     * Built with no looper argument, so it runs wakeRunnable on the thread that constructs the
     * service.
     */
    private Handler handler = new Handler();


    public static void stopService() {
        sShouldStopService = true;
        if (heartbeatFuture != null) {
            // cancel(true) interrupts a tick in progress, and nulling both fields makes
            // isWorkRunning report false.
            heartbeatFuture.cancel(true);
            heartbeatFuture = null;
        }
        if (heartbeatService != null) {
            heartbeatService.shutdown();
            heartbeatService = null;
        }
        cancelJobAlarmSub();
    }

    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        return sShouldStopService;
    }

    @Override
    public void startWork(Intent intent, int flags, int startId) {
        LogUtils.i(TAG, "---- startWork and start heart beat ----");
        // 注册订阅
        EventBus.getDefault().register(this);
        PrefUtils.setLongPreferences(XMApp.getInstance(), "Configs", "KeySurviveTime", System.currentTimeMillis());
        // Fixed delay: the first tick comes 30 s after start, then each one 30 s after the
        // previous tick ends, so a slow tick pushes the next one back instead of bunching.
        heartbeatFuture = heartbeatService.scheduleWithFixedDelay(heartRunnable, HEARTBEAT_INTERVAL, HEARTBEAT_INTERVAL, TimeUnit.SECONDS);
        // Kept for onServiceKilled, which uses it to schedule the restart.
        am = (android.app.AlarmManager) getSystemService(ALARM_SERVICE);

        // 屏幕开关及时间变化广播
        initReceiver();
        // 初始化闹钟广播
        initAlarmReceiver();
    }

    /**
     * The lock is created once and acquired only when not held, so repeated screen-off events
     * leave a single hold that one releaseLock call frees.
     */
    private void startCpuLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (pm != null) {
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getPackageName());
            }
        }
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public void releaseLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }


    /**
     * These alarm broadcasts are registered at runtime, so they reach alarmReceiver only while the
     * work runs; stopWork unregisters them.
     */
    private void initAlarmReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dalridor.alarm.limit.clock");
        filter.addAction("com.dalridor.alarm.alarm.clock");
        filter.addAction("com.dalridor.alarm.remind.clock");
        filter.addAction("com.dalridor.alarm.alarm.cycle.clock");
        registerReceiver(alarmReceiver, filter);
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

        registerReceiver(receiver, filter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReceiveAlarmAction event) {
        if (event != null) {
            // Schedules the following occurrence of the alarm that just fired, keyed by its id and
            // action.
            Utils.setNext(this, event.getAlarmId(), event.getAction());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SystemActionEvent event) {
        String action = event.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            startCpuLock();
            startTimeHandle();
        } else if (Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                || Intent.ACTION_DATE_CHANGED.equals(action)) {
            // A clock, date or zone change can move every stored alarm time, so all alarms are
            // recalculated.
            AlarmUpdateManager.getInstance().startUpdateAlarms(this);
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            releaseLock();
        }
    }

    /**
     * 延期处理
     */
    private void startTimeHandle() {
        // The first row is taken as the next alarm; on a query error the list stays null and
        // nothing is armed.
        List<AlarmDetailInfo> detailInfos = null;
        try {
            detailInfos = OrmDBUtils.queryAllLaterAlarm(UserManager.getInstance().getUserId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (detailInfos != null && !detailInfos.isEmpty()) {
            AlarmDetailInfo detailInfo = detailInfos.get(0);
            long alarmTime = detailInfo.getAlarmTime();
            // Wakes one second ahead of the alarm, with at least one second of delay: an alarm 10
            // 000 ms away gives 9 000 ms, and an alarm already due or past gives 1 000 ms.
            long delayTime = alarmTime - System.currentTimeMillis() - 1000;
            // Removing first keeps a single pending wake when the screen goes off again.
            handler.removeCallbacks(wakeRunnable);
            handler.postDelayed(wakeRunnable, delayTime <= 0 ? 1000 : delayTime);
        }
    }

    private Runnable wakeRunnable = new Runnable() {
        @Override
        public void run() {
            // This lock is taken through WakeLockManager, not the wakeLock field, so releaseLock
            // here does not release it.
            WakeLockManager.getInstance().acquireLock(HeartbeatService.this);
        }
    };

    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        HeartbeatService.stopService();
        // the screen-off wake lock and its pending wake go with the work; the next screen-off
        // after startWork takes them again
        handler.removeCallbacks(wakeRunnable);
        releaseLock();
        // Each unregister pairs with a register in startWork, so stopWork expects one preceding
        // startWork.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(receiver);
        unregisterReceiver(alarmReceiver);
    }

    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        boolean isHeartRunning = false;
        boolean isHeartScheduled = false;
        // Work counts as running only when the scheduler is alive and the heartbeat future is set
        // and not cancelled; after stopService both fields are null.
        if (heartbeatService == null || heartbeatService.isShutdown()) {
            isHeartRunning = false;
        } else {
            isHeartRunning = true;
        }
        if (heartbeatFuture == null || heartbeatFuture.isCancelled()) {
            isHeartScheduled = false;
        } else {
            isHeartScheduled = true;
        }
        return isHeartRunning && isHeartScheduled;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent, Void alwaysNull) {
        return null;
    }

    @Override
    public void onServiceKilled(Intent rootIntent) {
        LogUtils.e(TAG, " I am be killed ");
        Intent heartbeatIntent = new Intent(this, HeartbeatService.class);
        // FLAG_ONE_SHOT lets the pending intent fire only once, and RTC_WAKEUP 500 ms ahead wakes
        // the device to start the service again.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, heartbeatIntent, PendingIntent.FLAG_ONE_SHOT);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 500, pendingIntent);
    }
}
