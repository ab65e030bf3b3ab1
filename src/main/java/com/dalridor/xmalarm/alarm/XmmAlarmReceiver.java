/*
 * Receives the scheduled alarm broadcasts and turns each into a wake screen: onReceive logs the
 * action and id, and for any id other than -1 calls startWake and posts a ReceiveAlarmAction
 * event. startWake takes the screen wake lock first, then half a second later on the main thread
 * starts the activity matching the action.
 */
package com.dalridor.xmalarm.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dalridor.commonlibs.utils.LogUtils;
import com.dalridor.commonlibs.utils.TimeUtils;
import com.dalridor.xmalarm.event.ReceiveAlarmAction;

import org.greenrobot.eventbus.EventBus;

public class XmmAlarmReceiver extends BroadcastReceiver {

    private Handler handler;

    @Override
    public void onReceive(Context context, Intent intent) {
        int alarmId = intent.getIntExtra("alarmId", -1);
        final String action = intent.getAction();
        long receiveTime = System.currentTimeMillis();
        LogUtils.e("XmmAlarmReceiver", TimeUtils.getDate(TimeUtils.SDF_ALL, receiveTime)
                + " - " + "XmmAlarmReceiver receive action : " + action + " , id:" + alarmId);
        // -1 is the default for a missing extra, so broadcasts without an id are only logged.
        if (alarmId != -1) {
            startWake(context, alarmId, action);
            EventBus.getDefault().post(new ReceiveAlarmAction(alarmId, action));
        }
    }

    private void startWake(final Context context, final int alarmId, final String action) {
        WakeLockManager.getInstance().acquireLock(context);
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent clockIntent;
                if ("com.dalridor.alarm.limit.clock".equals(action)) {
                    clockIntent = new Intent(context, WakeLimitActivity.class);
                } else if ("com.dalridor.alarm.remind.clock".equals(action)) {
                    clockIntent = new Intent(context, WakeRemindActivity.class);
                } else {
                    clockIntent = new Intent(context, WakeAlarmActivity.class);
                }
                clockIntent.putExtra("alarmId", alarmId);
                clockIntent.putExtra("alarmAction", action);
                // NEW_TASK is needed because the activity is started from a receiver context, not
                // an activity.
                clockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(clockIntent);
            }
        }, 500);


    }


}
