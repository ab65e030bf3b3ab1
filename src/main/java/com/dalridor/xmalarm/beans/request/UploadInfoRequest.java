/*
 * Request body that reports the device and how many alarms and reminders exist. It only holds
 * values, so the caller computes each count and the hashed device id before setting them.
 */
package com.dalridor.xmalarm.beans.request;

/**
 * 上传设备及闹钟数量信息
 */
public class UploadInfoRequest {

    // 服务器用户id，未登录时为空串
    private String uid;
    // md5 后的设备mac
    private String deviceId;
    /**
     * The OS and model strings are kept as the caller supplies them, and stay null if never set.
     */
    private String mobileOS;
    private String mobileModel;
    // 闹钟数
    private int alarmNum;
    // 待办事项数（remindType 为 2 的提醒）
    private int noteNum;
    // 其他提醒数
    private int remindNum;
    // 限行提醒数
    private int trafficNum;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMobileOS(String mobileOS) {
        this.mobileOS = mobileOS;
    }

    public void setMobileModel(String mobileModel) {
        this.mobileModel = mobileModel;
    }

    /**
     * Any count that is never set stays at its int default of 0.
     */
    public void setAlarmNum(int alarmNum) {
        this.alarmNum = alarmNum;
    }

    public void setNoteNum(int noteNum) {
        this.noteNum = noteNum;
    }

    public void setRemindNum(int remindNum) {
        this.remindNum = remindNum;
    }

    public void setTrafficNum(int trafficNum) {
        this.trafficNum = trafficNum;
    }
}
