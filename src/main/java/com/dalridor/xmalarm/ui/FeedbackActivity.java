/*
 * Sends the user's written feedback to the server. submit checks that the text is not empty and
 * that UserManager grants permission. It then posts a FeedBackRequest with the user id and the
 * text to the suggestion URL while a loading dialog is shown. Success thanks the user and closes
 * the screen, while failure shows a toast and keeps the typed text for another try.
 */
package com.dalridor.xmalarm.ui;

import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;

import com.dalridor.commonlibs.utils.Utility;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.beans.request.FeedBackRequest;
import com.dalridor.xmalarm.net.BaseCallBack;
import com.dalridor.xmalarm.net.BaseResponse;
import com.dalridor.xmalarm.net.RequestManager;
import com.dalridor.xmalarm.utils.Urls;
import com.dalridor.xmalarm.utils.UserManager;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity{

    private AppCompatEditText etFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    private void initView(){
        titleView.setTitle(getString(R.string.suggest_feedback));
        etFeedback = (AppCompatEditText) findViewById(R.id.et_feedback);
        addListener();
    }

    private void addListener() {
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit(){
        if(TextUtils.isEmpty(etFeedback.getText().toString())){
            Utility.showToast(getString(R.string.input_suggest));
            return;
        }

        // A false result from the permission check stops the submit, and no request is sent.
        if(!UserManager.getInstance().checkUserPermission(FeedbackActivity.this)){
            return;
        }

        showLoadingDialog(true);
        FeedBackRequest request = new FeedBackRequest();
        request.setUid(UserManager.getInstance().getUid());
        request.setContent(etFeedback.getText().toString());
        showLoadingDialog(true);
        RequestManager.getInstance().post(Urls.POST_SAVE_SUGGREST, request, new BaseCallBack<BaseResponse>() {
            @Override
            public void onSuccess(int statusCode, BaseResponse response, long id) {
                // Both callbacks hide the loading dialog before reacting, so it does not stay up
                // after either reply.
                showLoadingDialog(false);
                Utility.showToast(getString(R.string.thank_feed_back));
                finish();
            }

            @Override
            public void onFailure(int statusCode, String response, long id, Throwable error) {
                showLoadingDialog(false);
                Utility.showToast(getString(R.string.submit_fail));
            }
        });
    }
}
