/*
 * Holds the columns shared by AlarmInfo, LimitInfo and RemindInfo: on/off state, reminder mode,
 * ring source and owning user, with plain accessors. It has no table annotation itself; ORMLite
 * maps these fields into the table of each subclass, and the constants give the int codes those
 * columns hold.
 */
package com.dalridor.xmalarm.db.dao;

import com.j256.ormlite.field.DatabaseField;

/**
 * 基础数据类
 *
 */
public class BaseInfo {
    /**
     * Booleans are kept as int columns holding FALSE or TRUE; an enable that is never set reads as
     * 0, which equals FALSE.
     */
    public static final int FALSE = 0;
    public static final int TRUE = 1;
    /**
     * Codes for ringType; the shown defaults all choose RING_TYPE_RAW_RING and put a raw resource
     * id in ringId.
     */
    public static final int RING_TYPE_RING = 0;// 系统自带
    public static final int RING_TYPE_MUSIC = 1;// 音乐
    public static final int RING_TYPE_RAW_RING = 2;// res/raw

    /**
     * Codes for alarmFlag; SOUND_VIBRATOR is 0, so an instance whose flag is never set also means
     * sound and vibration.
     */
    public static final int SOUND_VIBRATOR = 0;// 响铃和震动
    public static final int VIBRATOR = 1;// 震动
    public static final int SOUND = 2;// 响铃

    /**
     * Public so queries can filter by user with the same column name the userId field is mapped
     * to.
     */
    public static final String COLUMN_UID = "uid";

    /**
     * 是否开启 - TRUE - 开启 - FALSE - 关闭
     */
    @DatabaseField(columnName = "enable")
    private int enable;
    /**
     * 提醒方式 - SOUND_VIBRATOR - 响铃和震动 - VIBRATOR - 震动 - SOUND - 响铃
     */
    @DatabaseField(columnName = "alarmFlag")
    private int alarmFlag; // 提醒方式id
    @DatabaseField(columnName = "ringType")
    private int ringType; // 铃声类型
    @DatabaseField(columnName = "ringId")
    private int ringId; // 系统铃声
    @DatabaseField(columnName = "ringName")
    private String ringName;
    @DatabaseField(columnName = "ringUri")
    private String ringUri; // 铃声
    @DatabaseField(columnName = "musicPath")
    private String musicPath; // 铃声路径
    @DatabaseField(columnName = COLUMN_UID)
    private int userId;


    public int getRingType() {
        return ringType;
    }

    public void setRingType(int ringType) {
        this.ringType = ringType;
    }

    public int getRingId() {
        return ringId;
    }

    public void setRingId(int ringId) {
        this.ringId = ringId;
    }

    public String getRingName() {
        return ringName;
    }

    public void setRingName(String ringName) {
        this.ringName = ringName;
    }

    public String getRingUri() {
        return ringUri;
    }

    public void setRingUri(String ringUri) {
        this.ringUri = ringUri;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getAlarmFlag() {
        return alarmFlag;
    }

    public void setAlarmFlag(int alarmFlag) {
        this.alarmFlag = alarmFlag;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
