/*
 * Resets a user's password after SMS verification: the user enters a phone number, requests a code
 * through the shared SmsManager, types the code and a new password twice, then taps the find
 * button. Validation runs phone, then code, then password. A code that is not yet verified is
 * first submitted to SmsManager, and the reset request is sent only when the verifyCode callback
 * reports success and re-enters modify(). The isVerifySuccess flag carries that result between the
 * two passes. The SMS callback is installed during initView(), before register() in onCreate, and
 * unRegister() runs in onDestroy.
 */
package com.dalridor.xmalarm.ui;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalridor.commonlibs.utils.CodeUtils;
import com.dalridor.commonlibs.utils.Utility;
import com.dalridor.library.sms.listeners.SmsCallBack;
import com.dalridor.library.sms.utils.SmsManager;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.beans.request.UserInfoRequest;
import com.dalridor.xmalarm.beans.response.UserInfoEntity;
import com.dalridor.xmalarm.net.BaseCallBack;
import com.dalridor.xmalarm.net.RequestManager;
import com.dalridor.xmalarm.utils.Urls;
import com.dalridor.xmalarm.view.ClearEditText;

public class FindPwdActivity extends BaseActivity {
    private ClearEditText etUserPhone, etPwd, etPwdSecond, etVerify;
    private LinearLayout llPhone, llPwd, llPwdSecond, llVerify;
    private Button btnVerifyCode;
    /**
     * Set by the verifyCode callback; once true, checkVerifyCode() passes without resubmitting the
     * code, so later taps go straight to the password check.
     */
    private boolean isVerifySuccess = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        initView();
        // Runs after initView(), so the SmsCallBack set in addListener() is already in place when
        // registration happens; pairs with unRegister() in onDestroy().
        SmsManager.getInstance().register();
    }

    private void initView() {
        titleView.setTitle(getString(R.string.find_pwd));
        llPhone = (LinearLayout) findViewById(R.id.ll_find_phone);
        llPwd = (LinearLayout) findViewById(R.id.ll_find_pwd);
        llPwdSecond = (LinearLayout) findViewById(R.id.ll_find_pwd_second);
        llVerify = (LinearLayout) findViewById(R.id.ll_find_verify);
        etUserPhone = (ClearEditText) findViewById(R.id.et_user_phone);
        etUserPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        etUserPhone.setMaxLength(ClearEditText.DEFAULT_PHONE_LENGTH);
        etUserPhone.setHint(getString(R.string.input_phone_num));
        // Prefills the phone passed by LoginActivity under EXTRA_STR_PHONE; an empty or missing
        // extra leaves the field blank.
        String phone = getIntent().getStringExtra(LoginActivity.EXTRA_STR_PHONE);
        if (!TextUtils.isEmpty(phone)){
            etUserPhone.setText(phone);
        }
        etPwd = (ClearEditText) findViewById(R.id.et_pwd);
        etPwd.setHint(getString(R.string.update_pwd_hint));
        etPwd.setMaxLength(ClearEditText.MAX_PWD_LENGTH);
        etPwdSecond = (ClearEditText) findViewById(R.id.et_pwd_second);
        etPwdSecond.setHint(getString(R.string.input_pwd_again));
        etPwdSecond.setMaxLength(ClearEditText.MAX_PWD_LENGTH);
        etVerify = (ClearEditText) findViewById(R.id.et_verify);
        etVerify.setInputType(InputType.TYPE_CLASS_NUMBER);
        etVerify.setHint(getString(R.string.input_verify_code));
        etVerify.setMaxLength(ClearEditText.DEFAULT_VERIFY_LENGTH);
        btnVerifyCode = (Button) findViewById(R.id.btn_verify_code);
        addListener();
    }

    private void addListener() {
        findViewById(R.id.btn_find).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modify();
            }
        });
        btnVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyCode();
            }
        });
        // Each focus listener outlines its row's container with the blue shape while its field has
        // focus and with the gray one otherwise.
        etUserPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                llPhone.setBackgroundResource(hasFocus? R.drawable.shape_blue: R.drawable.shape_gray);
            }
        });
        etPwdSecond.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                llPwdSecond.setBackgroundResource(hasFocus? R.drawable.shape_blue: R.drawable.shape_gray);
            }
        });
        etPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                llPwd.setBackgroundResource(hasFocus? R.drawable.shape_blue: R.drawable.shape_gray);
            }
        });
        etVerify.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                llVerify.setBackgroundResource(hasFocus? R.drawable.shape_blue: R.drawable.shape_gray);
            }
        });
        SmsManager.getInstance().setSmsCallBack(new SmsCallBack() {
            @Override
            public void sendCode(boolean isFail) {
                // On a successful send the button stays disabled until waitTime() re-enables it;
                // on failure it is enabled again so the user can retry at once.
                Utility.showToast(isFail?getString(R.string.send_verify_fail):
                        getString(R.string.send_verify_success));
                btnVerifyCode.setEnabled(isFail);
            }

            @Override
            public void verifyCode(boolean isFail) {
                // Second half of the two-pass check: a verified code calls modify() again, which
                // now passes checkVerifyCode() and continues to the password check and the reset
                // request; a failed code only hides the dialog.
                showLoadingDialog(false);
                isVerifySuccess = !isFail;
                if (isVerifySuccess){
                    modify();
                }
            }

            @Override
            public void waitTime(int second) {
                // Only 1 to 59 seconds show the countdown label, e.g. 42 formats time_second with
                // 42; 0 or any value outside that range restores the label and enables the button.
                if (second > 0 && second < 60){
                    btnVerifyCode.setText(String.format(getString(R.string.time_second), second));
                }else{
                    btnVerifyCode.setText(R.string.get_verify_code);
                    btnVerifyCode.setEnabled(true);
                }
            }

            @Override
            public void exception(String exception) {
                showLoadingDialog(false);
                if (!TextUtils.isEmpty(exception)){
                    Utility.showToast(exception);
                }
            }
        });
    }

    private void getVerifyCode() {
        // Nothing is sent unless checkPhone() accepts the number; otherwise its error toast is
        // shown.
        if (checkPhone()){
            SmsManager.getInstance().sendVerifyCode(etUserPhone.getText());
        }
    }

    private void modify() {
        // On the first pass for a new code this is false, because checkVerifyCode() submits the
        // code and waits for the callback.
        if (checkInput()){
            UserInfoRequest request = new UserInfoRequest();
            request.setMobile(etUserPhone.getText());
            // The second entry is hashed, and checkPwd() has confirmed it equals the first, so
            // either field gives the same MD5 digest.
            request.setPassword(CodeUtils.md5(etPwdSecond.getText()));
            showLoadingDialog(true);
            RequestManager.getInstance().post(Urls.POST_RESET_PWD, request ,
                    new BaseCallBack<UserInfoEntity>() {
                @Override
                public void onSuccess(int statusCode, UserInfoEntity response, long id) {
                    showLoadingDialog(false);
                    // A response with no body hides the dialog but leaves the screen open without
                    // a toast; with a body, RESULT_OK is set before closing so the caller receives
                    // it.
                    if (response != null && response.getBody() != null){
                        Utility.showToast(getString(R.string.find_pwd_success));
                        setResult(RESULT_OK);
                        onBackPressed();
                    }
                }

                @Override
                public void onFailure(int statusCode, String response, long id, Throwable error) {
                    showLoadingDialog(false);
                    Utility.showToast(getString(R.string.find_pwd_fail));
                }
            });
        }
    }

    private boolean checkInput(){
        // Short-circuits in this order, so the code is never submitted for an invalid phone and
        // the password is only checked once the code is verified; each failing check shows its own
        // toast.
        return checkPhone() && checkVerifyCode() && checkPwd();
    }

    private boolean checkPwd() {
        // Passes only when the first entry has at least MIN_PWD_LENGTH characters and the second
        // entry matches it exactly.
        boolean result = false;
        String pwd = etPwd.getText();
        if (pwd.length() < ClearEditText.MIN_PWD_LENGTH){
            Utility.showToast(getString(R.string.pwd_error_hint));
        }else{
            String pwdSecond = etPwdSecond.getText();
            if (!pwdSecond.equals(pwd)){
                Utility.showToast(getString(R.string.pwd_not_same));
            }else {
                result = true;
            }
        }
        return result;
    }

    private boolean checkVerifyCode(){
        boolean result = false;
        String verifyCode = etVerify.getText();
        // A code shorter than DEFAULT_VERIFY_LENGTH is rejected locally; a full-length code not
        // yet verified is sent to SmsManager and false is returned while the loading dialog waits
        // for verifyCode() or exception().
        if (verifyCode.length() < ClearEditText.DEFAULT_VERIFY_LENGTH) {
            Utility.showToast(getString(R.string.input_verify_error));
        }else if (!isVerifySuccess){
            SmsManager.getInstance().submitVerifyCode(etUserPhone.getText(),verifyCode);
            showLoadingDialog(true);
        } else {
            result = true;
        }
        return result;
    }

    private boolean checkPhone(){
        String phone = etUserPhone.getText();
        boolean result = true;
        if (!Utility.isValidPhone(phone)){
            Utility.showToast(getString(R.string.input_phone_error));
            result = false;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy(), matching the register() call made in onCreate().
        SmsManager.getInstance().unRegister();
        super.onDestroy();
    }
}
