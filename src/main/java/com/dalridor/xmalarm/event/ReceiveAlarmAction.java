/*
 * Immutable event pairing a received alarm broadcast's action with the id it carried; both are
 * returned unchanged.
 */
package com.dalridor.xmalarm.event;

/**
 * 收到闹钟广播事件
 */

public class ReceiveAlarmAction {

    private final int alarmId;
    private final String action;

    public ReceiveAlarmAction(int alarmId, String action) {
        this.alarmId = alarmId;
        this.action = action;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public String getAction() {
        return action;
    }
}
