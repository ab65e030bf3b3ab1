/*
 * Base screen shown when an alarm fires: it lights the screen over the lock screen, holds a wake
 * lock and starts sound and/or vibration for a BaseInfo after a short delay. Subclasses call
 * playAlarm to start playback. Playback stops on the back, power or home keys, on screen-off or
 * close-system-dialogs events from EventBus, and in onStop and onDestroy. The isDestroy flag and
 * removal of the pending runnable keep a delayed start from playing after the screen is destroyed.
 */
package com.dalridor.xmalarm.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.dalridor.commonlibs.utils.PrefUtils;
import com.dalridor.commonlibs.utils.Utility;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.db.dao.BaseInfo;
import com.dalridor.xmalarm.event.SystemActionEvent;
import com.dalridor.xmalarm.utils.MediaPlayController;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Class    BaseWakeActivity
 * package  com.dalridor.xmalarm.alarm
 * Desc     闹钟提醒，锁屏闹钟播放，
 */
public class BaseWakeActivity extends Activity {

    /**
     * Milliseconds between playAlarm and the start of sound or vibration.
     */
    private static final long DELAY_PLAY_TIME = 300L;
    protected MediaPlayController playController;
    private WeakHandler weakHandler;
    private Runnable wakeRunnable;
    /**
     * Read by the delayed runnable, which returns at once when this is true.
     */
    private volatile boolean isDestroy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        // Lets the window appear over and dismiss the keyguard, turn the screen on and keep it on
        // while visible.
        win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_clock_alarm);
        weakHandler = new WeakHandler(this);
        playController = new MediaPlayController(this);
        // Needed for onMessageEvent to receive events; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // Released in onStop, so only a new onCreate acquires it again.
        WakeLockManager.getInstance().acquireLock(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        playController.stopAllPlay();
        WakeLockManager.getInstance().releaseLock();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_HOME:
                // The first press silences playback; while silent, a press shows a hint instead of
                // leaving. The key is consumed in both cases.
                if (playController.isPlaying()) {
                    playController.stopAllPlay();
                } else {
                    Utility.showToast(getString(R.string.wake_back_key_hint));
                }
                handled = true;
                break;
            default:
                // Any other key gets the default handling.
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * 屏幕灭屏、系统广播时，关闭播放
     *
     * @param systemActionEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SystemActionEvent systemActionEvent) {
        String action = systemActionEvent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            playController.stopAllPlay();
        }
    }

    protected void playAlarm(final BaseInfo alarmInfo) {
        wakeRunnable = new Runnable() {
            @Override
            public void run() {
                if (isDestroy || alarmInfo == null) return;

                int flag = alarmInfo.getAlarmFlag();

                // SOUND_VIBRATOR gives sound and vibration, SOUND gives sound only, and VIBRATOR
                // gives vibration only.
                if (flag == BaseInfo.SOUND_VIBRATOR || flag == BaseInfo.SOUND) {
                    playController.playAlarmInfo(alarmInfo);
                }
                // When this preference is true, vibration is skipped for every flag; sound, if
                // any, has already started.
                if (PrefUtils.getBooleanPreferences(BaseWakeActivity.this, "Configs", "KeyIsVibratorEnable", false))
                    return;
                if (flag == BaseInfo.SOUND_VIBRATOR || flag == BaseInfo.VIBRATOR) {
                    playController.vibrator();
                }
            }
        };
        // Each call replaces wakeRunnable, so onDestroy can remove only the latest pending one.
        weakHandler.postDelayed(wakeRunnable, DELAY_PLAY_TIME);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Any runnable that still fires after this point returns without playing.
        isDestroy = true;
        if (wakeRunnable != null)
            weakHandler.removeCallbacks(wakeRunnable);
        playController.stopAllPlay();
        playController.releaseMediaPlayer();
        super.onDestroy();
    }

    /**
     * Holds the activity only weakly and adds no message handling; here it serves for postDelayed
     * and removeCallbacks.
     */
    static class WeakHandler extends Handler {
        WeakReference<Activity> reference;

        WeakHandler(Activity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
