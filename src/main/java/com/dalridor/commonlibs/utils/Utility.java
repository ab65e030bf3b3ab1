/*
 * Holds the application context set by init and uses it for Toasts posted to the main looper. It
 * also checks phone and plate strings with precompiled regexes, pads numbers, opens URLs, toggles
 * the soft keyboard, and gates actions behind a network check that shows a dialog. init must run
 * before the context-free showToast, and before DensityUtil.dimen2Px, which reads the same
 * package-private field.
 */
package com.dalridor.commonlibs.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dalridor.commonlibs.R;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 通用工具类
 */
public class Utility {
    /** 应用上下文，由Application.onCreate调用init设置 */
    static Context sContext;

    /**
     * Bound to the main looper when the class loads, so posted runnables run on the UI thread
     * whichever thread calls.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /** 11位手机号 */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /** 车牌号：省份简称 + 字母 + 5~6位字母或数字 */
    private static final Pattern CAR_NUM = Pattern.compile("^[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}$");

    /**
     * 保存应用上下文，在Application.onCreate中调用
     */
    public static void init(Context context) {
        // Storing the application context rather than the caller's context keeps an Activity out
        // of this static field.
        sContext = context.getApplicationContext();
    }

    /**
     * 显示Toast，可在任意线程调用
     */
    public static void showToast(final String msg) {
        // Toast must be shown on a Looper thread, and posting to the main handler lets worker
        // threads call this method; msg is final so the runnable can capture it.
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 是否为有效的手机号
     */
    public static boolean isValidPhone(String phone) {
        // matches() must cover the whole string: a 1, then a digit from 3 to 9, then nine more
        // digits, so 11 digits pass while 10 or 12 digits, or a second digit of 2, fail.
        return PHONE.matcher(phone).matches();
    }

    /**
     * 是否为有效的车牌号，null返回false
     */
    public static boolean carNumIsValid(String carNum) {
        // A match is one CJK character, one uppercase letter, then 5 or 6 uppercase letters or
        // digits, so 7 or 8 characters in all; lowercase letters fail.
        return carNum != null && CAR_NUM.matcher(carNum).matches();
    }

    /**
     * 补齐两位，如 7 -> "07"
     */
    public static String getTwoPlaceStr(int num) {
        // Locale.US keeps the digits ASCII whatever the default locale is; 123 prints as "123" and
        // -7 as "-7", since both already fill two places.
        return String.format(Locale.US, "%02d", num);
    }

    /**
     * 检查网络，无网络时弹出单按钮提示框，点击按钮执行listener
     *
     * @return 有网络返回true
     */
    public static boolean checkNet(Context context, DialogInterface.OnClickListener listener) {
        if (NetUtils.isNetworkConnected(context)) {
            return true;
        }
        // The dialog only informs the user; the false return is what stops the caller's action,
        // and the listener runs when the button is tapped.
        AlertDialogUtils.showSingleBtnDialog(context, R.string.reminder, R.string.no_network_hint, listener);
        return false;
    }

    /**
     * 用系统浏览器等打开链接
     */
    public static void openUriWithIntent(Context context, String url) {
        try {
            // When no activity can handle the intent, the error is logged and the method returns
            // normally.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            LogUtils.e("Utility", "no activity to open " + url, e);
        }
    }

    /**
     * 显示或隐藏软键盘
     */
    public static void showSoftInput(Context context, View view, boolean show) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            // Flag 0 asks for an explicit show. Hiding uses the view's window token, so the view
            // must be attached to a window.
            imm.showSoftInput(view, 0);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 显示(SHOW_IMPLICIT)或隐藏软键盘
     */
    public static void showSoftInputImplicitly(Context context, View view, boolean show) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
