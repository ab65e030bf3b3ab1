// Stand-in for the keep-alive library's AbsWorkService (com.dalridor.daemon, a HelloDaemon-style API),
// which no registry serves: the start / stop / is-running contract that HeartbeatService fills in,
// written from that caller. No watchdog process, job or foreground trick.
package com.dalridor.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * Each start or bind asks shouldStopService: TRUE stops the work, FALSE starts it unless
 * isWorkRunning says it already runs, null does nothing. If this instance started the work and the
 * service is then removed or destroyed, onServiceKilled runs and the service is started again
 * through DaemonEnv.
 */
public abstract class AbsWorkService extends Service {

    /**
     * Whether startWork ran in this instance (onServiceKilled may need what it set up).
     */
    private boolean workStarted;

    /**
     * @return TRUE to stop the work, FALSE to keep it running, null for neither
     */
    public abstract Boolean shouldStopService(Intent intent, int flags, int startId);

    public abstract void startWork(Intent intent, int flags, int startId);

    public abstract void stopWork(Intent intent, int flags, int startId);

    public abstract Boolean isWorkRunning(Intent intent, int flags, int startId);

    @Nullable
    public abstract IBinder onBind(Intent intent, Void alwaysNull);

    public abstract void onServiceKilled(Intent rootIntent);

    /**
     * Nothing to cancel: this stand-in schedules no wake-up job or alarm.
     */
    public static void cancelJobAlarmSub() {
    }

    private void onStart(Intent intent, int flags, int startId) {
        Boolean shouldStop = shouldStopService(intent, flags, startId);
        if (Boolean.TRUE.equals(shouldStop)) {
            stopWork(intent, flags, startId);
            cancelJobAlarmSub();
            workStarted = false;
        } else if (Boolean.FALSE.equals(shouldStop) && !Boolean.TRUE.equals(isWorkRunning(intent, flags, startId))) {
            startWork(intent, flags, startId);
            workStarted = true;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, flags, startId);
        return START_STICKY;
    }

    @Nullable
    @Override
    public final IBinder onBind(Intent intent) {
        onStart(intent, 0, 0);
        return onBind(intent, null);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        onEnd(rootIntent);
    }

    @Override
    public void onDestroy() {
        onEnd(null);
    }

    private void onEnd(Intent rootIntent) {
        if (!workStarted) {
            return;
        }
        onServiceKilled(rootIntent);
        DaemonEnv.startServiceMayBind(getClass());
    }
}
