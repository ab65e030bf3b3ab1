/*
 * Registers an account from a phone number, an SMS code and a password. The SmsManager singleton
 * is registered in onCreate and unregistered in onDestroy, and its callback is set once in
 * addListener. register runs checkInput, which checks the phone, then the code, then the password.
 * While the code is unconfirmed, the code check sends it to the SMS service and returns false, and
 * the verifyCode callback later calls register again. On server success the user info is stored, a
 * UserInfoChangeEvent is posted, RESULT_OK is set and the page closes.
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
import com.dalridor.xmalarm.event.UserInfoChangeEvent;
import com.dalridor.xmalarm.net.BaseCallBack;
import com.dalridor.xmalarm.net.RequestManager;
import com.dalridor.xmalarm.utils.Urls;
import com.dalridor.xmalarm.utils.UserManager;
import com.dalridor.xmalarm.view.ClearEditText;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>
 * 注册页 (只用手机号，验证码，密码注册)
 */
public class RegisterActivity extends BaseActivity {

    private ClearEditText etUserPhone;
    private ClearEditText etPwd;
    private ClearEditText etVerify;
    private Button btnVerifyCode;
    private LinearLayout llPhone;
    private LinearLayout llPwd;
    private LinearLayout llVerify;

    /**
     * True only after the verifyCode callback reports success; any edit of the phone field resets
     * it, so a code confirmed for one number is never reused for another.
     */
    private boolean isVerifySuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initView();

        // Registering here pairs with unRegister in onDestroy; the callback that receives results
        // is attached later, in addListener.
        SmsManager.getInstance().register();
    }

    private void initView() {
        titleView.setTitle(getString(R.string.rigister));

        llPhone = (LinearLayout) findViewById(R.id.ll_register_phone);
        llPwd = (LinearLayout) findViewById(R.id.ll_register_pwd);
        llVerify = (LinearLayout) findViewById(R.id.ll_register_verify);

        etUserPhone = (ClearEditText) findViewById(R.id.et_user_phone);
        etUserPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        etUserPhone.setMaxLength(ClearEditText.DEFAULT_PHONE_LENGTH);
        etUserPhone.setHint(getString(R.string.input_phone_num));
        // A phone number passed from LoginActivity is prefilled; a missing or empty extra leaves
        // the field blank.
        String phone = getIntent().getStringExtra(LoginActivity.EXTRA_STR_PHONE);
        if (!TextUtils.isEmpty(phone)) {
            etUserPhone.setText(phone);
        }

        etPwd = (ClearEditText) findViewById(R.id.et_pwd);
        etPwd.setHint(getString(R.string.input_password));
        etPwd.setMaxLength(ClearEditText.MAX_PWD_LENGTH);

        etVerify = (ClearEditText) findViewById(R.id.et_verify);
        etVerify.setInputType(InputType.TYPE_CLASS_NUMBER);
        etVerify.setHint(getString(R.string.input_verify_code));
        etVerify.setMaxLength(ClearEditText.DEFAULT_VERIFY_LENGTH);
        btnVerifyCode = (Button) findViewById(R.id.btn_verify_code);

        addListener();
    }

    private void addListener() {
        // 注册
        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });
        // 获取验证码
        btnVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVerifyCode();
            }
        });
        // 电话输入框边框
        etUserPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                llPhone.setBackgroundResource(hasFocus ? R.drawable.shape_blue : R.drawable.shape_gray);
            }
        });
        // 密码输入框边框
        etPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                llPwd.setBackgroundResource(hasFocus ? R.drawable.shape_blue : R.drawable.shape_gray);
            }
        });
        // 验证码输入框边框
        etVerify.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                llVerify.setBackgroundResource(hasFocus ? R.drawable.shape_blue : R.drawable.shape_gray);
            }
        });

        // 换了手机号，验证码要重新校验
        etUserPhone.setOnInputTextChangedListener(new ClearEditText.OnInputTextChangedListener() {
            @Override
            public void onInputTextChanged(CharSequence s) {
                isVerifySuccess = false;
            }
        });

        // 发送验证码异步回调
        SmsManager.getInstance().setSmsCallBack(new SmsCallBack() {
            @Override
            public void sendCode(boolean isFail) {
                Utility.showToast(isFail ? getString(R.string.send_verify_fail) : getString(R.string.send_verify_success));
                // 如果发送验证码失败，则继续重用
                btnVerifyCode.setEnabled(isFail);
            }

            @Override
            public void verifyCode(boolean isFail) {
                showLoadingDialog(false);
                // The loading dialog hidden above was shown by checkoutVerify; on success the flag
                // is set before register runs, so this time checkoutVerify returns true and the
                // request is posted.
                isVerifySuccess = !isFail;
                if (isVerifySuccess) {
                    // 校验验证码成功则直接注册
                    register();
                }
            }

            @Override
            public void waitTime(int second) {
                // Only 1 to 59 seconds show a countdown; for example 30 shows the formatted time,
                // while 0, a negative value or 60 and above restore the label and re-enable the
                // button.
                if (second > 0 && second < 60) {
                    btnVerifyCode.setText(String.format(getString(R.string.time_second), second));
                } else {
                    btnVerifyCode.setText(R.string.get_verify_code);
                    btnVerifyCode.setEnabled(true);
                }
            }

            @Override
            public void exception(String e) {
                // Also hides a loading dialog that checkoutVerify may have opened; an empty
                // message gives no toast.
                showLoadingDialog(false);
                if (!TextUtils.isEmpty(e)) {
                    Utility.showToast(e);
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        // An invalid number shows the toast from checkPhone and sends nothing.
        if (checkPhone()) {
            SmsManager.getInstance().sendVerifyCode(etUserPhone.getText());
        }
    }

    /**
     * 注册请求
     */
    private void register() {
        // checkInput can start an asynchronous code check and return false; register then stops
        // here and is entered again from verifyCode.
        if (checkInput()) {
            showLoadingDialog(true);
            UserInfoRequest request = new UserInfoRequest();
            request.setMobile(etUserPhone.getText());
            // The request carries the MD5 hash of the password, not the typed text.
            request.setPassword(CodeUtils.md5(etPwd.getText()));
            RequestManager.getInstance().post(Urls.POST_REGISTER, request, new BaseCallBack<UserInfoEntity>() {
                @Override
                public void onSuccess(int statusCode, UserInfoEntity response, long id) {
                    showLoadingDialog(false);
                    // With a null response or body the dialog is hidden but no toast is shown and
                    // the page stays open.
                    if (response != null && response.getBody() != null) {
                        UserManager.getInstance().saveUserInfo(response.toDao());
                        Utility.showToast(getString(R.string.rigister_success));
                        EventBus.getDefault().post(new UserInfoChangeEvent());
                        // The result is set before onBackPressed so the calling page receives
                        // RESULT_OK.
                        setResult(RESULT_OK);
                        onBackPressed();
                    }
                }

                @Override
                public void onFailure(int statusCode, String response, long id, Throwable error) {
                    showLoadingDialog(false);
                    Utility.showToast(getString(R.string.register_fail));
                }
            });
        }
    }

    /**
     * 检测输入的是否合法
     */
    private boolean checkInput() {
        // 1.手机号
        // 2.验证码
        // 3.密码
        return checkPhone() && checkoutVerify() && checkPwd();
    }

    private boolean checkPwd() {
        String pwd = etPwd.getText();
        // Only the minimum length is checked here; the maximum is enforced by the field's max
        // length set in initView.
        if (pwd.length() < ClearEditText.MIN_PWD_LENGTH) {
            Utility.showToast(getString(R.string.pwd_error_hint));
            return false;
        }
        return true;
    }

    /**
     * 验证验证码是否合法
     */
    private boolean checkoutVerify() {
        String verifyCode = etVerify.getText();
        // The field's max length is the same value, so only a code of exactly
        // DEFAULT_VERIFY_LENGTH digits gets past this check.
        if (verifyCode.length() < ClearEditText.DEFAULT_VERIFY_LENGTH) {
            Utility.showToast(getString(R.string.input_verify_error));
            return false;
        } else if (!isVerifySuccess) {
            // 如果验证码未校验，则提交服务器进行校验
            showLoadingDialog(true);
            SmsManager.getInstance().submitVerifyCode(etUserPhone.getText(), verifyCode);
            // Returns false even though a check has started, so register stops; the answer arrives
            // in the verifyCode callback.
            return false;
        } else {
            return true;
        }
    }

    /**
     * 检测手机号是否合法
     */
    private boolean checkPhone() {
        String phone = etUserPhone.getText();
        if (!Utility.isValidPhone(phone)) {
            Utility.showToast(getString(R.string.input_phone_error));
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the parent teardown, matching the register call in onCreate.
        SmsManager.getInstance().unRegister();
        super.onDestroy();
    }
}
