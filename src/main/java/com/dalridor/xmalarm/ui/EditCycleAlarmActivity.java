/*
 * Edits a cycle alarm, which is a repeating run of numbered days, each with its own hour, minute
 * and work or rest status, shown as a three-column grid. onCreate calls initView to set the
 * labels, then initData loads the alarm from the base class and fills cycleAlarmInfos from the
 * stored days or builds six defaults. The picker and editor dialogs change only that in-memory
 * list and alarmInfo's start date. saveAlarmInfo writes the list, deletes stored days past the new
 * cycle length, re-reads the alarm and schedules it.
 */
package com.dalridor.xmalarm.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.dalridor.commonlibs.utils.AlertDialogUtils;
import com.dalridor.commonlibs.utils.DensityUtil;
import com.dalridor.commonlibs.utils.TimeUtils;
import com.dalridor.commonlibs.views.CustomAlertDialog;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.alarm.AlarmManagerUtil;
import com.dalridor.xmalarm.alarm.AlarmUtils;
import com.dalridor.xmalarm.beans.GridSpacingItemDecoration;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.AlarmInfo;
import com.dalridor.xmalarm.db.dao.CycleAlarmInfo;
import com.dalridor.xmalarm.event.AddAlarmAction;
import com.dalridor.xmalarm.ui.adapter.CycleAlarmAdapter;
import com.dalridor.xmalarm.utils.TypeUtils;
import com.dalridor.xmalarm.view.CycleWheelView;
import com.dalridor.xmalarm.view.DateWheelView;
import com.dalridor.xmalarm.view.SelectCycleAlarmView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EditCycleAlarmActivity extends BaseEditAlarmActivity implements View.OnClickListener {
    private static final int DEFAULT_ITEM_COLUMNS=3;
    private static final int DEFAULT_SPACE_DIP=12;
    /**
     * Length of a new cycle; with isDefault set, the last two of these six days become rest days,
     * giving four work days followed by two rest days.
     */
    private static final int DEFAULT_CYCLE_ALARM_SIZE=6;
    private CycleAlarmAdapter cycleAlarmAdapter;

    /**
     * Working list behind the grid. The dialogs change it in place and saveAlarmInfo persists it;
     * entries appended by addCycleAlarm get day number index+1.
     */
    private List<CycleAlarmInfo> cycleAlarmInfos=new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initData() {
        alarmType=AlarmInfo.ALARM_TYPE_CYCLE;
        // alarmType must be set before loadData, which uses it to load or create the alarm held in
        // alarmInfo.
        alarmInfo=loadData(alarmType);
        tvFirstName.setText(alarmInfo.getAlarmName());
        tvRingName.setText(alarmInfo.getRingName());
        tvThirdValue.setText(TimeUtils.getTime(TimeUtils.SDF_YMD_POINT,alarmInfo.getCustomAlarmDate()));
        tvSleepValue.setText(String.format(getString(R.string.sdf_minute),alarmInfo.getSleepTime()));
        RecyclerView rvCycleAlarm=(RecyclerView)findViewById(R.id.rv_cycle_alarm);
        rvCycleAlarm.setVisibility(View.VISIBLE);
        rvCycleAlarm.setLayoutManager(new GridLayoutManager(this,DEFAULT_ITEM_COLUMNS));
        rvCycleAlarm.addItemDecoration(new GridSpacingItemDecoration(DensityUtil.dip2px(DEFAULT_SPACE_DIP)));
        cycleAlarmAdapter=new CycleAlarmAdapter(this);
        rvCycleAlarm.setAdapter(cycleAlarmAdapter);
        if (alarmInfo.cycleAlarmInfos!=null&&!alarmInfo.cycleAlarmInfos.isEmpty()) {
            // A separate list, so adding or removing days leaves alarmInfo.cycleAlarmInfos as
            // loaded; saveAlarmInfo compares the two to find dropped days. The entries are shared,
            // so time and status edits reach both.
            cycleAlarmInfos= new ArrayList<>(alarmInfo.cycleAlarmInfos);
        } else {
            // No stored days, so the default cycle is built: days 1 to 4 work and days 5 and 6
            // rest, all at 09:00.
            addCycleAlarm(DEFAULT_CYCLE_ALARM_SIZE,true);
        }
        tvSecondValue.setText(TypeUtils.alarmExplainStr(alarmType,alarmInfo.getWeeks(),cycleAlarmInfos.size()));
        cycleAlarmAdapter.setCycleAlarmInfos(cycleAlarmInfos);
        // The shared time wheel is hidden because each day in the grid carries its own time.
        timeWheelView.setVisibility(View.GONE);
        addSubListener();
    }

    private void addSubListener() {
        cycleAlarmAdapter.setItemClickListener(new CycleAlarmAdapter.OnItemClickListener() {
            @Override
            public void onRecycleItemClick(CycleAlarmInfo tableInfoUI) {
                // A null item opens the cycle-length picker; any other item opens that day's time
                // and status editor.
                if (null==tableInfoUI){
                    showCycleNumDay();
                } else {
                    showEditCycleAlarmDialog(tableInfoUI);
                }
            }
        });
    }

    private void initView() {
        titleView.setTitle(getString(R.string.cycle_alarm));
        tvSecondName.setText(R.string.cycle_wheel);
        tvThirdName.setText(R.string.start_date);
    }
    @Override
    protected boolean saveAlarmInfo() {
        // The base class's save runs first, and its result is not used; this method's return value
        // comes only from the steps below.
        super.saveAlarmInfo();
        // Each entry is linked to alarmInfo, and existing ones (id != 0) have their detail rows
        // deleted before the list is saved. An SQLException stops the save and keeps the screen
        // open.
        try {
            for (CycleAlarmInfo info:cycleAlarmInfos){
                info.alarmInfo=alarmInfo;
                if (info.getCycleAlarmId()!=0){
                    OrmDBUtils.deleteAlarmDetailByAlarmId("com.dalridor.alarm.alarm.cycle.clock",info.getCycleAlarmId());
                }
            }
            // Stored days past the cycle's end were dropped from the list: they are deleted with
            // their scheduled alarms, so the saved alarm has exactly the days shown.
            if (alarmInfo.cycleAlarmInfos!=null) {
                for (CycleAlarmInfo info:new ArrayList<>(alarmInfo.cycleAlarmInfos)){
                    if (info.getDayNo()>cycleAlarmInfos.size()){
                        OrmDBUtils.deleteAlarmDetailByAlarmId("com.dalridor.alarm.alarm.cycle.clock",info.getCycleAlarmId());
                        AlarmManagerUtil.cancelAlarm(this,"com.dalridor.alarm.alarm.cycle.clock",info.getCycleAlarmId());
                        alarmInfo.cycleAlarmInfos.getDao().delete(info);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        // The whole current list is written after the old detail rows of existing entries were
        // removed above.
        OrmDBUtils.saveCycleAlarmInfos(cycleAlarmInfos);
        AlarmInfo info=null;
        try {
             // The alarm is re-read from the database so scheduling uses the stored state. If the
             // query fails, no alarm is set and the screen stays open.
             info=OrmDBUtils.queryAlarmById(alarmInfo.getAlarmId());
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        if (info!=null) {
            AlarmUtils.createOrUpdateAlarm(this,info);
            // Listeners are told a cycle alarm was added or changed, but only when the re-read
            // found the alarm.
            EventBus.getDefault().post(new AddAlarmAction("com.dalridor.alarm.alarm.clock",AlarmInfo.ALARM_TYPE_CYCLE));
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            //自定义循环天数
            case R.id.ll_alarm_second:
                showCycleNumDay();
                break;
            case R.id.ll_alarm_third:
                showAlarmDataDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The picker opens at the current cycle length; on confirm the label is updated and the list
     * is grown or cut to the chosen size.
     */
    private void showCycleNumDay() {
        final CycleWheelView view=new CycleWheelView(this);
        view.setSelectDay(cycleAlarmInfos.size());
        AlertDialogUtils.showBottomDialog(this, getString(R.string.cycle_wheel), view, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                int selectedDay=view.getSelectDay();
                tvSecondValue.setText(String.format(getString(R.string.alarm_cycle_explain),selectedDay));
                addCycleAlarm(selectedDay);
            }
        });
    }

    private void addCycleAlarm(int days) {
        addCycleAlarm(days,false);
    }
    /**
     * @param days 循环天数
     * @param isDefault 是否添加默认的类型
     */
    private void addCycleAlarm(int days,boolean isDefault) {
        int localDays=cycleAlarmInfos.size();
        boolean isAdd=localDays<days;
        if (isAdd){
            for (int i = localDays; i <days ; i++) {
                // Rest applies only to the last two new days of a default build: with days=6, i=4
                // and i=5 become days 5 and 6 at rest.
                int workStatus=isDefault&&i>=days-2?CycleAlarmInfo.STATUS_REST:CycleAlarmInfo.STATUS_WORK;
                cycleAlarmInfos.add(getDefaultCycleAlarm(i+1,workStatus));
            }
        } else {
            List<CycleAlarmInfo> removeAlarms=new ArrayList<>();
            for (int i = days; i <localDays ; i++) {
                removeAlarms.add(cycleAlarmInfos.get(i));
            }
            cycleAlarmInfos.removeAll(removeAlarms);
        }
        // The adapter gets the list again so added or removed cells are drawn.
        cycleAlarmAdapter.setCycleAlarmInfos(cycleAlarmInfos);
    }

    /**
     * New days start at 09:00 with the given status; dayNo is 1-based, as addCycleAlarm passes
     * i+1.
     */
    private CycleAlarmInfo getDefaultCycleAlarm(int dayNo,int workStatus){
        CycleAlarmInfo cycleAlarmInfo=new CycleAlarmInfo();
        //天序号，从1开始
        cycleAlarmInfo.setDayNo(dayNo);
        cycleAlarmInfo.setHour(9);
        cycleAlarmInfo.setMinute(0);
        cycleAlarmInfo.setWorkStatus(workStatus);
        return cycleAlarmInfo;
    }

    private void showEditCycleAlarmDialog(final CycleAlarmInfo tableInfo) {
        final SelectCycleAlarmView view=new SelectCycleAlarmView(this);
        view.setSelectedTime(tableInfo.getHour(),tableInfo.getMinute(),false);
        view.setSelectStatus(tableInfo.getWorkStatus());
        AlertDialogUtils.showBottomDialog(this, String.format(getString(R.string.day_no),tableInfo.getDayNo()), view, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The shared entry is changed in place, so these values are saved with the list
                // without any copying back.
                tableInfo.setWorkStatus(view.getSelectStatus());
                tableInfo.setHour(view.selectedHour());
                tableInfo.setMinute(view.selectedMinute());
                cycleAlarmAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showAlarmDataDialog() {
        // The wheel starts at the current start date; only confirming with the right button
        // changes alarmInfo.
        final DateWheelView view=new DateWheelView(this,alarmInfo.getCustomAlarmDate());
        CustomAlertDialog dialog=new CustomAlertDialog(this);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessageContentView(view);
        dialog.setOnRightListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                int year=view.getSelectedYear();
                int month=view.getSelectedMonth();
                int date=view.getSelectedDate();
                long milliseconds= TimeUtils.getTime(year,month,date);
                // The new start date is held only in memory until saveAlarmInfo runs.
                alarmInfo.setCustomAlarmDate(milliseconds);
                tvThirdValue.setText(TimeUtils.getTime(TimeUtils.SDF_YMD_POINT,milliseconds));
            }
        });
        Window window=dialog.getWindow();
        if (window!=null) {
            // The dialog is moved to the bottom of the screen before show; getWindow can return
            // null, hence the check.
            window.setGravity(Gravity.BOTTOM);
        }
        dialog.show();
    }

}
