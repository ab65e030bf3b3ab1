// Stand-in for the SMS verification-code service (not available): no SMS is sent, the code is written to the log.
package com.dalridor.library.sms.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalridor.library.sms.listeners.SmsCallBack;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * 短信验证码(单例)。sendVerifyCode 为手机号生成4位验证码并写到日志（tag "SmsManager"），
 * submitVerifyCode 校验它。回调都在主线程。
 */
public final class SmsManager {

    /**
     * Keeps the latest code (1000 to 9999) for each phone number and, after each send, counts down
     * once a second from 59 to 0, all on the main looper. Callbacks reach the listener only
     * between register and unRegister, and unRegister also stops the countdown.
     */
    private static final String TAG = "SmsManager";
    /**
     * 重新发送前等待的秒数
     */
    private static final int WAIT_SECONDS = 60;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    /**
     * 手机号 -> 最近一次发送的验证码
     */
    private final Map<String, String> codes = new HashMap<>();
    private SmsCallBack smsCallBack;
    private boolean isRegistered;
    private int waitSecond;

    private SmsManager() {
    }

    public static SmsManager getInstance() {
        if (sInstance == null) {
            synchronized (SmsManager.class) {
                if (sInstance == null) {
                    sInstance = new SmsManager();
                }
            }
        }
        return sInstance;
    }

    private static SmsManager sInstance;

    /**
     * 开始接收回调
     */
    public void register() {
        isRegistered = true;
    }

    /**
     * 停止倒计时并丢弃回调
     */
    public void unRegister() {
        isRegistered = false;
        handler.removeCallbacks(countDown);
        smsCallBack = null;
    }

    public void setSmsCallBack(SmsCallBack smsCallBack) {
        this.smsCallBack = smsCallBack;
    }

    public void sendVerifyCode(final String phone) {
        final String code = String.valueOf(1000 + random.nextInt(9000));
        handler.post(new Runnable() {
            @Override
            public void run() {
                codes.put(phone, code);
                Log.i(TAG, "verify code for " + phone + ": " + code);
                SmsCallBack callBack = callBack();
                if (callBack != null) callBack.sendCode(false);
                handler.removeCallbacks(countDown);
                waitSecond = WAIT_SECONDS;
                countDown.run();
            }
        });
    }

    /**
     * 验证码与该手机号最近一次发送的相同时成功；没有给该手机号发过验证码则失败
     */
    public void submitVerifyCode(final String phone, final String code) {
        // 总是post：调用方在提交之后才显示加载框，结果要在那之后到达
        handler.post(new Runnable() {
            @Override
            public void run() {
                SmsCallBack callBack = callBack();
                if (callBack != null) callBack.verifyCode(!code.equals(codes.get(phone)));
            }
        });
    }

    private SmsCallBack callBack() {
        return isRegistered ? smsCallBack : null;
    }

    // 每秒回调一次 waitTime：59 … 1, 0
    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            waitSecond--;
            SmsCallBack callBack = callBack();
            if (callBack != null) callBack.waitTime(waitSecond);
            if (waitSecond > 0) handler.postDelayed(this, 1000);
        }
    };
}
