/*
 * Screen for creating or editing a driving-restriction (limit) reminder. initData loads the record
 * by the id extra or falls back to a default one, then seeds CacheManager's EditLimit with its
 * city and car. onStart reads that cache back each time the screen becomes visible and applies it
 * through updateData. City changes look up the LimitRule, whose mode picks which rows are shown
 * and whose first period can auto-fill the remind times unless isHandleEditRemind is set. Saving
 * validates city and car, writes the record, schedules it through LimitUtils, posts an
 * AddAlarmAction and closes.
 */
package com.dalridor.xmalarm.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalridor.commonlibs.utils.AlertDialogUtils;
import com.dalridor.commonlibs.utils.TimeUtils;
import com.dalridor.commonlibs.utils.Utility;
import com.dalridor.commonlibs.views.CustomAlertDialog;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.alarm.LimitTimeUtils;
import com.dalridor.xmalarm.alarm.LimitUtils;
import com.dalridor.xmalarm.beans.EditLimit;
import com.dalridor.xmalarm.beans.UiCheckItem;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.BaseInfo;
import com.dalridor.xmalarm.db.dao.LimitInfo;
import com.dalridor.xmalarm.db.dao.LimitPeriod;
import com.dalridor.xmalarm.db.dao.LimitRule;
import com.dalridor.xmalarm.event.AddAlarmAction;
import com.dalridor.xmalarm.ui.adapter.ListSelectAdapter;
import com.dalridor.xmalarm.ui.adapter.TextAdapter;
import com.dalridor.xmalarm.utils.CacheManager;
import com.dalridor.xmalarm.utils.ListDialogUtils;
import com.dalridor.xmalarm.utils.TypeUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 新增或编辑限行界面
 */
public class EditLimitActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Intent extra holding the LimitInfo id to edit; when absent it reads as -1, which means a new
     * record.
     */
    public static final String EXTRA_INT_Limit_INFO_ID = "ExtraIntLimitInfoId";

    /**
     * Request code matched in onActivityResult for the remind-times screen.
     */
    private static final int REQUEST_CODE_REMIND_SETTING = 0x12D;

    /**
     * Minute choices offered by the remind-time dialog; each value also becomes the row id that is
     * stored as the sleep time.
     */
    private static final int[] DELAY_REMIND_TIMES = new int[]{5, 10, 15, 20, 60};

    private TextView tvCar;
    private TextView tvCity;
    private TextView tvTimeStart;
    private TextView tvTimeEnd;
    private TextView tvDate;
    private TextView tvRemindSetting;
    private TextView tvCycle;
    private TextView tvCycleEnd;
    private TextView tvRemindTime;
    private TextView tvRingName;
    /**
     * 设置提醒时间
     */
    private TextAdapter timeAdapter;
    /**
     * 时间数据
     */
    private ArrayList<UiCheckItem> timeItems = new ArrayList<>();
    /**
     * 其他城市限行提示
     */
    private TextView tvIsOtherCity;
    /**
     * 工作日限行提示
     */
    private TextView tvWorkDayHint;

    /**
     * 是否同步下次起床
     */
    private CheckBox cbSync;
    /**
     * 删除按钮
     */
    private Button deleteBtn;

    /**
     * 限行信息
     */
    private LimitInfo limitInfo;
    /**
     * 睡眠间隔
     */
    private View sleepTimeView;
    /**
     * True once the remind times come from an existing record or from the remind-times screen;
     * while set, updateLimitTime does not overwrite them with a time derived from the rule. The
     * one-argument updateRemindTimes clears it.
     */
    private boolean isHandleEditRemind = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initView must run before
        // initData, which writes into those views.
        setContentView(R.layout.activity_edit_limit);
        initView();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // A missing extra yields -1 and skips the query; a SQLException also leaves info null, so
        // a failed load is treated like a new record.
        int limitInfoId = getIntent().getIntExtra(EXTRA_INT_Limit_INFO_ID, -1);
        LimitInfo info = null;
        if (limitInfoId != -1) {
            try {
                info = OrmDBUtils.queryLimitById(limitInfoId);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        //如果是编辑,则显示删除
        deleteBtn.setVisibility(info == null ? View.GONE : View.VISIBLE);

        // Every later step works on this one object, which saveLimitInfo finally persists.
        limitInfo = info == null ? LimitInfo.defaultLimitInfo() : info;
        tvRingName.setText(limitInfo.getRingName());

        if (info == null) {
            //城市未选中,则先跳到城市选择界面
            startActivity(new Intent(this, SelectCityActivity.class));
        } else {
            // This goes through the one-argument overload, which clears isHandleEditRemind, so the
            // flag must be set after it; in the reverse order, the stored times of an existing
            // record would be replaced by the rule-derived time when onStart refreshes the city.
            updateRemindTimes(info.getRemindTimes());
            isHandleEditRemind = true;
        }
        //更新睡眠时间
        updateSleepTime();

        //设置缓存数据
        CacheManager.getInstance().setCacheEditLimit(
                new EditLimit(limitInfo.getCityId(), limitInfo.getCityName(), limitInfo.getCarNum()));
    }

    /**
     * 初始化显示
     */
    private void initView() {
        // The right text turns the title's right button into the save control; its listener is
        // attached in addListener.
        titleView.setTitle(getString(R.string.title_limit));
        titleView.setRightText(getString(R.string.sure));
        tvCity = (TextView) findViewById(R.id.tv_limit_city);
        tvCar = (TextView) findViewById(R.id.tv_limit_car);
        tvTimeStart = (TextView) findViewById(R.id.tv_limit_time_start);
        tvTimeEnd = (TextView) findViewById(R.id.tv_limit_time_end);
        tvDate = (TextView) findViewById(R.id.tv_limit_date);
        tvCycle = (TextView) findViewById(R.id.tv_limit_cycle);
        tvCycleEnd = (TextView) findViewById(R.id.tv_limit_cycle_end);
        tvRemindSetting = (TextView) findViewById(R.id.tv_limit_remind_setting);
        tvIsOtherCity = (TextView) findViewById(R.id.tv_is_other_city);
        tvWorkDayHint = (TextView) findViewById(R.id.tv_work_day_limit_hint);
        tvRingName = (TextView) findViewById(R.id.tv_limit_remind_ring);
        tvRemindTime = (TextView) findViewById(R.id.tv_limit_remind_time);
        cbSync = (CheckBox) findViewById(R.id.cb_limit_sync);
        deleteBtn = (Button) findViewById(R.id.btn_delete_limit);
        sleepTimeView = findViewById(R.id.ll_limit_remind_time);

        // The list starts empty and is filled by updateRemindTimes through timeAdapter.
        final RecyclerView rvRemindSetting = (RecyclerView) findViewById(R.id.rv_setting_time);
        //设置间隔提醒时间适配器
        timeAdapter = new TextAdapter(this);
        timeAdapter.setTextContentLayoutId(R.layout.item_limit_time_text);
        rvRemindSetting.setAdapter(timeAdapter);
        rvRemindSetting.setLayoutManager(new LinearLayoutManager(this));

        addListener();
    }

    /**
     * 添加监听器
     */
    private void addListener() {
        deleteBtn.setOnClickListener(this);
        findViewById(R.id.ll_limit_city).setOnClickListener(this);
        findViewById(R.id.ll_limit_car).setOnClickListener(this);
        findViewById(R.id.ll_limit_remind_setting).setOnClickListener(this);
        findViewById(R.id.ll_limit_remind_ring).setOnClickListener(this);
        //同步
        sleepTimeView.setOnClickListener(this);
        cbSync.setOnCheckedChangeListener(this);
        //right view click
        titleView.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLimitInfo();
            }
        });
    }

    /**
     * 保存数据
     */
    private void saveLimitInfo() {
        //保存
        if (TextUtils.isEmpty(limitInfo.getCityName())) {
            // City is checked first, then the car number; only the first failing check is reported
            // and nothing is saved.
            Utility.showToast(getString(R.string.input_city_hint));
        } else if (!Utility.carNumIsValid(limitInfo.getCarNum())) {
            Utility.showToast(getString(R.string.input_car_num));
        } else {
            // Saving marks the record enabled.
            limitInfo.setEnable(BaseInfo.TRUE);
            // A non-zero limit id is taken as an existing record, so its stored alarm details
            // under the limit clock action are deleted before the record is saved again.
            try {
                //如果是编辑
                if (limitInfo.getLimitId() != 0) {
                    //删除原始提醒
                    OrmDBUtils.deleteAlarmDetailByAlarmId("com.dalridor.alarm.limit.clock",
                            limitInfo.getLimitId());
                }
                OrmDBUtils.saveLimitInfo(limitInfo);
            } catch (SQLException e) {
                // On a database failure nothing is scheduled and the screen stays open.
                e.printStackTrace();
                return;
            }
            //开启提醒
            LimitUtils.createOrUpdateLimit(this, limitInfo);

            // Scheduling and the event happen only after a successful save; the event carries 0 as
            // its second value, where the get-up screen passes its alarm type.
            EventBus.getDefault().post(new AddAlarmAction("com.dalridor.alarm.limit.clock", 0));
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate and again whenever the screen returns from another one, so the
        // cached city and car are reapplied each time; the cache was seeded in initData.
        EditLimit editLimit = CacheManager.getInstance().getCacheEditLimit();
        if (editLimit != null) {
            updateData(editLimit.getCacheCar(), editLimit.getCacheCityName(), editLimit.getCacheCityId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, or results without data, leave the remind times unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_REMIND_SETTING:
                String times = data.getStringExtra(EditLimitRemindActivity.EXTRA_STR_LIMIT_REMIND_TIMES);
                // Times chosen on the remind screen set isHandleEditRemind, so later rule
                // refreshes no longer replace them.
                updateRemindTimes(times, true);
                break;
        }
    }

    /**
     * 更新城市或者车牌号
     */
    private void updateData(String car, String carCity, int carCityId) {
        // Each value is applied only when usable: an empty city name, a city id of -1 or an
        // invalid car number leaves the current field as it is. Both views are then refreshed, car
        // hints first and rule-driven rows second.
        if (!TextUtils.isEmpty(carCity))
            limitInfo.setCityName(carCity);
        if (carCityId != -1)
            limitInfo.setCityId(carCityId);
        if (Utility.carNumIsValid(car))
            limitInfo.setCarNum(car);
        updateByCar();
        updateByCity();
    }

    /**
     * 更新睡眠时间
     */
    private void updateSleepTime() {
        // Only a stored value of 1 counts as synced. Because the checkbox listener is already
        // registered, setChecked may call onCheckedChanged, which writes the same value back and
        // sets the same row visibility.
        boolean isSyncGetup = limitInfo.getIsSyncGetup() == 1;
        cbSync.setChecked(isSyncGetup);
        sleepTimeView.setVisibility(isSyncGetup ? View.VISIBLE : View.GONE);
        String sleepTimeContent = String.format(getString(R.string.sdf_minute), limitInfo.getSleepTime());
        tvRemindTime.setText(String.format(getString(R.string.limit_sleep_time), sleepTimeContent));
    }

    /**
     * 更新间隔提醒时间
     */
    private void updateRemindTimes(String times) {
        updateRemindTimes(times, false);
    }

    /**
     * 更新间隔提醒时间
     */
    private void updateRemindTimes(String times, boolean isEditHandle) {
        // An empty value is replaced by the default string "000710", which has the same
        // six-character length as the strings updateLimitTime builds.
        if (TextUtils.isEmpty(times)) {
            times = "000710";
        }
        this.isHandleEditRemind = isEditHandle;
        limitInfo.setRemindTimes(times);
        // Entries are comma separated; the count goes into the summary and each entry becomes a
        // numbered row, so "a,b" gives a count of 2 and rows numbered 1 and 2.
        String[] timeArray = times.split(",");
        tvRemindSetting.setText(String.format(getString(R.string.limit_remind_times), timeArray.length));
        //设置提醒
        timeItems.clear();
        for (int i = 0; i < timeArray.length; i++) {
            //第?个
            String no = String.format(getString(R.string.limit_time_num), TypeUtils.translate(i + 1));
            //间隔
            String timeStr = TypeUtils.translateLimitRemindTime(this, timeArray[i]);
            timeItems.add(new UiCheckItem(no + " " + timeStr));
        }
        timeAdapter.setContents(timeItems);
    }

    /**
     * 根据车更新
     */
    private void updateByCar() {
        String car = limitInfo.getCarNum();
        // With an invalid car number nothing here changes, including the hint views.
        if (!Utility.carNumIsValid(car)) {
            return;
        }
        // With a valid car the hints follow a priority order. A car from another city shows both
        // the other-city notice and the work-day text. Otherwise, when LimitUtils.isAutoHoliday
        // holds, only the holiday text is shown. Otherwise both are hidden.
        tvCar.setText(car);
        String selectedCity = limitInfo.getCityName();
        //如果是其他城市
        if (selectedCity != null && LimitUtils.isOtherCity(car, selectedCity)) {
            //非当地牌照
            tvIsOtherCity.setVisibility(View.VISIBLE);
            tvWorkDayHint.setVisibility(View.VISIBLE);
            tvWorkDayHint.setText(R.string.work_day_limit_hint);
        } else if (LimitUtils.isAutoHoliday(limitInfo)) {
            //法定节假日
            tvIsOtherCity.setVisibility(View.GONE);
            tvWorkDayHint.setVisibility(View.VISIBLE);
            tvWorkDayHint.setText(R.string.auto_pass_holiday);
        } else {
            tvIsOtherCity.setVisibility(View.GONE);
            tvWorkDayHint.setVisibility(View.GONE);
        }
    }

    /**
     * 根据城市更新
     */
    private void updateByCity() {
        String cityName = limitInfo.getCityName();
        int cityId = limitInfo.getCityId();
        if (!TextUtils.isEmpty(cityName)) {
            tvCity.setText(cityName);
        }
        //城市id存在
        if (cityId != -1) {
            // A city id of -1 means none is chosen, so no rule is looked up; a failed query leaves
            // the rule null and the rule-driven rows untouched.
            LimitRule limitRule = null;
            try {
                limitRule = OrmDBUtils.queryLimitRuleByCityId(cityId);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (limitRule != null) {
                updateViewByRule(limitRule);
            }
        }
    }

    /**
     * 根据规则更新显示的控件
     */
    private void updateViewByRule(LimitRule limitRule) {
        //模式
        switch (limitRule.getLimitMode()) {
            // Mode one shows the cycle rows; modes two to five share one layout without them; any
            // other mode leaves every row as it was.
            case LimitRule.LIMIT_MODE_ONE:
                updateViewOne(limitRule);
                break;
            case LimitRule.LIMIT_MODE_TWO:
            case LimitRule.LIMIT_MODE_THREE:
            case LimitRule.LIMIT_MODE_FOUR:
            case LimitRule.LIMIT_MODE_FIVE:
                updateViewOther(limitRule);
                break;
            default:
                break;
        }
    }

    /**
     * 更新显示控件-基于限行规则1
     */
    private void updateViewOne(LimitRule limitRule) {
        updateLimitTime(limitRule);
        //显示循环
        showCycleViewVisible(true);
        // The weekday is shown only for a valid car number, because it is computed from that
        // number.
        String carNum = limitInfo.getCarNum();
        if (Utility.carNumIsValid(carNum)) {
            //根据车辆显示日期
            tvDate.setText(String.format(getString(R.string.remind_cycle_week),
                    TypeUtils.translateWeek(LimitTimeUtils.limitModeOne(limitRule, carNum))));
        }
        //循环周期
        tvCycle.setText(String.format(getString(R.string.limit_cycle_num), limitRule.getShiftWeeks()));
        //循环结束
        tvCycleEnd.setText(TimeUtils.getTime(TimeUtils.SDF_YMD_POINT,
                LimitTimeUtils.cycleEndDate(limitRule)));
    }

    /**
     * 更新显示控件-基于限行规则非1
     */
    private void updateViewOther(LimitRule limitRule) {
        updateLimitTime(limitRule);
        //日期描述
        tvDate.setText(LimitTimeUtils.limitExplain(limitRule, limitInfo.getCarNum()));
        //隐藏循环
        showCycleViewVisible(false);
    }

    /**
     * 显示循环信息
     *
     * @param isShow 是否显示
     */
    private void showCycleViewVisible(boolean isShow) {
        findViewById(R.id.ll_limit_cycle).setVisibility(isShow ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_limit_cycle_end).setVisibility(isShow ? View.VISIBLE : View.GONE);
        findViewById(R.id.line_limit_cycle).setVisibility(isShow ? View.VISIBLE : View.GONE);
        findViewById(R.id.line_limit_cycle_end).setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 更新限行时间
     */
    private void updateLimitTime(LimitRule limitRule) {

        //时间隐藏
        tvTimeEnd.setVisibility(View.GONE);
        //限行时间
        long startLimitTime = 0;
        // With no periods the start stays 0, the time text is left as it was, and no remind time
        // is derived.
        if (limitRule.periods == null || limitRule.periods.isEmpty()) {
            startLimitTime = 0;
        } else {
            // The periods are copied into a list so the first two can be read by index.
            List<LimitPeriod> periods = new ArrayList<>(limitRule.periods);
            if (!periods.isEmpty()) {
                LimitPeriod period = periods.get(0);
                String startTime = TimeUtils.getTime(TimeUtils.SDF_HM, period.getTime1());
                String endTime = TimeUtils.getTime(TimeUtils.SDF_HM, period.getTime2());
                startLimitTime = period.getTime1();
                tvTimeStart.setText(startTime + "-" + endTime);
                // A second period is shown only when both of its times are non-zero; then the
                // first line switches to its labelled format and the second line, hidden at the
                // top of this method, becomes visible.
                if (periods.size() > 1) {
                    LimitPeriod period1 = periods.get(1);
                    if (period1.getTime1() != 0 && period1.getTime2() != 0) {
                        tvTimeStart.setText(String.format(getString(R.string.limit_time_start), startTime, endTime));
                        String startTime1 = TimeUtils.getTime(TimeUtils.SDF_HM, period1.getTime1());
                        String endTime1 = TimeUtils.getTime(TimeUtils.SDF_HM, period1.getTime2());
                        tvTimeEnd.setVisibility(View.VISIBLE);
                        tvTimeEnd.setText(String.format(getString(R.string.limit_time_end), startTime1, endTime1));
                    }
                }
            }
        }
        //自动补充提醒时间
        if (isHandleEditRemind || startLimitTime == 0) {
            // Auto-fill is skipped once a loaded record or the remind screen has supplied remind
            // times, or when there is no start time.
            return;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startLimitTime);
        int delayRemind = 20;
        // Calendar is lenient by default, so a negative minute borrows from the hour: a start of
        // 08:10 gives minute -10, which normalises to 07:50, and the string built below becomes
        // "00" + "07" + "50".
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - delayRemind);
        // This goes through the one-argument overload, so isHandleEditRemind stays false and the
        // next rule refresh can derive the time again.
        updateRemindTimes("00" + Utility.getTwoPlaceStr(calendar.get(Calendar.HOUR_OF_DAY)) + Utility.getTwoPlaceStr(calendar.get(Calendar.MINUTE)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_limit_city: {
                startActivity(new Intent(this, SelectCityActivity.class));
            }
            break;
            case R.id.ll_limit_car: {
                startActivity(new Intent(this, EditCarActivity.class));
            }
            break;
            case R.id.ll_limit_remind_setting: {
                Intent intent = new Intent(this, EditLimitRemindActivity.class);
                // The current times are sent with the request; the result arrives in
                // onActivityResult under REQUEST_CODE_REMIND_SETTING.
                intent.putExtra(EditLimitRemindActivity.EXTRA_STR_LIMIT_REMIND_TIMES, limitInfo.getRemindTimes());
                startActivityForResult(intent, REQUEST_CODE_REMIND_SETTING);
            }
            break;
            case R.id.ll_limit_remind_ring: {
                selectRing();
            }
            break;
            case R.id.ll_limit_remind_time: {
                showRemindTimeDialog();
            }
            break;
            case R.id.btn_delete_limit: {
                deleteLimitInfo();
            }
            break;
        }
    }

    /**
     * 提醒时间
     */
    private void showRemindTimeDialog() {
        List<UiCheckItem> checkItems = new ArrayList<>();
        // Each minute value becomes a row whose id is the minute count, and the row matching the
        // stored sleep time is pre-checked; if none matches, no row is checked.
        for (int time : DELAY_REMIND_TIMES) {
            String str = String.format(getString(R.string.unit_minute), time);
            UiCheckItem item = new UiCheckItem<Integer>(str);
            item.setId(time);
            if (time == limitInfo.getSleepTime()) {
                item.setChecked(true);
            }
            checkItems.add(item);
        }

        final ListSelectAdapter adapter = new ListSelectAdapter(this, checkItems, true);
        final CustomAlertDialog dialog = ListDialogUtils.showListDialog(this, getString(R.string.limit_remind_time), false, adapter, null, null);
        adapter.setOnItemClickListener(new ListSelectAdapter.OnItemClickListener() {
            @Override
            public void onRecycleItemClick(UiCheckItem item) {
                // A tap stores the row id, the minute count, as the sleep time and shows the row
                // text, then closes the dialog here because the dialog holds after clicks.
                limitInfo.setSleepTime(item.getId());
                tvRemindTime.setText(String.format(getString(R.string.limit_sleep_time), item.getContent()));
                dialog.cancel();
            }
        });
        dialog.setHoldAfterClick(true);
    }

    /**
     * 删除限行信息
     */
    private void deleteLimitInfo() {
        AlertDialogUtils.showDoubleBtnDialog(this, getString(R.string.app_name),
                getString(R.string.delete_limit_hint), null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only after the user confirms: the record is deleted,
                        // LimitUtils.createOrCancelLimit is called with true, and the screen
                        // closes.
                        OrmDBUtils.deleteLimit(limitInfo);
                        LimitUtils.createOrCancelLimit(EditLimitActivity.this, limitInfo, true);
                        finish();
                    }
                });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_limit_sync: {
                // Stores 1 or 0, the same values updateSleepTime reads, and shows the sleep-time
                // row only while checked.
                limitInfo.setIsSyncGetup(isChecked ? 1 : 0);
                sleepTimeView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
            break;
        }
    }

    @Override
    public BaseInfo getBaseInfo() {
        // Exposes the edited limit record through the base class's BaseInfo hook.
        return limitInfo;
    }

    @Override
    protected void setRingText(String ringName) {
        // Only the label is updated here; this method does not store the ring on the record.
        tvRingName.setText(ringName);
    }
}
