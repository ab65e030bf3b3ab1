/*
 * Logs a user in with a phone number and password, and links to registration and password reset.
 * After local checks the password is MD5-hashed and posted to the login URL. On success the user
 * info is saved through UserManager, a UserInfoChangeEvent is posted and the screen closes. The
 * typed phone is passed to RegisterActivity and FindPwdActivity under EXTRA_STR_PHONE, and a
 * RESULT_OK from registration closes this screen too.
 */
package com.dalridor.xmalarm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;

import com.dalridor.commonlibs.utils.CodeUtils;
import com.dalridor.commonlibs.utils.Utility;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.alarm.Utils;
import com.dalridor.xmalarm.beans.request.UserInfoRequest;
import com.dalridor.xmalarm.beans.response.UserInfoEntity;
import com.dalridor.xmalarm.event.UserInfoChangeEvent;
import com.dalridor.xmalarm.net.BaseCallBack;
import com.dalridor.xmalarm.net.RequestManager;
import com.dalridor.xmalarm.utils.Urls;
import com.dalridor.xmalarm.utils.UserManager;
import com.dalridor.xmalarm.view.ClearEditText;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity {
    /**
     * Extra key also read by FindPwdActivity to prefill its phone field.
     */
    public static final String EXTRA_STR_PHONE = "ExtraStrPhone";
    /**
     * Request codes that tell onActivityResult() which child screen returned.
     */
    private static final int CODE_REGISTER = 101;
    private static final int CODE_RESET_PWD = 102;
    private ClearEditText etUserPhone, etPwd;
    private LinearLayout llPhone, llPwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        titleView.setTitle(getString(R.string.login));
        titleView.setRightText(getString(R.string.rigister));
        llPhone = (LinearLayout) findViewById(R.id.ll_login_phone);
        llPwd = (LinearLayout) findViewById(R.id.ll_login_pwd);
        etUserPhone = (ClearEditText) findViewById(R.id.et_user_phone);
        etUserPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        etUserPhone.setMaxLength(ClearEditText.DEFAULT_PHONE_LENGTH);
        etUserPhone.setHint(getString(R.string.input_phone_num));
        etPwd = (ClearEditText) findViewById(R.id.et_pwd);
        etPwd.setHint(getString(R.string.input_password));
        etPwd.setMaxLength(ClearEditText.MAX_PWD_LENGTH);
        addListener();
    }

    private void addListener() {
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.tv_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, FindPwdActivity.class);
                intent.putExtra(EXTRA_STR_PHONE, etUserPhone.getText());
                // Started for a result, but onActivityResult() acts only on CODE_REGISTER, so a
                // successful reset leaves the user here to log in with the new password.
                startActivityForResult(intent, CODE_RESET_PWD);
            }
        });
        etUserPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                llPhone.setBackgroundResource(hasFocus?R.drawable.shape_blue:R.drawable.shape_gray);
            }
        });
        etPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                llPwd.setBackgroundResource(hasFocus?R.drawable.shape_blue:R.drawable.shape_gray);
            }
        });
        titleView.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoRegister();
            }
        });
    }

    private void gotoRegister(){
        Intent intent = new Intent(this, RegisterActivity.class);
        // Passes the phone as typed, without running checkInput() first.
        intent.putExtra(EXTRA_STR_PHONE, etUserPhone.getText());
        startActivityForResult(intent, CODE_REGISTER);
    }

    private void login() {
        if (checkInput()) {
            // The dialog is shown before the request is built; each callback branch hides it
            // again.
            showLoadingDialog(true);
            UserInfoRequest request = new UserInfoRequest();
            request.setMobile(etUserPhone.getText());
            request.setPassword(CodeUtils.md5(etPwd.getText()));
            RequestManager.getInstance().post(Urls.POST_LOGIN, request,
                    new BaseCallBack<UserInfoEntity>() {
                        @Override
                        public void onSuccess(int statusCode, UserInfoEntity response, long id) {
                            showLoadingDialog(false);
                            // A response without a body hides the dialog but keeps the screen open
                            // with no toast.
                            if (response != null && response.getBody() != null) {
                                // The user info is saved before UserInfoChangeEvent is posted, so
                                // it is already stored in UserManager when the event goes out.
                                UserManager.getInstance().saveUserInfo(response.toDao());
                                Utility.showToast(getString(R.string.login_success));
                                EventBus.getDefault().post(new UserInfoChangeEvent());
                                Utils.uploadInfo();
                                onBackPressed();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String response, long id, Throwable error) {
                            showLoadingDialog(false);
                            // An unregistered number goes straight to registration with the typed
                            // phone prefilled; a wrong password only shows a toast, and any other
                            // status shows the generic failure.
                            if (statusCode == BaseCallBack.ERROR_CODE_NO_REGISTER){
                                Utility.showToast(getString(R.string.register_first));
                                gotoRegister();
                            }else if (statusCode == BaseCallBack.ERROR_CODE_WRONG_PWD){
                                Utility.showToast(getString(R.string.pwd_wrong));
                            }else {
                                Utility.showToast(getString(R.string.login_fail));
                            }
                        }
                    });
        }
    }

    private boolean checkInput(){
        // Checks the phone first; the password length is only tested for a valid phone, so at most
        // one error toast appears per tap.
        boolean result = false;
        String phone = etUserPhone.getText();
        if (!Utility.isValidPhone(phone)) {
            Utility.showToast(getString(R.string.input_phone_error));
        } else {
            String pwd = etPwd.getText();
            if (pwd.length() < ClearEditText.MIN_PWD_LENGTH) {
                Utility.showToast(getString(R.string.pwd_error_hint));
            }else {
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful registration closes login as well; other results, including
        // CODE_RESET_PWD, leave this screen open.
        if (resultCode == RESULT_OK){
            if (requestCode == CODE_REGISTER){
                onBackPressed();
            }
        }
    }
}
