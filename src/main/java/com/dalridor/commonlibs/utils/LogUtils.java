/*
 * Static pass-throughs to android.util.Log at debug, info and error level, each passing its tag,
 * message and optional throwable through unchanged.
 */
package com.dalridor.commonlibs.utils;

import android.util.Log;

/**
 * 日志工具类，对android.util.Log的简单封装
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
