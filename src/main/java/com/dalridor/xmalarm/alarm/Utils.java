/*
 * Shared helpers for the alarm package. It has number parsing, a check for whether a time of day
 * has passed, and an upload of device and item counts. It syncs holiday and limit-rule data from
 * the server into the database and reschedules limit alarms when that data changes. setNext
 * chooses the follow-up for an alarm that has just fired by its action string. syncGetupLimit sets
 * limit alarms relative to the current time for today's enabled limits.
 */
package com.dalridor.xmalarm.alarm;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dalridor.commonlibs.utils.CodeUtils;
import com.dalridor.commonlibs.utils.LogUtils;
import com.dalridor.commonlibs.utils.NetUtils;
import com.dalridor.commonlibs.utils.Utility;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.XMApp;
import com.dalridor.xmalarm.beans.request.UploadInfoRequest;
import com.dalridor.xmalarm.beans.response.AllLimitRuleResponse;
import com.dalridor.xmalarm.beans.response.HolidayResponse;
import com.dalridor.xmalarm.beans.response.LimitRuleResponse;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.AlarmDetailInfo;
import com.dalridor.xmalarm.db.dao.AlarmInfo;
import com.dalridor.xmalarm.db.dao.BaseInfo;
import com.dalridor.xmalarm.db.dao.HolidayInfo;
import com.dalridor.xmalarm.db.dao.LimitInfo;
import com.dalridor.xmalarm.db.dao.LimitRule;
import com.dalridor.xmalarm.db.dao.RemindInfo;
import com.dalridor.xmalarm.net.BaseCallBack;
import com.dalridor.xmalarm.net.RequestManager;
import com.dalridor.xmalarm.utils.Urls;
import com.dalridor.xmalarm.utils.UserManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class Utils {

    /**
     * Null or empty gives 0. Non-numeric text still throws NumberFormatException from
     * Integer.parseInt.
     */
    public static int parseIntSafely(String data) {
        int result = 0;
        if (!TextUtils.isEmpty(data)) {
            result = Integer.parseInt(data);
        }
        return result;
    }

    /**
     * An empty array returns Integer.MAX_VALUE.
     */
    public static int min(int[] in) {
        int min = Integer.MAX_VALUE;
        for (int a : in) {
            if (a <= min) min = a;
        }
        return min;
    }

    // Whether the given time of day has already passed today
    public static boolean isTimePass(int hour, int minute) {
        // Returns false only while now is earlier than hour:minute, or in second 0 of that exact
        // minute. Example: target 8:30 at 08:30:00 gives false and at 08:30:05 gives true. Target
        // 9:00 at 08:59 gives false.
        boolean result = true;
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        if (currentHour > hour) result = true;
        else {
            int currentMinute = calendar.get(Calendar.MINUTE);
            if (hour == currentHour) {
                if (currentMinute > minute) result = true;
                else if (minute == currentMinute) {
                    int currentSecond = calendar.get(Calendar.SECOND);
                    if (currentSecond < 1) result = false;
                } else result = false;
            } else result = false;
        }
        return result;
    }

    public static void uploadInfo() {
        // Without a network it returns at once and sends nothing.
        if (NetUtils.checkNetworkAvailable(XMApp.getInstance())) {
            UploadInfoRequest req = null;
            try {
                // Once req is built it stays non-null. A database failure in a later step is
                // logged and the fields filled before it are still posted.
                req = new UploadInfoRequest();
                String uid = UserManager.getInstance().getUid();
                // A null uid is sent as an empty string rather than left out.
                if (uid == null) uid = "";
                req.setUid(uid);
                String mac = NetUtils.getDeviceIDByMac(XMApp.getInstance());
                // The raw device id is not sent; it is passed through CodeUtils.md5 first.
                req.setDeviceId(CodeUtils.md5(mac));
                req.setMobileOS(Build.VERSION.RELEASE);
                req.setMobileModel(Build.MODEL);
                req.setAlarmNum(OrmDBUtils.queryAllAlarms().size());
                List<RemindInfo> remindInfos = OrmDBUtils.queryAllReminds();
                int noteNum = 0, remindNum = 0;
                for (RemindInfo info : remindInfos) {
                    // Reminds of TYPE_WAIT_ITEM count as notes and every other remind type counts
                    // as a reminder, so the two counts add up to all reminds.
                    if (info.getRemindType() == RemindInfo.TYPE_WAIT_ITEM) noteNum++;
                    else remindNum++;
                }
                req.setNoteNum(noteNum);
                req.setRemindNum(remindNum);
                req.setTrafficNum(OrmDBUtils.queryAllLimits().size());
            } catch (Exception e) {
                LogUtils.e("upload", "got exception when query info", e);
            }
            if (req != null) {
                RequestManager.getInstance().post(Urls.POST_UPLOAD_INFO, req, new BaseCallBack() {
                    @Override
                    public void onSuccess(int status, Object jsonResult, long timeStamp) {
                        LogUtils.d("upload", "upload info success");
                    }

                    @Override
                    public void onFailure(int status, String err, long timeStamp, Throwable ex) {
                        LogUtils.e("upload", "upload info fail " + err, ex);
                    }
                });
            }
        }
    }

    public static void updateHoliday(boolean isToast) {
        // Fetches the server's holiday list. A null or empty body leaves the stored holidays alone
        // and shows no toast.
        RequestManager.getInstance().get(Urls.GET_HOLIDAY_LIST, new BaseCallBack<HolidayResponse>() {
            @Override
            public void onSuccess(int status, HolidayResponse jsonResult, long timeStamp) {
                if (jsonResult != null && jsonResult.getBody() != null && !jsonResult.getBody().isEmpty()) {
                    // Database work and the alarm update run through
                    // AlarmUpdateManager.runOnThisService rather than directly in the network
                    // callback.
                    AlarmUpdateManager.getInstance().runOnThisService(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                List<HolidayInfo> infos = OrmDBUtils.queryAllHoliday();
                                boolean isNeedSave = false;
                                // A missing, empty or differently sized local list forces a save.
                                // Example: 10 local and 11 server entries give a save without
                                // comparing items.
                                if (infos == null || infos.isEmpty() || infos.size() != jsonResult.getBody().size()) {
                                    isNeedSave = true;
                                }
                                // Same size: save only if some server holiday is missing locally
                                if (!isNeedSave) {
                                    for (Long holiday : jsonResult.getBody()) {
                                        if (!existHoliday(holiday, infos)) {
                                            isNeedSave = true;
                                            break;
                                        }
                                    }
                                }
                                // The whole server list is saved, then limit alarms are recomputed
                                // so their times reflect the new holidays.
                                if (isNeedSave) {
                                    List<HolidayInfo> result = new ArrayList<>();
                                    for (Long holiday : jsonResult.getBody()) {
                                        result.add(new HolidayInfo(holiday));
                                    }
                                    OrmDBUtils.saveHolidayInfos(result);
                                    AlarmUpdateManager.getInstance().startUpdateAlarms(XMApp.getInstance(), AlarmUpdateManager.UPDATE_TYPE_LIMIT, true);
                                }
                            } catch (SQLException e) {
                                LogUtils.e("updateHoliday", "got SQLException when save holiday", e);
                                // Returns early so the success toast is skipped when saving fails.
                                // A run that finds nothing to save still shows it.
                                return;
                            }
                            if (isToast)
                                Utility.showToast(XMApp.getInstance().getString(R.string.update_data_success));
                        }
                    });
                }
            }

            @Override
            public void onFailure(int status, String err, long timeStamp, Throwable ex) {
                LogUtils.e("updateHoliday", "updateHoliday fail " + err, ex);
            }
        });
    }

    /**
     * Compares with Objects.equals, so a null holiday value only matches a null stored value.
     */
    private static boolean existHoliday(Long holiday, List<HolidayInfo> infos) {
        boolean result = false;
        for (HolidayInfo info : infos) {
            if (Objects.equals(holiday, info.getHoliday())) {
                result = true;
                break;
            }
        }
        return result;
    }


    public static void updateLimitCityRule(boolean isToast) {
        // Fetches the limit rules for every city. On failure nothing is logged or shown.
        RequestManager.getInstance().get(Urls.GET_LIMIT_CITY, new BaseCallBack<AllLimitRuleResponse>() {
            @Override
            public void onSuccess(int status, AllLimitRuleResponse jsonResult, long timeStamp) {
                // The toast depends only on a non-null response, not on whether saveLimitCity
                // finds anything to save.
                if (jsonResult != null) {
                    saveLimitCity(jsonResult.getBody());
                    if (isToast) {
                        Utility.showToast(XMApp.getInstance().getString(R.string.update_data_success));
                    }
                }
            }

            @Override
            public void onFailure(int status, String err, long timeStamp, Throwable ex) {
            }
        });
    }

    /**
     * Same size-then-membership check as the holiday sync, but rules are matched by server id. A
     * null or empty server list does nothing.
     */
    private static void saveLimitCity(List<LimitRuleResponse> limitRules) {
        if (limitRules != null && !limitRules.isEmpty()) {
            AlarmUpdateManager.getInstance().runOnThisService(new Runnable() {
                @Override
                public void run() {
                    List<LimitRule> result = new ArrayList<>();
                    try {
                        List<LimitRule> dbLimitRules = OrmDBUtils.queryAllLimitRules();
                        boolean isNeedSave = false;
                        if (dbLimitRules == null || dbLimitRules.isEmpty() || dbLimitRules.size() != limitRules.size()) {
                            isNeedSave = true;
                        }
                        // Same size: save only if some server rule is missing locally
                        if (!isNeedSave) {
                            for (LimitRuleResponse response : limitRules) {
                                // toDao() is called again when building the save list, so each
                                // response is converted twice when a save is needed.
                                String serverId = response.toDao().getServerId();
                                if (!existRule(serverId, dbLimitRules)) {
                                    isNeedSave = true;
                                    break;
                                }
                            }
                        }
                        if (isNeedSave) {
                            for (LimitRuleResponse response : limitRules) {
                                result.add(response.toDao());
                            }
                            OrmDBUtils.saveLimitRules(result);
                            // Limit alarms are recomputed after the save so they use the new
                            // rules.
                            AlarmUpdateManager.getInstance().startUpdateAlarms(XMApp.getInstance(), AlarmUpdateManager.UPDATE_TYPE_LIMIT, true);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    private static boolean existRule(String serverId, List<LimitRule> dbLimitRules) {
        boolean result = false;
        for (LimitRule rule : dbLimitRules) {
            // Stored rules with an empty server id never match, so a server rule counts as missing
            // if its only local copy lacks an id.
            if (!TextUtils.isEmpty(rule.getServerId()) && rule.getServerId().equals(serverId)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the alarm time of the first row the query gives for this action and id. It returns
     * -1 when there is no row or the query throws.
     */
    public static long queryAlarmTime(String action, int id) {
        List<AlarmDetailInfo> infos = null;
        try {
            infos = OrmDBUtils.queryAllLaterAlarm(action, id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return infos == null || infos.isEmpty() ? -1 : infos.get(0).getAlarmTime();
    }


    /**
     * Called after an alarm fires to set or end its follow-up. An unknown action does nothing.
     */
    public static void setNext(Context context, int id, String action) {
        if ("com.dalridor.alarm.alarm.clock".equals(action) ||
                "com.dalridor.alarm.alarm.cycle.clock".equals(action)) {
            // A cycle-clock id is a cycle id, so it is first mapped to its alarm id. A plain
            // alarm-clock id is already the alarm id.
            setNextAlarm(context, "com.dalridor.alarm.alarm.cycle.clock".equals(action) ?
                    OrmDBUtils.queryAlarmInfoByCycleId(id) : id);
        } else if ("com.dalridor.alarm.remind.clock".equals(action)) {
            setNextRemind(context, id);
        } else if ("com.dalridor.alarm.limit.clock".equals(action)) {
            setNextLimit(context, id);
        }
    }

    /**
     * A failed lookup or a deleted limit means nothing is rescheduled.
     */
    private static void setNextLimit(Context context, int limitId) {
        LimitInfo limitInfo = null;
        try {
            limitInfo = OrmDBUtils.queryLimitById(limitId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (limitInfo != null) {
            LimitUtils.createOrUpdateLimit(context, limitInfo);
        }
    }

    private static void setNextRemind(Context context, int remindId) {
        try {
            RemindInfo remindInfo = OrmDBUtils.queryRemindById(remindId);
            if (remindInfo != null) {
                // One-time reminders get disabled once fired
                if (remindInfo.getRemindType() == RemindInfo.TYPE_TEMP) {
                    remindInfo.setEnable(BaseInfo.FALSE);
                    OrmDBUtils.saveRemindInfo(remindInfo);
                } else {
                    RemindUtils.createOrUpdateRemind(context, remindInfo);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private static void setNextAlarm(Context context, int alarmId) {
        AlarmInfo alarmInfo = null;
        try {
            alarmInfo = OrmDBUtils.queryAlarmById(alarmId);
            if (alarmInfo != null) {
                // Only a one-time alarm that is not ALARM_TYPE_CYCLE is switched off. Every other
                // alarm is rescheduled through AlarmUtils.
                if (AlarmTimeUtils.isOnceAlarm(alarmInfo) &&
                        alarmInfo.getAlarmType() != AlarmInfo.ALARM_TYPE_CYCLE) {
                    alarmInfo.setEnable(BaseInfo.FALSE);
                    OrmDBUtils.saveAlarmInfo(alarmInfo);
                } else {
                    AlarmUtils.createOrUpdateAlarm(context, alarmInfo);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds today's enabled limits that are set to follow getting up and sets each to fire
     * getSleepTime() minutes from now.
     */
    public static void syncGetupLimit(Context context) {
        List<LimitInfo> limitInfos = null;
        try {
            limitInfos = OrmDBUtils.queryAllLimits();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (limitInfos != null) {
            List<LimitInfo> result = new ArrayList<>();
            for (LimitInfo info : limitInfos) {
                if (info.getEnable() == BaseInfo.TRUE &&
                        info.getIsSyncGetup() == 1 &&
                        LimitTimeUtils.isTodayLimit(info)) result.add(info);
            }
            for (LimitInfo info : result) {
                Calendar calendar = Calendar.getInstance();
                // Calendar's lenient overflow carries minutes past 59 into the hour and day.
                // Example: at 23:50 with a sleep time of 20, the alarm fires at 00:10 the next
                // day.
                calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + info.getSleepTime());
                calendar.set(Calendar.SECOND, 3);
                // Uses the same limit action and id as LimitUtils, but this setAlarm overload
                // takes an extra flag set to true.
                AlarmManagerUtil.setAlarm(context, "com.dalridor.alarm.limit.clock", calendar.getTimeInMillis(), info.getLimitId(), true);
            }
        }
    }
}
