/*
 * Holds one process-wide screen wake lock behind a lazily created singleton: acquireLock creates
 * the lock on first use, tagged with the package name, then turns the screen on and holds it, and
 * releaseLock lets it go. The lock object is created once and reused across every acquire and
 * release call.
 */
package com.dalridor.xmalarm.alarm;

import android.content.Context;
import android.os.PowerManager;

/**
 * description:唤醒锁管理
 */

public final class WakeLockManager {

    private static WakeLockManager sInstance;
    private PowerManager.WakeLock mWakelock;

    private WakeLockManager() {

    }

    public static WakeLockManager getInstance() {
        if (sInstance == null) {
            synchronized (WakeLockManager.class) {
                if (sInstance == null) {
                    sInstance = new WakeLockManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * 获取唤醒锁
     */
    public void acquireLock(Context context) {
        // -1 means no timeout, so the lock stays held until releaseLock.
        acquireLock(context, -1);
    }

    public void acquireLock(Context context, long timeOut) {
        if (mWakelock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                mWakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE, context.getPackageName());
            }
        }

        //点亮屏幕
        if (mWakelock != null) {
            while (!mWakelock.isHeld()) {
                if (timeOut != -1) {
                    mWakelock.acquire(timeOut);
                } else {
                    mWakelock.acquire();
                }
            }

        }
    }

    /**
     * 释放唤醒锁
     */
    public void releaseLock() {
        // The null and isHeld checks make this a no-op when nothing was acquired or a timed hold
        // has already run out.
        if (mWakelock != null && mWakelock.isHeld()) {
            mWakelock.release();
        }
    }
}
