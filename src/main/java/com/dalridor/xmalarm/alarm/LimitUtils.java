/*
 * Schedules and cancels the traffic-limit alarm for a LimitInfo and holds small limit helpers: a
 * plate-versus-city check, a holiday-city check and the default snooze choices. Scheduling goes
 * from createOrUpdateLimit through the two createOrCancelLimit overloads into AlarmManagerUtil.
 * All three use the "com.dalridor.alarm.limit.clock" action, keyed by the limit id. The trigger
 * time comes from LimitTimeUtils.calculateTimeInMillis.
 */
package com.dalridor.xmalarm.alarm;

import android.content.Context;
import android.text.TextUtils;

import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.XMApp;
import com.dalridor.xmalarm.beans.UiCheckItem;
import com.dalridor.xmalarm.db.dao.LimitInfo;

import java.util.ArrayList;
import java.util.List;

public class LimitUtils {

    /**
     * Shortcut that always schedules, never cancels, so it can be called again after a LimitInfo
     * changes to move its alarm.
     */
    public static void createOrUpdateLimit(Context context, LimitInfo limitInfo) {
        createOrCancelLimit(context, limitInfo, false);
    }

    /**
     * Defaults isCancelNewAlarm to true when cancelling; the flag is ignored when scheduling.
     */
    public static void createOrCancelLimit(Context context, LimitInfo limitInfo, boolean isCancel) {
        createOrCancelLimit(context, limitInfo, isCancel, true);
    }

    /**
     * The action string and limit id must match between the set and cancel calls, or a cancel will
     * not find the alarm that was set.
     */
    public static void createOrCancelLimit(Context context, LimitInfo limitInfo, boolean isCancel, boolean isCancelNewAlarm) {
        if (isCancel) {
            AlarmManagerUtil.cancelAlarm(context, "com.dalridor.alarm.limit.clock",
                    limitInfo.getLimitId(), isCancelNewAlarm);
        } else {
            AlarmManagerUtil.setAlarm(context, "com.dalridor.alarm.limit.clock",
                    LimitTimeUtils.calculateTimeInMillis(limitInfo), limitInfo.getLimitId());
        }
    }

    // True when the plate is not registered in the given city
    public static boolean isOtherCity(String carNo, String cityName) {
        boolean result = false;
        // A city name matching none of the three listed cities always gives false, and a null
        // cityName or carNo throws. Example: cityName containing 北京 with carNo "津A12345" has no 京,
        // so the result is true.
        if ((cityName.contains("北京") && !carNo.contains("京")) ||
                (cityName.contains("天津") && !carNo.contains("津")) ||
                (cityName.contains("杭州") && !carNo.contains("浙A"))) {
            result = true;
        }
        return result;
    }

    public static boolean isAutoHoliday(LimitInfo limitInfo) {
        boolean result = false;
        // Null-safe: a null LimitInfo or an empty city name gives false, and only a city name
        // containing 兰州 gives true.
        if (limitInfo != null &&
                !TextUtils.isEmpty(limitInfo.getCityName()) &&
                limitInfo.getCityName().contains("兰州")) result = true;
        return result;
    }

    /**
     * Builds a new list on each call with five preset entries, whose obj holds the delay in
     * minutes (15, 30, 60, 180, 360), then one custom entry.
     */
    public static List<UiCheckItem<Integer>> defaultWakeLaterTimes() {
        List<UiCheckItem<Integer>> wakeLaterTimes = new ArrayList<>();
        UiCheckItem<Integer> wakeLaterTime = new UiCheckItem<>();
        wakeLaterTime.setObj(15);
        wakeLaterTime.setResId(R.drawable.icon_choice_clock15);
        wakeLaterTime.setContent(String.format(XMApp.getInstance().getString(R.string.unit_minute), 15));
        wakeLaterTimes.add(wakeLaterTime);

        wakeLaterTime = new UiCheckItem<>();
        wakeLaterTime.setObj(30);
        wakeLaterTime.setResId(R.drawable.icon_choice_clock30);
        wakeLaterTime.setContent(String.format(XMApp.getInstance().getString(R.string.unit_minute), 30));
        wakeLaterTimes.add(wakeLaterTime);

        wakeLaterTime = new UiCheckItem<>();
        wakeLaterTime.setObj(60);
        wakeLaterTime.setResId(R.drawable.icon_choice_clock1h);
        // From here the label uses the hour unit with the hour count, so the obj of 60 minutes is
        // shown as 1 hour, 180 as 3 and 360 as 6.
        wakeLaterTime.setContent(String.format(XMApp.getInstance().getString(R.string.unit_hour), 1));
        wakeLaterTimes.add(wakeLaterTime);

        wakeLaterTime = new UiCheckItem<>();
        wakeLaterTime.setObj(180);
        wakeLaterTime.setResId(R.drawable.icon_choice_clock3h);
        wakeLaterTime.setContent(String.format(XMApp.getInstance().getString(R.string.unit_hour), 3));
        wakeLaterTimes.add(wakeLaterTime);

        wakeLaterTime = new UiCheckItem<>();
        wakeLaterTime.setObj(360);
        wakeLaterTime.setResId(R.drawable.icon_choice_clock6h);
        wakeLaterTime.setContent(String.format(XMApp.getInstance().getString(R.string.unit_hour), 6));
        wakeLaterTimes.add(wakeLaterTime);

        // Custom entry carries no preset minutes
        wakeLaterTime = new UiCheckItem<>();
        // obj is left unset here, so code reading obj from this entry must handle the missing
        // value.
        wakeLaterTime.setResId(R.drawable.icon_choice_clock_custom);
        wakeLaterTime.setContent(XMApp.getInstance().getString(R.string.custom));
        wakeLaterTimes.add(wakeLaterTime);
        return wakeLaterTimes;
    }
}
