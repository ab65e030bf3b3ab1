/*
 * Forwards each system broadcast it receives to the default EventBus as a SystemActionEvent, so
 * subscribers can react without registering receivers themselves.
 */
package com.dalridor.xmalarm.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalridor.xmalarm.event.SystemActionEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 屏幕开关、时间变化等系统广播，转成 SystemActionEvent 交给订阅者处理。
 * 只由 HeartbeatService 动态注册。
 */
public class SystemActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the action string travels on; the intent's extras are dropped.
        EventBus.getDefault().post(new SystemActionEvent(intent.getAction()));
    }
}
