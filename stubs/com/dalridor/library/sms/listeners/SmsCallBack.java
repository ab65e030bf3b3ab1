// Stand-in for the callback of the SMS verification-code service (not available); see utils/SmsManager.
package com.dalridor.library.sms.listeners;

/**
 * 短信验证码的回调，都在主线程调用
 */
public interface SmsCallBack {

    /**
     * 发送验证码的结果
     */
    void sendCode(boolean isFail);

    /**
     * 校验验证码的结果
     */
    void verifyCode(boolean isFail);

    /**
     * 重新发送前的倒计时：59 … 1，最后为 0（可以重新发送）
     */
    void waitTime(int second);

    /**
     * 出错时的提示
     */
    void exception(String msg);
}
