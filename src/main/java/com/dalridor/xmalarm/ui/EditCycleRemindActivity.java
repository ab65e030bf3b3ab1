/*
 * Edits a repeating reminder that recurs weekly, monthly or yearly at a set hour and minute.
 * onCreate sets the layout; initView binds the views and listeners, and initData loads the
 * reminder from the base class and restores the picker from its days string. Checking the matching
 * radio button runs the listener, which sets currentCycleType and refreshes which picker is shown
 * and the summary text. The screen listens for CycleDataChangeEvent from registration in onCreate
 * until onDestroy and refreshes the summary and title on each one. Saving copies the visible
 * picker's value into remindInfo, writes it, schedules it and posts AddAlarmAction.
 */
package com.dalridor.xmalarm.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalridor.commonlibs.utils.AlertDialogUtils;
import com.dalridor.commonlibs.utils.Utility;
import com.dalridor.commonlibs.views.CustomAlertDialog;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.alarm.RemindUtils;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.BaseInfo;
import com.dalridor.xmalarm.db.dao.RemindInfo;
import com.dalridor.xmalarm.event.AddAlarmAction;
import com.dalridor.xmalarm.event.CycleDataChangeEvent;
import com.dalridor.xmalarm.utils.TypeUtils;
import com.dalridor.xmalarm.view.CycleMonthView;
import com.dalridor.xmalarm.view.CycleWeekView;
import com.dalridor.xmalarm.view.CycleYearView;
import com.dalridor.xmalarm.view.TimeWheelView;

import java.sql.SQLException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditCycleRemindActivity extends BaseRemindActivity implements View.OnClickListener {
    private TextView tvRemindTitle;
    private TextView tvAlarmDate;
    private TextView tvRing;
    private CycleWeekView cycleWeekView;
    private CycleMonthView cycleMonthView;
    private CycleYearView cycleYearView;
    private RadioGroup rgCycle;
    private Button deleteBtn;
    /**
     * Set only by the radio listener. Save, the summary text, the default name and the day 29 to
     * 31 hint all read it.
     */
    private int currentCycleType;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_cycle_remind);
        initView();
        initData();
        EventBus.getDefault().register(this);
    }

    @Override
    protected boolean saveRemindInfo() {
        // This must run first so the stored days string and cycle type match the picker on screen
        // at save time.
        setWeekOrMonths();
        // A saved reminder is always enabled, and an empty name is replaced with the name for the
        // current cycle type.
        remindInfo.setEnable(BaseInfo.TRUE);
        if (TextUtils.isEmpty(remindInfo.getRemindName())) {
            remindInfo.setRemindName(getDefaultName());
        }
        try {
            // An id of 0 means a new reminder with no detail rows yet; an existing one has its
            // rows deleted before being written again.
            if (remindInfo.getRemindId()!=0) {
                OrmDBUtils.deleteAlarmDetailByAlarmId("com.dalridor.alarm.remind.clock", remindInfo.getRemindId());
            }
            OrmDBUtils.saveRemindInfo(remindInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Scheduling uses the in-memory remindInfo, so it runs even if the database write above
        // threw.
        RemindUtils.createOrUpdateRemind(this, remindInfo);
        EventBus.getDefault().post(new AddAlarmAction("com.dalridor.alarm.remind.clock",RemindInfo.TYPE_CYCLE));
        return true;
    }

    private void setWeekOrMonths() {
        remindInfo.setCycleType(currentCycleType);
        if (currentCycleType == RemindInfo.CYCLE_TYPE_WEEK) {
            // The week and month cases store one number; initData splits on commas, so a single
            // value restores as a one-element array.
            remindInfo.setDays(String.valueOf(cycleWeekView.selectWeek()));
        }else if(currentCycleType == RemindInfo.CYCLE_TYPE_MONTH){
            remindInfo.setDays(String.valueOf(cycleMonthView.selectDay()));
        }else if (currentCycleType == RemindInfo.CYCLE_TYPE_YEAR){
            // The year case stores "month.date", which initData splits on the dot to restore the
            // year picker.
            remindInfo.setDays(cycleYearView.selectedMonth() +"."+cycleYearView.selectedDate());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CycleDataChangeEvent event){
        // Runs on the main thread because of ThreadMode.MAIN, so the summary and title views can
        // be updated directly.
        updateDateView();
    }
    private void initData() {
        remindType=RemindInfo.TYPE_CYCLE;
        // The result tells whether a stored reminder was found; only then is the delete button
        // visible.
        boolean isSuccess=loadRemindInfo(remindType);
        String defaultName=remindInfo.getRemindName();
        if (TextUtils.isEmpty(defaultName)){
            defaultName=getDefaultName();
        }
        tvRemindTitle.setText(defaultName);
        tvRing.setText(remindInfo.getRingName());
        deleteBtn.setVisibility(isSuccess?View.VISIBLE:View.INVISIBLE);
        String days=remindInfo.getDays();
        if (!TextUtils.isEmpty(days)) {
            String[] nums=days.split(",");
            if (remindInfo.getCycleType()==RemindInfo.CYCLE_TYPE_WEEK) {
                cycleWeekView.selectWeeks(nums);
            } else if (remindInfo.getCycleType()==RemindInfo.CYCLE_TYPE_MONTH) {
                cycleMonthView.selectDays(nums);
            } else if (remindInfo.getCycleType()==RemindInfo.CYCLE_TYPE_YEAR) {
                //月.日，如 3.8
                String[] md=nums[0].split("\\.");
                int month=Integer.parseInt(md[0]);
                int day=Integer.parseInt(md[1]);
                cycleYearView.selectDate(month,day);
            }
        }
        // Checking a button changes the group's checked id and fires the listener from
        // addListener, which sets currentCycleType and refreshes the views. Any type other than
        // week or month, including an unset one, selects year.
        int cycleType=remindInfo.getCycleType();
        if (cycleType==RemindInfo.CYCLE_TYPE_WEEK) {
            rgCycle.check(R.id.rb_cycle_week);
        } else if (cycleType==RemindInfo.CYCLE_TYPE_MONTH) {
            rgCycle.check(R.id.rb_cycle_month);
        } else {
            rgCycle.check(R.id.rb_cycle_year);
        }
    }

    private void initView() {
        titleView.setTitle(getString(R.string.cycle_remind));
        tvRemindTitle=(TextView) findViewById(R.id.tv_remind_name_value);
        tvAlarmDate=(TextView)findViewById(R.id.tv_remind_alarm_date_value);
        tvRing=(TextView)findViewById(R.id.tv_remind_ring_value);
        cycleWeekView=(CycleWeekView)findViewById(R.id.cycle_week);
        cycleMonthView=(CycleMonthView)findViewById(R.id.cycle_month);
        cycleYearView=(CycleYearView)findViewById(R.id.cycle_year);
        rgCycle=(RadioGroup)findViewById(R.id.rg_cycle_remind);
        deleteBtn=(Button)findViewById(R.id.btn_delete_remind);
        addListener();
    }

    private void addListener() {
        findViewById(R.id.ll_remind_title).setOnClickListener(this);
        findViewById(R.id.ll_remind_alarm_date).setOnClickListener(this);
        findViewById(R.id.ll_remind_ring).setOnClickListener(this);
        rgCycle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                switch (i) {
                    case R.id.rb_cycle_week:
                        currentCycleType=RemindInfo.CYCLE_TYPE_WEEK;
                        break;
                    case R.id.rb_cycle_month:
                        currentCycleType=RemindInfo.CYCLE_TYPE_MONTH;
                        break;
                    case R.id.rb_cycle_year:
                        currentCycleType=RemindInfo.CYCLE_TYPE_YEAR;
                        break;
                    default:
                        break;
                }
                // Picker visibility is updated before the summary text, and the summary reads the
                // picker for the new type.
                updateCycle();
                updateDateView();
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteRemindInfo();
            }
        });
        titleView.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A monthly reminder on day 29, 30 or 31 first shows a hint; confirming the hint
                // saves and closes the screen, and dismissing it saves nothing.
                if (!needHintDialog()){
                    saveRemindInfo();
                    finish();
                }else{
                    showHintDialog();
                }
            }
        });
    }

    private void showHintDialog() {
        AlertDialogUtils.showSingleBtnDialog(this, R.string.reminder, R.string.month_hint, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface rightDialog, int which) {
                saveRemindInfo();
                finish();
            }
        });
    }

    private boolean needHintDialog() {
        if (currentCycleType == RemindInfo.CYCLE_TYPE_MONTH) {
            int day= cycleMonthView.selectDay();
            // These are the days that some months do not have, for example 31 in April or 29 to 31
            // in a non-leap February.
            return day == 29 || day == 30 || day == 31;
        }
        return false;
    }

    private void updateCycle() {
        // Exactly one picker is visible for week, month or year; with any other value all three
        // are hidden.
        cycleWeekView.setVisibility(currentCycleType ==RemindInfo.CYCLE_TYPE_WEEK ? View.VISIBLE : View.GONE);
        cycleMonthView.setVisibility(currentCycleType ==RemindInfo.CYCLE_TYPE_MONTH ? View.VISIBLE : View.GONE);
        cycleYearView.setVisibility(currentCycleType ==RemindInfo.CYCLE_TYPE_YEAR ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //提醒名字
            case R.id.ll_remind_title:
                showEditNameDialog();
                break;
            //提醒日期
            case R.id.ll_remind_alarm_date:
                showRemindAlarmDialog();
                break;
            //铃声
            case R.id.ll_remind_ring:
                selectRing();
                break;
            default:
                break;
        }
    }

    private void showRemindAlarmDialog() {
        final TimeWheelView view=new TimeWheelView(this);
        view.setSelectedTime(remindInfo.getHour(),remindInfo.getMinute(),false);
        AlertDialogUtils.showBottomDialog(this, getString(R.string.alarm_start_time), view, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                int hour=view.selectedHour();
                int minute=view.selectedMinute();
                remindInfo.setHour(hour);
                remindInfo.setMinute(minute);
                // Only the summary text is refreshed here; the title is left unchanged.
                updateDateView(hour,minute);
            }
        });
    }

    private void updateDateView() {
        // Used after a cycle change or event: the summary is rebuilt from the stored time, and the
        // title falls back to the type's default name while no name is set.
        updateDateView(remindInfo.getHour(),remindInfo.getMinute());
        String defaultName=remindInfo.getRemindName();
        if (TextUtils.isEmpty(defaultName)) {
            defaultName=getDefaultName();
        }
        tvRemindTitle.setText(defaultName);
    }

    private void updateDateView(int hour,int minute){
        // The plain time string is the fallback when currentCycleType matches none of the three
        // types.
        String dateStr=String.format(getString(R.string.alarm_time),hour,minute);

        if (currentCycleType ==RemindInfo.CYCLE_TYPE_WEEK) {
            dateStr= String.format(getString(R.string.remind_alarm_cycle_week),
                    TypeUtils.translateWeek(cycleWeekView.selectWeek()),hour,minute);
        }else if(currentCycleType ==RemindInfo.CYCLE_TYPE_MONTH){
            dateStr= String.format(getString(R.string.remind_alarm_cycle_month),
                    cycleMonthView.selectDay(),hour,minute);
        }else if (currentCycleType ==RemindInfo.CYCLE_TYPE_YEAR){
            dateStr= String.format(getString(R.string.remind_alarm_cycle_year),
                    cycleYearView.selectedMonth()+1,cycleYearView.selectedDate(),hour,minute);
        }
        tvAlarmDate.setText(dateStr);
    }
    //编辑提醒名字
    protected void showEditNameDialog() {
        View editView= LayoutInflater.from(this).inflate(R.layout.view_edit_alarm_name,null);
        final EditText editText=(EditText)editView.findViewById(R.id.et_edit_alarm_name);
        String defaultName=remindInfo.getRemindName();
        if (TextUtils.isEmpty(defaultName)){
            defaultName=getDefaultName();
        }
        editText.setText(defaultName);
        // The cursor is placed at the end of the prefilled name.
        editText.setSelection(defaultName.length());
        final CustomAlertDialog dialog=AlertDialogUtils.showInputDialog(this,getString(R.string.modify_remind_name),editView,null,null,editText);
        dialog.setOnRightListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface rightDialog, int which) {
                String name=editText.getText().toString();
                // An empty name shows a toast and leaves the dialog open; only a non-empty name
                // updates the title and closes it with cancel.
                if (TextUtils.isEmpty(name)) {
                    Utility.showToast(getString(R.string.remind_name_empty_hint));
                } else {
                    tvRemindTitle.setText(name);
                    remindInfo.setRemindName(name);
                    dialog.cancel();
                }
            }
        });
        // Keeps the dialog open after a right-button click, so the listener above decides when it
        // closes.
        dialog.setHoldAfterClick(true);
    }

    private String getDefaultName() {
        String defaultName;
        // The name follows the current cycle type; if no type is set, it falls back to the generic
        // name for remindType.
        switch (currentCycleType) {
            case RemindInfo.CYCLE_TYPE_WEEK:
                defaultName=getString(R.string.every_week_remind);
                break;
            case RemindInfo.CYCLE_TYPE_MONTH:
                defaultName=getString(R.string.every_month_remind);
                break;
            case RemindInfo.CYCLE_TYPE_YEAR:
                defaultName=getString(R.string.every_year_remind);
                break;
            default:
                defaultName=TypeUtils.remindTypeStr(remindType);
                break;
        }
        return defaultName;
    }

    @Override
    protected void setRingText(String ring) {
        // Shows the chosen ring's name in the ring row.
        tvRing.setText(ring);
    }
    @Override
    protected void onDestroy() {
        // Unregisters from the EventBus that onCreate registered with, so events stop reaching
        // this screen once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
