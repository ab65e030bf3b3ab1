/*
 * Reads and writes boolean and long values in a private SharedPreferences file named by the
 * caller, opening the file on every call. When a key is absent, reads return the caller's default.
 */
package com.dalridor.commonlibs.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类，写入使用apply()(可在子线程调用)
 */
public class PrefUtils {

    private static SharedPreferences getPrefs(Context ctx, String fileName) {
        return ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanPreferences(Context ctx, String fileName, String key, boolean def) {
        return getPrefs(ctx, fileName).getBoolean(key, def);
    }

    public static void setBooleanPreferences(Context ctx, String fileName, String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk asynchronously, so a
        // later get already sees the new value; no write result is reported.
        getPrefs(ctx, fileName).edit().putBoolean(key, value).apply();
    }

    public static long getLongPreferences(Context ctx, String fileName, String key, long def) {
        return getPrefs(ctx, fileName).getLong(key, def);
    }

    public static void setLongPreferences(Context ctx, String fileName, String key, long value) {
        getPrefs(ctx, fileName).edit().putLong(key, value).apply();
    }
}
