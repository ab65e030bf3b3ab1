/*
 * Shows the about screen: the version line, links to the agreement, privacy and contact pages, and
 * a hidden debug switch. Tapping the logo five times sets KeyIsDebugMode in the Configs
 * preferences, after which updateVersion adds the build number to the version text.
 */
package com.dalridor.xmalarm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalridor.commonlibs.utils.PrefUtils;
import com.dalridor.commonlibs.utils.Utility;
import com.dalridor.xmalarm.R;

/**
 * 关于我们
 */

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    // 5次点击
    private static final int DEBUG_MAX_CLICK_COUNT = 5;
    // 800毫秒
    private static final long DEBUG_INTERVAL_TIME = 800;
    private TextView tvVersion;

    /**
     * Logo taps counted for this activity instance only; the count starts again at zero when the
     * screen is recreated and has no time window.
     */
    private int currentDebugCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    private void initView() {
        // titleView exists here because BaseActivity.onCreate builds it inside the super call that
        // runs before setContentView.
        titleView.setTitle(getString(R.string.about_us));

        tvVersion = findViewById(R.id.tv_about_version);
        updateVersion();
        addListener();
    }

    private void updateVersion() {
        String currentVersion = String.format(getString(R.string.current_version), "1.0.0");
        // The debug flag is read on every call, so the build number appears as soon as
        // enterDebugMode sets it.
        if (PrefUtils.getBooleanPreferences(this,"Configs","KeyIsDebugMode",false)) {
            currentVersion = String.format(getString(R.string.current_version_build), "1.0.0", 59);
        }
        tvVersion.setText(currentVersion);
    }

    private void addListener() {
        findViewById(R.id.ll_user_agreement).setOnClickListener(this);
        findViewById(R.id.ll_privacy).setOnClickListener(this);
        findViewById(R.id.ll_contact_us).setOnClickListener(this);
        findViewById(R.id.imv_logo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_user_agreement:
                Intent agreeIntent = new Intent(this, CommonWebActivity.class);
                agreeIntent.putExtra(CommonWebActivity.EXTRA_STR_TITLE, getString(R.string.usr_agreement));
                agreeIntent.putExtra(CommonWebActivity.EXTRA_STR_URL, "http://www.company.example/agreement.html");
                startActivity(agreeIntent);
                break;
            case R.id.ll_privacy:
                Intent privacyIntent = new Intent(this, CommonWebActivity.class);
                privacyIntent.putExtra(CommonWebActivity.EXTRA_STR_TITLE, getString(R.string.usr_privacy));
                privacyIntent.putExtra(CommonWebActivity.EXTRA_STR_URL, "http://www.company.example/privacy.html");
                startActivity(privacyIntent);
                break;
            case R.id.ll_contact_us:
                startActivity(new Intent(this, ContactUsActivity.class));
                break;
            case R.id.imv_logo:
                enterDebugMode();
                break;
            default:
                break;
        }
    }

    /**
     * 进入调试模式 点击5次Logo进入
     */
    private void enterDebugMode() {
        // Once the flag is set, further taps only repeat the toast and the count stops growing.
        if (PrefUtils.getBooleanPreferences(this,"Configs","KeyIsDebugMode",false)) {
            Utility.showToast(getString(R.string.has_debug_mode));
        }else {
            // Trace: taps one and two are silent, tap three shows 2 remaining, tap four shows 1,
            // and tap five stores the flag and refreshes the version.
            currentDebugCount++;
            if (currentDebugCount >= DEBUG_MAX_CLICK_COUNT) {
                // 进入调试模式
                PrefUtils.setBooleanPreferences(this,"Configs","KeyIsDebugMode",true);
                Utility.showToast(getString(R.string.has_debug_mode));
                updateVersion();
            }else if (currentDebugCount >= (DEBUG_MAX_CLICK_COUNT - 2)){
                Utility.showToast(String.format(getString(R.string.enter_debug_mode_count),DEBUG_MAX_CLICK_COUNT - currentDebugCount));
            }
        }
    }


}
