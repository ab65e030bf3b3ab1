/*
 * Password change screen with two ClearEditText fields capped at MAX_PWD_LENGTH, whose containers
 * switch background on focus. The button runs checkInput, which needs at least MIN_PWD_LENGTH
 * characters and both entries equal. Only then does it post a ModifyPwdRequest with the current
 * uid and the MD5 of the password to POST_MODIFY_PWD, showing a loading dialog. On success it
 * shows a toast and closes; on failure it shows a toast and stays.
 */
package com.dalridor.xmalarm.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dalridor.commonlibs.utils.CodeUtils;
import com.dalridor.commonlibs.utils.Utility;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.beans.request.ModifyPwdRequest;
import com.dalridor.xmalarm.net.BaseCallBack;
import com.dalridor.xmalarm.net.BaseResponse;
import com.dalridor.xmalarm.net.RequestManager;
import com.dalridor.xmalarm.utils.Urls;
import com.dalridor.xmalarm.utils.UserManager;
import com.dalridor.xmalarm.view.ClearEditText;

/**
 * 修改密码界面
 */

public class UpdatePwdActivity extends BaseActivity {

    private ClearEditText etPwdSecond;
    private ClearEditText etPwd;
    private LinearLayout llPwdSecond;
    private LinearLayout llPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        initView();
    }

    private void initView() {
        titleView.setTitle(getString(R.string.update_pwd));

        // Containers whose backgrounds show which password field has focus.
        llPwdSecond = (LinearLayout) findViewById(R.id.ll_find_pwd_second);
        llPwd = (LinearLayout) findViewById(R.id.ll_find_pwd);

        // 第二次输入密码框
        etPwdSecond = (ClearEditText) findViewById(R.id.et_pwd_second);
        etPwdSecond.setMaxLength(ClearEditText.MAX_PWD_LENGTH);
        etPwdSecond.setHint(getString(R.string.input_pwd_again));
        // 密码输入框
        etPwd = (ClearEditText) findViewById(R.id.et_pwd);
        etPwd.setHint(getString(R.string.update_pwd_hint));
        etPwd.setMaxLength(ClearEditText.MAX_PWD_LENGTH);

        addListener();
    }

    private void addListener() {
        findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatePwd();
            }
        });

        etPwdSecond.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Blue shape while the field has focus, gray otherwise.
                llPwdSecond.setBackgroundResource(b ? R.drawable.shape_blue : R.drawable.shape_gray);
            }
        });
        etPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                llPwd.setBackgroundResource(b ? R.drawable.shape_blue : R.drawable.shape_gray);
            }
        });
    }

    private void updatePwd() {
        // 检查密码合法性
        if (!checkInput()) {
            // Invalid input has already been reported by a toast, so nothing is sent.
            return;
        }

        ModifyPwdRequest request = new ModifyPwdRequest();
        // The uid comes from the UserManager singleton.
        request.setUid(UserManager.getInstance().getUid());
        // The password is sent as its MD5 hash from CodeUtils, not as typed.
        request.setPassword(CodeUtils.md5(etPwd.getText()));

        // Shown before the post and hidden in both callbacks.
        showLoadingDialog(true);
        RequestManager.getInstance().post(Urls.POST_MODIFY_PWD, request, new BaseCallBack<BaseResponse>() {

            @Override
            public void onSuccess(int statusCode, BaseResponse baseResponse, long id) {
                showLoadingDialog(false);
                Utility.showToast(getString(R.string.modify_pwd_success));
                // The screen closes only after the server accepts the change.
                finish();
            }

            @Override
            public void onFailure(int statusCode, String content, long id, Throwable error) {
                showLoadingDialog(false);
                // The screen stays open with the fields kept so the user can retry.
                Utility.showToast(getString(R.string.modify_pwd_fail));
            }
        });

    }
    
    private boolean checkInput() {
        String pwd = etPwd.getText();
        // 简单检查密码合法性
        if (pwd.length() < ClearEditText.MIN_PWD_LENGTH) {
            // Shorter than MIN_PWD_LENGTH: toast, and the second field is not checked.
            Utility.showToast(getString(R.string.pwd_error_hint));
            return false;
        }

        String pwdSecond = etPwdSecond.getText();
        // Exact, case-sensitive match; checked only after the length test passes.
        if (!pwdSecond.equals(pwd)) {
            Utility.showToast(getString(R.string.pwd_not_same));
            return false;
        }
        return true;
    }
}
