/*
 * Immutable event holding one system broadcast action string, as posted by SystemActionReceiver.
 */
package com.dalridor.xmalarm.event;

/**
 * 系统广播事件（亮灭屏、回到桌面、时间变化等）
 */

public class SystemActionEvent {

    private final String action;

    public SystemActionEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
