/*
 * Common base for the app's screens: it fixes portrait orientation, replaces the action bar
 * content with a CommonTitleView whose back button calls onBackPressed, and pairs page statistics
 * with onResume and onPause. It also runs a runtime permission flow, a ring picker round trip and
 * a single loading dialog. Subclasses take part through hooks: requestPermissionSuccess hears the
 * permission outcome, getBaseInfo supplies the object the picked ring is written to, and
 * setRingText shows its name.
 */
package com.dalridor.xmalarm.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dalridor.commonlibs.utils.AlertDialogUtils;
import com.dalridor.commonlibs.utils.DensityUtil;
import com.dalridor.commonlibs.utils.UmengUtils;
import com.dalridor.commonlibs.utils.Utility;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.beans.AlarmMusic;
import com.dalridor.xmalarm.beans.AlarmRing;
import com.dalridor.xmalarm.db.dao.BaseInfo;
import com.dalridor.xmalarm.view.CommonTitleView;
import com.dalridor.xmalarm.view.LoadingView;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Only this permission gets a specific hint text; any other falls back to the generic one.
     */
    public static final String REQUEST_PERMISSION_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    public static final int CODE_REQUEST_RING = 0;
    public static final int CODE_REQUEST_PERMISSION = 1;
    public static final int CODE_REQUEST_PERMISSION_SETTING = 2;

    /**
     * One dialog per activity, built on first use and dismissed in onDestroy.
     */
    private Dialog loadingDialog;
    /**
     * 主Title
     */
    protected CommonTitleView titleView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Runs inside super.onCreate, so subclasses may use titleView right after calling it.
        initTitleBar();
    }

    private void initTitleBar() {
        // Used without a null check, so the theme must provide a support action bar.
        ActionBar actionBar = getSupportActionBar();
        //隐藏掉默认的ActionBar
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setHideOffset(0);
        //设置自定义的ActionBar
        titleView = new CommonTitleView(getApplicationContext());
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, DensityUtil.dimen2Px(R.dimen.common_title_height));
        actionBar.setCustomView(titleView, params);
        //对自定的ActionBar进行处理，设置相应的响应事件
        titleView.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Statistics start on every resume and finish on every pause, so each visible period is
        // counted as one page view.
        UmengUtils.setIsAutoStatistics(true);
        UmengUtils.startViewStatistics(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtils.finishViewStatistics(this);
    }

    /**
     * Below Android 6.0 permissions are granted at install and this returns true. Otherwise a
     * missing grant shows the explanation dialog and returns false; the final answer then arrives
     * later through requestPermissionSuccess, not through this return value.
     */
    public boolean checkPermission(final String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                showRequestPermissionDialog(permission);
                return false;
            }
        }
        return true;
    }

    /**
     * 显示需要请求权限的窗口
     */
    private void showRequestPermissionDialog(final String permission) {
        // One button reports failure straight to requestPermissionSuccess(false); the other
        // launches the system request, whose answer comes back to onRequestPermissionsResult.
        AlertDialogUtils.showConfirmDialog(this, getPermissionHint(permission), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermissionSuccess(false);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startRequestPermission(permission);
            }
        });
    }

    private String getPermissionHint(String permission) {
        String permissionHint;
        if (REQUEST_PERMISSION_STORAGE.equals(permission)) {
            permissionHint = String.format(getString(R.string.permission_hint), getString(R.string.permission_storge));
        }else {
            permissionHint = getString(R.string.permission);
        }
        return permissionHint;
    }

    /**
     * 请求权限
     *
     * @param permission 请求的是哪一个权限
     */
    private void startRequestPermission(final String permission) {
        ActivityCompat.requestPermissions(this, new String[]{permission}, CODE_REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty arrays and is dropped like a denial that can be
        // asked again.
        if (requestCode == CODE_REQUEST_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0) {
            // Only the first result is read, matching the single permission that
            // startRequestPermission asks for.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // A denial with no rationale to show means the system will not ask again, so the
                // app settings page opens; a plain denial does nothing and no callback fires.
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    startPermissionSetting();
                }
            } else {
                Utility.showToast(getString(R.string.permission_success));
                requestPermissionSuccess(true);
            }

        }
    }

    /**
     * 选择闹铃
     */
    protected void selectRing() {
        Intent intent = new Intent(this, SelectRingActivity.class);
        intent.putExtra(SelectRingActivity.EXTRA_INT_RING_TYPE,getBaseInfo().getRingType());
        intent.putExtra(SelectRingActivity.EXTRA_INT_RING_ID,getBaseInfo().getRingId());
        startActivityForResult(intent, CODE_REQUEST_RING);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the ring request is handled here; a return from the permission settings page is
        // ignored.
        if (resultCode == RESULT_OK && requestCode == CODE_REQUEST_RING && data != null) {
            int ringType = data.getIntExtra(SelectRingActivity.EXTRA_INT_RING_TYPE, -1);
            // 选择闹钟成功
            if (ringType != -1) {
                getBaseInfo().setRingType(ringType);
                // Ring types carry an AlarmRing with id, name and uri; any other type is read as
                // an AlarmMusic with a file path, so both share the EXTRA_Obj_RING key.
                if (ringType == BaseInfo.RING_TYPE_RING || ringType == BaseInfo.RING_TYPE_RAW_RING) {
                    AlarmRing alarmRing = data.getParcelableExtra(SelectRingActivity.EXTRA_Obj_RING);
                    if (alarmRing != null) {
                        getBaseInfo().setRingId(alarmRing.getId());
                        getBaseInfo().setRingName(alarmRing.getName());
                        getBaseInfo().setRingUri(alarmRing.getUri());
                        setRingText(alarmRing.getName());
                    }

                }else {
                    AlarmMusic alarmMusic = data.getParcelableExtra(SelectRingActivity.EXTRA_Obj_RING);
                    if (alarmMusic != null) {
                        getBaseInfo().setMusicPath(alarmMusic.getMusicPath());
                        getBaseInfo().setRingName(alarmMusic.getName());
                        getBaseInfo().setRingId(alarmMusic.getId());
                        setRingText(alarmMusic.getName());
                    }
                }
            }
        }
    }


    /**
     * 设置闹铃名称
     * @param ringName 闹铃名称
     */
    protected void setRingText(String ringName) {}


    /**
     * Each call to this default returns a new object, so the writes in onActivityResult are kept
     * only when a subclass overrides it to return one held instance.
     */
    public BaseInfo getBaseInfo() {
        return new BaseInfo();
    }

    /**
     * 进入权限设置页面
     */
    private void startPermissionSetting() {
        // Opens this app's details page in system settings, where the user can grant a permission
        // that can no longer be requested from the app.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, CODE_REQUEST_PERMISSION_SETTING);
    }

    protected void requestPermissionSuccess(boolean isSuccess) {

    }

    @Override
    protected void onDestroy() {
        // a loading dialog still shown when the screen goes would leak its window
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }


    /**
     * Shorthand for a cancelable dialog with no text.
     */
    protected void showLoadingDialog(boolean isShow) {
        showLoadingDialog(isShow,true,null);
    }

    protected void showLoadingDialog(boolean isShow,boolean isCancel,String loadText) {
        // loadText takes effect only when the dialog is first built; later calls keep the first
        // text.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.dialog);
            LoadingView loadingView = new LoadingView(this);
            loadingView.setLoadText(loadText);
            loadingDialog.setContentView(loadingView);
        }
        loadingDialog.setCancelable(isCancel);
        if (isShow) {
            // A show request while the window lacks focus is dropped, not deferred.
            if (this.hasWindowFocus()) {
                loadingDialog.show();
            }
        } else {
            // Skipped while finishing, since onDestroy dismisses the dialog then.
            if (!isFinishing()) {
                loadingDialog.dismiss();
            }
        }
    }

}
