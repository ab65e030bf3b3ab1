/*
 * Immutable event carrying an update progress value; the constructor accepts any int without
 * checking it.
 */
package com.dalridor.xmalarm.event;

/**
 * 闹钟数据更新进度事件
 */

public class UpdateAlarmsEvent {

    // 0 - 开始更新 1 - 更新结束
    private final int progress;

    public UpdateAlarmsEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
