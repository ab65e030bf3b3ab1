/*
 * Edits the get-up alarm. On creation it sets the screen title and second-row label, then loads
 * the stored get-up record into the inherited fields and widgets. The week-cycle dialog turns the
 * stored weeks string into checked rows, then writes the user's choice back to the record and its
 * summary text. Saving copies the wheel time into the record, runs the base save, schedules the
 * alarm and posts an AddAlarmAction event.
 */
package com.dalridor.xmalarm.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dalridor.commonlibs.utils.Utility;
import com.dalridor.commonlibs.views.CustomAlertDialog;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.alarm.AlarmUtils;
import com.dalridor.xmalarm.beans.UiCheckItem;
import com.dalridor.xmalarm.db.dao.AlarmInfo;
import com.dalridor.xmalarm.event.AddAlarmAction;
import com.dalridor.xmalarm.ui.adapter.ListSelectAdapter;
import com.dalridor.xmalarm.utils.ListDialogUtils;
import com.dalridor.xmalarm.utils.TypeUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EditGetUpAlarmActivity extends BaseEditAlarmActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // alarmType must be set before loadData, which receives it, and before the weeks summary
        // below, which also depends on it.
        alarmType = AlarmInfo.ALARM_TYPE_GETUP;
        alarmInfo = loadData(alarmType);

        tvFirstName.setText(alarmInfo.getAlarmName());

        tvRingName.setText(alarmInfo.getRingName());

        // The third setting row is hidden on this screen.
        findViewById(R.id.ll_alarm_third).setVisibility(View.GONE);

        tvSleepValue.setText(String.format(getString(R.string.sdf_minute), alarmInfo.getSleepTime()));

        //闹钟描述
        String weeksDesc = TypeUtils.alarmExplainStr(
                alarmType, alarmInfo.getWeeks(), 0);
        tvSecondValue.setText(weeksDesc);
        timeWheelView.setSelectedTime(alarmInfo.getHour(), alarmInfo.getMinute(), false);
    }

    /**
     * 初始化显示内容
     */
    private void initView() {
        titleView.setTitle(getString(R.string.get_up_alarm));
        tvSecondName.setText(R.string.alarm_cycle);
    }

    /**
     * 保存数据
     */
    @Override
    protected boolean saveAlarmInfo() {
        // The wheel time is copied into the record before the base save runs, so the saved and
        // scheduled alarm carry the picked hour and minute. The base method's result is not used,
        // and true is returned in every case.
        alarmInfo.setHour(timeWheelView.selectedHour());
        alarmInfo.setMinute(timeWheelView.selectedMinute());
        super.saveAlarmInfo();
        AlarmUtils.createOrUpdateAlarm(this, alarmInfo);

        EventBus.getDefault().post(new AddAlarmAction("com.dalridor.alarm.alarm.clock", AlarmInfo.ALARM_TYPE_GETUP));
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_alarm_second:
                showWeekCycleDialog();
                break;
        }
    }

    /**
     * 显示周期对话框
     */
    protected void showWeekCycleDialog() {
        final String[] items = getResources().getStringArray(R.array.ring_weeks);
        List<UiCheckItem> checkItems = new ArrayList<>();
        //单次数据添加
        final UiCheckItem onceItem = new UiCheckItem(getString(R.string.alarm_once));
        onceItem.setMutex(true);
        checkItems.add(onceItem);
        //周数据添加
        for (String item : items) {
            UiCheckItem cb = new UiCheckItem(String.format(getString(R.string.ring_flag_week), item));
            checkItems.add(cb);
        }
        //根据缓存选中部分数据
        int[] selectedWeek = TypeUtils.splitDates(alarmInfo.getWeeks());
        if(selectedWeek!=null){
            for (int week : selectedWeek) {
                // -1 表示单次
                if (week == AlarmInfo.ALARM_ONCE) {
                    onceItem.setChecked(true);
                    break;
                }
                // Any other negative value, or one at or past the row count, is skipped instead of
                // indexing out of bounds; for example stored values 1 and 3 check rows 1 and 3.
                if (week < 0 || week >= checkItems.size()) {
                    continue;
                }
                checkItems.get(week).setChecked(true);
            }
        }
        //显示对话框
        final ListSelectAdapter adapter = new ListSelectAdapter(this, checkItems);
        final CustomAlertDialog dialog = ListDialogUtils.showListDialog(this, getString(R.string.ring_cycle), adapter, null, null);
        dialog.setOnRightListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                List<UiCheckItem> itemList = adapter.getSelectedBeans();
                // With nothing checked the toast is shown, and because the dialog holds after
                // clicks it stays open for another try.
                if (itemList.isEmpty()) {
                    Utility.showToast(getString(R.string.select_ring_cycle_error));
                } else {
                    String weeks = getWeeks(items, itemList);
                    alarmInfo.setWeeks(weeks);
                    tvSecondValue.setText(TypeUtils.alarmExplainStr(alarmType, weeks, 0));
                    dialog.cancel();
                }
            }
        });
        // Holding after clicks means the confirm button does not close the dialog by itself; the
        // listener above closes it only after a valid choice.
        dialog.setHoldAfterClick(true);
    }

}
