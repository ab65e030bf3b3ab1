/*
 * Thin static wrappers over the Umeng MobclickAgent analytics SDK for crash capture, page and
 * session timing, custom events and account sign-in and sign-out. The Context overloads of
 * startViewStatistics and finishViewStatistics forward to onResume and onPause, and the String
 * overloads forward to onPageStart and onPageEnd, so each start pairs with the finish that takes
 * the same kind of argument. getDeviceInfo separately builds a JSON string holding the Wi-Fi MAC
 * address and a device identifier.
 */
package com.dalridor.commonlibs.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class UmengUtils {
    private final static String TAG = "UmengUtils";

    /**
     * 开启错误统计
     *
     * @param enable 是否开启
     */
    public static void setErrorStatistics(boolean enable) {
        com.umeng.analytics.MobclickAgent.setCatchUncaughtExceptions(enable);
    }

    /**
     * 设置自动统计
     *
     * @param enable 是否开启
     */
    public static void setIsAutoStatistics(boolean enable) {
        com.umeng.analytics.MobclickAgent.openActivityDurationTrack(enable);
    }

    /**
     * 开启页面统计
     *
     * @param context 上下文
     */
    public static void startViewStatistics(Context context) {
        com.umeng.analytics.MobclickAgent.onResume(context);
    }

    /**
     * 开启页面统计
     *
     * @param pageName 页面名称
     */
    public static void startViewStatistics(String pageName) {
        // The same page name must later go to finishViewStatistics(String), so that start and end
        // refer to the same page.
        com.umeng.analytics.MobclickAgent.onPageStart(pageName);
    }

    /**
     * 结束页面统计
     *
     * @param pageName 页面名称
     */
    public static void finishViewStatistics(String pageName) {
        com.umeng.analytics.MobclickAgent.onPageEnd(pageName);
    }

    /**
     * 结束页面统计
     *
     * @param context 上下文
     */
    public static void finishViewStatistics(Context context) {
        com.umeng.analytics.MobclickAgent.onPause(context);
    }

    /**
     * 设置session之间的时间间隔
     *
     * @param millis 时长
     */
    public static void setSessionInterval(long millis) {
        // millis is how long the app may stay in the background and still continue the same
        // session when it returns.
        com.umeng.analytics.MobclickAgent.setSessionContinueMillis(millis);
    }

    /**
     * 设置是否加密
     *
     * @param enable 是否加密
     */
    public static void setEncrypt(boolean enable) {
        // Writes the SDK's public static AnalyticsConfig.sEncrypt field directly rather than going
        // through a MobclickAgent call.
        com.umeng.analytics.AnalyticsConfig.sEncrypt = enable;
    }

    /**
     * 自定义事件
     *
     * @param context 上下文
     * @param eventId 事件ID
     */
    public static void eventStatistics(Context context, String eventId) {
        com.umeng.analytics.MobclickAgent.onEvent(context, eventId);
    }

    /**
     * 自定义事件
     *
     * @param context        上下文
     * @param eventId        事件ID
     * @param attributeValue 事件属性和属性值
     */
    public static void eventStatistics(Context context, String eventId, HashMap<String, String> attributeValue) {
        com.umeng.analytics.MobclickAgent.onEvent(context, eventId, attributeValue);
    }

    /**
     * 独立账户登录统计
     *
     * @param id 用户ID
     */
    public static void userLogin(String id) {
        com.umeng.analytics.MobclickAgent.onProfileSignIn(id);
    }

    /**
     * 多账户登录统计
     *
     * @param provider 账号来源
     * @param id       用户ID
     */
    public static void userLogin(String provider, String id) {
        // The provider argument records where the account comes from, for apps that accept sign-in
        // from more than one source.
        com.umeng.analytics.MobclickAgent.onProfileSignIn(provider, id);
    }


    /**
     * 统计登出
     */
    public static void userLogout() {
        com.umeng.analytics.MobclickAgent.onProfileSignOff();
    }

    /**
     * 获取设备中mac地址
     *
     * @param context 上下文
     * @return 返回Mac地址及device id
     */
    public static String getDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            String device_id = null;
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // device_id可能返回为空
            device_id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            // device_id为空时，使用macAddress作为device_id
            String macAddress = wifi.getConnectionInfo().getMacAddress();
            // JSONObject.put with a null value removes the key, so "mac" is left out of the result
            // when no MAC address is returned.
            json.put("mac", macAddress);
            if (TextUtils.isEmpty(device_id)) {
                device_id = macAddress;
            }

            // Last fallback: when both the telephony id and the MAC address are null or empty, the
            // Settings.Secure ANDROID_ID becomes device_id.
            if (TextUtils.isEmpty(device_id)) {
                device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", device_id);
            return json.toString();
        } catch (Exception e) {
            // Any failure, such as an absent system service or a permission SecurityException, is
            // logged and returns null rather than a partly built JSON string.
            LogUtils.e(TAG, "got Exception when get mac", e);
            return null;
        }
    }

}
