package com.dalridor.xmalarm.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalridor.commonlibs.utils.AlertDialogUtils;
import com.dalridor.commonlibs.utils.PrefUtils;
import com.dalridor.commonlibs.utils.TimeUtils;
import com.dalridor.commonlibs.utils.Utility;
import com.dalridor.commonlibs.views.CustomAlertDialog;
import com.dalridor.daemon.DaemonEnv;
import com.dalridor.daemon.IntentWrapper;
import com.dalridor.daemon.ServiceUtils;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.alarm.AlarmUpdateManager;
import com.dalridor.xmalarm.alarm.Utils;
import com.dalridor.xmalarm.beans.UiCheckItem;
import com.dalridor.xmalarm.beans.request.CheckVersionRequest;
import com.dalridor.xmalarm.beans.response.CheckVersionResponse;
import com.dalridor.xmalarm.event.AddAlarmAction;
import com.dalridor.xmalarm.event.ChangeFragmentAction;
import com.dalridor.xmalarm.event.HeartBeatAction;
import com.dalridor.xmalarm.event.SystemActionEvent;
import com.dalridor.xmalarm.event.UpdateAlarmsEvent;
import com.dalridor.xmalarm.event.UserInfoChangeEvent;
import com.dalridor.xmalarm.net.BaseCallBack;
import com.dalridor.xmalarm.net.RequestManager;
import com.dalridor.xmalarm.service.HeartbeatService;
import com.dalridor.xmalarm.ui.adapter.ListSelectAdapter;
import com.dalridor.xmalarm.ui.fragments.AlarmFragment;
import com.dalridor.xmalarm.ui.fragments.BaseFragment;
import com.dalridor.xmalarm.ui.fragments.LimitFragment;
import com.dalridor.xmalarm.ui.fragments.RemindFragment;
import com.dalridor.xmalarm.utils.Urls;
import com.dalridor.xmalarm.utils.UserManager;
import com.dalridor.xmalarm.view.CustomViewPager;
import com.dalridor.xmalarm.view.LoadingView;
import com.dalridor.xmalarm.view.TitlePopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    private List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
    private TextView tvTitleView;
    private Toolbar toolbar;
    private NavigationView navigationView;
    private ImageView ivRightView;
    private TextView tvCurrentName;

    private CustomViewPager viewPager;
    private int[] navigationItems = {R.id.navigation_clock, R.id.navigation_remind, R.id.navigation_limit};
    private int currentItem = 0;
    private ArrayList<UiCheckItem> operateItems = new ArrayList<>();
    private boolean isKilled;
    private boolean isBackground = false;

    private Dialog loadingDialog;
    private DrawerLayout drawerLayout;
    private static final long CLICK_TIME_INTERVAL=2000;//设置退出间隔时间
    private static final int DEFAULT_VIEW_SIZE = 3;
    private long mExitTime;//点击返回键时间
    private View windowBg;//弹出背景

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is fixed before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        initView();
        // Registering after initView means the event handlers below always find their views
        // already bound.
        EventBus.getDefault().register(this);

        updateUserView();

        // The stored survive time defaults to now, so on a first run with no saved value the
        // difference is 0 and the app is not treated as restarted after a kill.
        long survivalTime = System.currentTimeMillis() - PrefUtils.
                getLongPreferences(this, "Configs", "KeySurviveTime", System.currentTimeMillis());
        // Math.abs also flags a stored time more than 30 s in the future. Example: stored 100000,
        // now 145000 gives 45000 ms, which is over 30000, so isKilled is true.
        isKilled = Math.abs(survivalTime) > 30 * 1000; //30s ，超过这个时间，说明程序是被kill后重启的app

        boolean isAddWhiteList = ServiceUtils.isAddWhiteList(MainActivity.this);

        // This runs whenever the app is not whitelisted, or on the first launch before the flag is
        // stored. Once the flag is true, only a missing whitelist starts the heartbeat service
        // again.
        if (!isAddWhiteList || !PrefUtils.getBooleanPreferences(MainActivity.this, "Configs", "KeyIsRemindWhite", false)) {
            DaemonEnv.startServiceMayBind(HeartbeatService.class);
            PrefUtils.setBooleanPreferences(MainActivity.this, "Configs", "KeyIsRemindWhite", true);
        }

        checkAndUpdate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // isBackground is checked first. If both flags are set, isKilled stays true and the alarm
        // refresh waits for a later onStart that comes without a background return.
        if (isBackground) {
            isBackground = false;
            checkAndUpdate();
        } else if (isKilled) {
            // 如果是被用户意外kill掉的app，需要检测更新本地闹钟数据
            isKilled = false;
            AlarmUpdateManager.getInstance().startUpdateAlarms(this);
        }
    }

    /**
     * This runs on create and after each return from the background: version check, info upload,
     * holiday list and limit-city rules.
     */
    private void checkAndUpdate() {
        checkVersion();
        Utils.uploadInfo();
        Utils.updateHoliday(false);  //获取节假日列表
        Utils.updateLimitCityRule(false);
    }

    /**
     * 初始化toolbar
     */
    private void initToolbar() {
        tvTitleView = (TextView) findViewById(R.id.tv_center);
        tvTitleView.setText(getString(R.string.title_clock));
        ivRightView = (ImageView) findViewById(R.id.iv_right);
        //设置toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT, true);
            }
        });
        //设置NavigationView
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void initView() {
        initToolbar();
        View navBackView = navigationView.getHeaderView(0).findViewById(R.id.nav_back);
        navBackView.setOnClickListener(this);
        tvCurrentName = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_current_name);

        // 1.闹钟
        fragmentList.add(AlarmFragment.newInstance());
        // 2.提醒
        fragmentList.add(RemindFragment.newInstance());
        //3.限号
        fragmentList.add(LimitFragment.newInstance());
        windowBg = findViewById(R.id.window_view);

        viewPager = (CustomViewPager) findViewById(R.id.content);
        viewPager.setScrollable(false);

        // A limit of 3 with three pages keeps every fragment alive while hidden, so fragments on
        // other tabs keep their state.
        viewPager.setOffscreenPageLimit(DEFAULT_VIEW_SIZE);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }
        });
        viewPager.setCurrentItem(currentItem);
        addListener();
    }

    private void addListener() {
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        ivRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleRightClick();
            }
        });
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // The index i ties together navigationItems, the pager page and fragmentList, so all
            // three must keep the same order. An unknown item id leaves currentItem unchanged, and
            // the title below then repeats the previous page's title.
            for (int i = 0; i < navigationItems.length; i++) {
                if (navigationItems[i] ==  item.getItemId()) {
                    currentItem = i;
                    viewPager.setCurrentItem(i, false);
                    EventBus.getDefault().post(new ChangeFragmentAction(i));
                    break;
                }
            }
            if (currentItem == 0) {
                tvTitleView.setText(getString(R.string.title_clock));
            } else if (currentItem == 1) {
                tvTitleView.setText(getString(R.string.title_remind));
            } else {
                tvTitleView.setText(getString(R.string.title_limit));
            }
            // Returning true keeps the tapped bottom item shown as selected.
            return true;
        }
    };

    private void titleRightClick() {
        if (currentItem == 0) {
            //闹钟
            operateItems.clear();
            operateItems.add(new UiCheckItem(getString(R.string.get_up_alarm), EditGetUpAlarmActivity.class));
            operateItems.add(new UiCheckItem(getString(R.string.cycle_alarm), EditCycleAlarmActivity.class));
            operateItems.add(new UiCheckItem(getString(R.string.custom_alarm), EditCustomAlarmActivity.class));
            addAlarmPopupWindow();
        } else if (currentItem == 1) {
            //提醒
            operateItems.clear();
            operateItems.add(new UiCheckItem(getString(R.string.cycle_remind), EditCycleRemindActivity.class));
            operateItems.add(new UiCheckItem(getString(R.string.temp_remind), EditTempRemindActivity.class));
            operateItems.add(new UiCheckItem(getString(R.string.wait_items), EditWaitItemActivity.class));
            addAlarmPopupWindow();
        } else if (currentItem == 2) {
            //限号注册添加
            startActivity(new Intent(MainActivity.this, EditLimitActivity.class));
        }
    }

    private void addAlarmPopupWindow() {
        final ListSelectAdapter adapter = new ListSelectAdapter(this, operateItems, true);
        adapter.setGravity(Gravity.CENTER_HORIZONTAL);
        adapter.setHideCheckBox(true);

        final TitlePopupWindow popupWindow = new TitlePopupWindow(this, adapter, new TitlePopupWindow.onPopupWindowShowListener() {
            @Override
            public void showWindow(boolean isShow) {
                // The dim background view follows the popup's visibility.
                windowBg.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
        adapter.setOnItemClickListener(new ListSelectAdapter.OnItemClickListener() {
            @Override
            public void onRecycleItemClick(UiCheckItem item) {
                MainActivity.this.startActivity(new Intent(MainActivity.this, item.getActivity()));
                // The popup is dismissed after the target screen starts, so it is gone when the
                // user comes back.
                popupWindow.dismiss();
            }
        });
        popupWindow.show(ivRightView);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        //设置item点击事件
        switch (item.getItemId()) {
            case R.id.slide_login: {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.slide_password: {
                if (UserManager.getInstance().checkUserPermission(MainActivity.this)) {
                    Intent intent = new Intent(this, UpdatePwdActivity.class);
                    startActivity(intent);
                }
                break;
            }

            case R.id.slide_setting: {
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.slide_share: {
                Intent intent = new Intent(this, ShareActivity.class);
                startActivity(intent);
                break;
            }

            default:
                break;
        }
        // Returning false tells NavigationView not to mark the drawer item as selected. Each entry
        // only opens a screen.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_back:
                drawerLayout.closeDrawer(Gravity.LEFT, true);
                break;

            default:
                break;
        }
    }

    /**
     * 监听用户信息变化事件
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserInfoChangeEvent event) {
        updateUserView();
    }

    /**
     * 监听闹钟数据更新进度
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateAlarmsEvent event) {
        // Progress 0 shows a loading dialog the user cannot cancel. Any other value dismisses it
        // and leaves it cancelable.
        if (event.getProgress() == 0) {
            showLoadingDialog(true, false, null);
        } else {
            showLoadingDialog(false, true, null);
        }
    }

    /**
     * 监听系统广播，比如回到桌面事件
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SystemActionEvent event) {
        // ACTION_CLOSE_SYSTEM_DIALOGS is also sent when the home key is pressed. This flag makes
        // the next onStart check for updates again.
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(event.getAction())) {
            //是回到桌面事件，设置isBackground为true，这样用户再回到app时才会再次检查更新
            isBackground = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddAlarmAction event) {
        if (event != null) {
            // 添加新闹钟时，显示闹钟可能无法响铃的提示
            showNoRingDialog();

            // 因为修改了闹钟，需要立即更新配置信息到服务端
            Utils.uploadInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HeartBeatAction event) {
        // Only fragments that are attached and resumed receive the heartbeat. Pages that are not
        // ready are skipped.
        for (BaseFragment f : fragmentList) {
            if (f != null && f.isAdded() && f.isResumed()) {
                f.onHeartBeat();
            }
        }
    }

    private CustomAlertDialog noRingHintDialog;
    public void showNoRingDialog() {
        boolean isDisableDialog = PrefUtils.getBooleanPreferences(this, "Configs", "KeyIsDisableHintDialog", false);
        if (isDisableDialog) {
            //当前配置项下不再弹出此提示
            return;
        }
        //获取上次闹钟无法响铃提示dialog的弹出时间
        long lastTime = PrefUtils.getLongPreferences(this, "Configs", "KeyLastNoRingHintTime", -1);
        if (lastTime == -1 || !TimeUtils.isSameDay(lastTime, System.currentTimeMillis())) {
            //今天还没有弹出过，需要弹出提示框
            if (!this.isFinishing()) {
                // The dialog is built once and reused, so its listeners and texts are set only on
                // the first call.
                if (noRingHintDialog == null) {
                    noRingHintDialog = new CustomAlertDialog(this);
                    noRingHintDialog.setTitle(getString(R.string.import_hint));
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View contentView = inflater.inflate(R.layout.view_no_ring_hint, null);
                    noRingHintDialog.setMessageContentView(contentView);
                    noRingHintDialog.setOnLeftListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //不再提示
                            PrefUtils.setBooleanPreferences(MainActivity.this, "Configs", "KeyIsDisableHintDialog", true);
                        }
                    });
                    noRingHintDialog.setOnRightListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //点击了我知道啦，更新上次弹出的时间
                            PrefUtils.setLongPreferences(MainActivity.this, "Configs", "KeyLastNoRingHintTime", System.currentTimeMillis());
                        }
                    });
                    noRingHintDialog.setLeftText(R.string.no_remind);
                    noRingHintDialog.setRightText(R.string.i_know);
                }

                // This avoids showing the same dialog twice when several alarms are added in a
                // row.
                if (!noRingHintDialog.isShowing()) {
                    noRingHintDialog.show();
                }
            }
        }
    }

    private void updateUserView() {
        //更新用户界面显示
        String userPhone = UserManager.getInstance().getUserPhone();
        tvCurrentName.setText(String.format(getString(R.string.current_account), userPhone));
        // INVISIBLE rather than GONE keeps the header layout the same when no user is logged in.
        // The login item below is shown only in that case.
        tvCurrentName.setVisibility(TextUtils.isEmpty(userPhone) ? View.INVISIBLE : View.VISIBLE);

        navigationView.getMenu().findItem(R.id.slide_login).setVisible(TextUtils.isEmpty(userPhone));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded only to the fragment for the current page.
        Fragment fragment = getFragment(currentItem);
        if(fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private Fragment getFragment(int item) {
        // With no fragments attached yet, this returns null and the result is not forwarded.
        if(getSupportFragmentManager().getFragments() != null
                && !getSupportFragmentManager().getFragments().isEmpty()) {
            return getSupportFragmentManager().getFragments().get(item);
        }
        return null;
    }

    private void checkVersion() {
        CheckVersionRequest request = new CheckVersionRequest(1);
        RequestManager.getInstance().post(Urls.POST_CHECK_VERSION, request, new BaseCallBack<CheckVersionResponse>() {
            @Override
            public void onSuccess(int code, final CheckVersionResponse response, long requestTime) {
                // A dialog is offered only when the response body exists and its version code is
                // above 59.
                if(response != null && response.getBody() != null
                        && response.getBody().getVersionCode() > 59) {
                    //有新版本，需要升级
                    showNewVersionDialog(response.getBody());
                }
            }

            @Override
            public void onFailure(int code, String desc, long requestTime, Throwable t) {

            }
        });
    }

    private void showNewVersionDialog(final CheckVersionResponse response) {
        DialogInterface.OnClickListener onLeftListener = null;
        // For a forced upgrade, "not now" closes this activity instead of just closing the dialog.
        if(response.isForceUpgrade()) {
            onLeftListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //点击了暂不更新，由于是强制更新，退出客户端app
                    finish();
                }
            };
        }
        String message = response.getUpgradeMsg();
        // An empty server message falls back to the local new-version text.
        if(TextUtils.isEmpty(message)) {
            message = getString(R.string.new_version_hint);
        }
        DialogInterface.OnClickListener onRightListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //点击了立即更新，跳转到浏览器页面，下载链接
                if(!TextUtils.isEmpty(response.getUpgradeUrl())) {
                    Utility.openUriWithIntent(MainActivity.this, response.getUpgradeUrl());
                }
            }
        };
        // A forced upgrade gets a single-button dialog that back and outside taps cannot dismiss.
        // Only the update button can close it.
        if(response.isForceUpgrade()) {
            //强制升级，显示一个按钮的提示框
            AlertDialogUtils.showSingleBtnDialog(this, getString(R.string.new_version_hint),
                    message, onRightListener).setCancelable(false);
        } else {
            //普通升级，显示两个按钮的提示框
            AlertDialogUtils.showDoubleBtnDialog(this, getString(R.string.new_version_hint),
                    message, onLeftListener, onRightListener);
        }
    }

    /**
     * loadText is applied only when the dialog is first built. Text passed on later calls is
     * ignored.
     */
    protected void showLoadingDialog(boolean isShow, boolean isCancel, String loadText){
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.dialog);
            LoadingView loadView = new LoadingView(this);
            loadView.setLoadText(loadText);
            loadingDialog.setContentView(loadView);
        }
        loadingDialog.setCancelable(isCancel);
        if (isShow) {
            loadingDialog.show();
        }else{
            if(!this.isFinishing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer absorbs the back press and does not count toward the double-press exit.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT, true);
        } else if(System.currentTimeMillis()-mExitTime > CLICK_TIME_INTERVAL){
            Utility.showToast(this, getString(R.string.press_again_to_exit));
            mExitTime = System.currentTimeMillis();
        } else {
            IntentWrapper.onBackPressed(this);
            // Leaving this way marks the app as backgrounded, so the next onStart runs
            // checkAndUpdate again.
            isBackground = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregister before super so no event reaches this activity while it is being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
