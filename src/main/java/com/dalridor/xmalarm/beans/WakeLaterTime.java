/*
 * Immutable snooze length held as separate hour and minute values, stored as given without range
 * checks.
 */
package com.dalridor.xmalarm.beans;

/**
 * 自定义的稍后提醒时长（小时 + 分钟）
 */
public class WakeLaterTime {

    private final int hour;
    private final int minute;

    public WakeLaterTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
