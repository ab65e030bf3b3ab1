/*
 * Settings screen that binds two checkboxes to boolean preferences in the "Configs" store and
 * opens pages for data update, feedback and about. The vibrator checkbox shows the opposite of the
 * stored KeyIsVibratorEnable value and writes the opposite back. The debug-mode row is shown only
 * while KeyIsDebugMode is true and is refreshed in each onStart. Both listeners write only when
 * the change comes from a press, so calls to setChecked never write preferences.
 */
package com.dalridor.xmalarm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dalridor.commonlibs.utils.PrefUtils;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.alarm.Utils;

/**
 * 设置界面
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox cbVibrator;
    private CheckBox cbDebugMode;
    private View viewDebugMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView() {
        titleView.setTitle(getString(R.string.setting));

        cbVibrator = (CheckBox) findViewById(R.id.cb_vibrator);
        cbDebugMode = (CheckBox) findViewById(R.id.cb_debug_mode);
        viewDebugMode = findViewById(R.id.rl_debug_mode);

        // Stored false, which is also the default, shows the box as checked.
        cbVibrator.setChecked(!PrefUtils.getBooleanPreferences(this
                , "Configs"
                , "KeyIsVibratorEnable"
                , false));

        addListener();
    }

    /**
     * Run from onStart so a debug flag changed elsewhere is shown when the user returns here.
     */
    private void updateDebugView() {
        boolean isDebugMode = PrefUtils.getBooleanPreferences(this
                , "Configs"
                , "KeyIsDebugMode"
                , false);

        // Unchecking the box writes false but leaves the row visible until the next onStart.
        viewDebugMode.setVisibility(isDebugMode ? View.VISIBLE : View.GONE);
        cbDebugMode.setChecked(isDebugMode);
    }

    private void addListener() {
        findViewById(R.id.ll_setting_update_date).setOnClickListener(this);
        findViewById(R.id.ll_setting_suggest).setOnClickListener(this);
        findViewById(R.id.ll_setting_about).setOnClickListener(this);
        cbVibrator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed filters out changes made by setChecked, such as in updateDebugView, so
                // they are not written back.
                if (buttonView.isPressed()) {
                    // The negated value is stored, matching the negation used when the box is
                    // loaded.
                    PrefUtils.setBooleanPreferences(SettingActivity.this
                            , "Configs"
                            , "KeyIsVibratorEnable"
                            , !isChecked);
                }
            }
        });

        cbDebugMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    PrefUtils.setBooleanPreferences(SettingActivity.this
                            , "Configs"
                            , "KeyIsDebugMode"
                            , isChecked);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateDebugView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_setting_update_date:
                // 检查并更新节假日及限行规则信息
                Utils.updateHoliday(true);
                // Runs with the holiday update on the same click.
                Utils.updateLimitCityRule(true);
                break;
            case R.id.ll_setting_suggest:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.ll_setting_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
    }
}
