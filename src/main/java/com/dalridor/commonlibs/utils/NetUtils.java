/*
 * Checks connectivity through the active network in ConnectivityManager and builds a device
 * identifier. The identifier prefers the Wi-Fi MAC address and falls back to the secure ANDROID_ID
 * setting.
 */
package com.dalridor.commonlibs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 网络工具类
 */
public class NetUtils {
    /** Android 6.0起getMacAddress()对所有设备返回的固定值，不能用作设备标识 */
    private static final String FAKE_MAC = "02:00:00:00:00:00";

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the result is null, which counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * 同isNetworkConnected
     */
    public static boolean checkNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    /**
     * 设备标识：Wi-Fi的MAC地址，取不到时用ANDROID_ID；不会返回null
     */
    public static String getDeviceIDByMac(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // When there is no Wi-Fi service the MAC is treated as missing, and the ANDROID_ID path is
        // taken.
        String mac = wifi == null ? null : wifi.getConnectionInfo().getMacAddress();
        if (!TextUtils.isEmpty(mac) && !FAKE_MAC.equals(mac)) {
            return mac;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes the empty string, so callers always get a non-null value but
        // must handle an empty one.
        return androidId == null ? "" : androidId;
    }
}
