/*
 * Screen for creating or editing an alarm, with dialogs for the name, sleep reminder and ring, a
 * confirm button that saves, and a delete button. onCreate sets the layout and wires every click
 * handler. Subclasses then call loadData, which looks the alarm up by the intent's id and falls
 * back to a default. The dialogs write their choices straight into the shared alarmInfo field and
 * mirror them in the matching TextView. Saving persists that field and deleting removes it, so
 * both act on whatever the dialogs have left there.
 */
package com.dalridor.xmalarm.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalridor.commonlibs.utils.AlertDialogUtils;
import com.dalridor.commonlibs.utils.Utility;
import com.dalridor.commonlibs.views.CustomAlertDialog;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.alarm.AlarmUtils;
import com.dalridor.xmalarm.beans.UiCheckItem;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.AlarmInfo;
import com.dalridor.xmalarm.db.dao.BaseInfo;
import com.dalridor.xmalarm.ui.adapter.ListSelectAdapter;
import com.dalridor.xmalarm.utils.ListDialogUtils;
import com.dalridor.xmalarm.view.TimeWheelView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Description : 编辑闹钟
 */
public class BaseEditAlarmActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent key for the id of the alarm to edit; a missing extra is read as -1.
     */
    public static final String EXTRA_INT_ALARM_INFO_ID = "ExtraIntAlarmInfoId";

    protected TextView tvFirstName, tvSecondValue, tvThirdValue, tvSleepValue,
            tvRingName, tvSecondName, tvThirdName;
    protected TimeWheelView timeWheelView;

    /**
     * Shared edit target: the dialogs write into it, saveAlarmInfo persists it, deleteAlarmInfo
     * removes it and getBaseInfo exposes it to the base class.
     */
    protected AlarmInfo alarmInfo = new AlarmInfo();     //传递数据载体
    protected int alarmType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_up);
        initView();
    }

    /**
     * 加载数据
     */
    protected AlarmInfo loadData(int alarmType) {
        // The id goes to the query even when it is the -1 default; a null result then takes the
        // default path below.
        int id = getIntent().getIntExtra(EXTRA_INT_ALARM_INFO_ID, -1);
        AlarmInfo info = null;
        try {
            info = OrmDBUtils.queryAlarmById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // With no stored alarm there is nothing to delete, so the delete button is hidden;
        // INVISIBLE keeps its layout space.
        if (info == null) {
            info = AlarmInfo.defaultAlarmInfo(alarmType);
            // The layout from onCreate must already be set, so loadData is only usable after
            // onCreate has run.
            findViewById(R.id.btn_delete_alarm).setVisibility(View.INVISIBLE);
        }

        // Stored and default alarms alike end up with the caller's type.
        info.setAlarmType(alarmType);
        return info;
    }

    /**
     * 初始化View
     */
    private void initView() {
        titleView.setTitle(getString(R.string.get_up_alarm));
        titleView.setRightText(getString(R.string.sure));

        tvFirstName = (TextView) findViewById(R.id.tv_alarm_name);
        tvSecondValue = (TextView) findViewById(R.id.tv_alarm_cycle);
        tvThirdValue = (TextView) findViewById(R.id.tv_third_setting);
        tvSleepValue = (TextView) findViewById(R.id.tv_sleep_setting);
        tvRingName = (TextView) findViewById(R.id.tv_ring_select);
        tvSecondName = (TextView) findViewById(R.id.tv_alarm_cycle_name);
        tvThirdName = (TextView) findViewById(R.id.tv_repeat_name);

        timeWheelView = (TimeWheelView) findViewById(R.id.view_time_wheel_view);

        addListener();
    }

    /**
     * 添加监听
     */
    private void addListener() {
        findViewById(R.id.ll_alarm_name).setOnClickListener(this);
        findViewById(R.id.ll_alarm_second).setOnClickListener(this);
        findViewById(R.id.ll_alarm_third).setOnClickListener(this);
        findViewById(R.id.ll_alarm_sleep).setOnClickListener(this);
        findViewById(R.id.ll_ring_select).setOnClickListener(this);
        findViewById(R.id.btn_delete_alarm).setOnClickListener(this);

        // The title's right button confirms: it saves and closes the screen only when
        // saveAlarmInfo reports true.
        titleView.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveAlarmInfo()) {
                    finish();
                }
            }
        });
    }

    /**
     * An id of 0 marks an alarm not yet stored. For a stored one, the detail rows under its id and
     * the given string key are removed first, so the following save writes them fresh. A caught
     * SQLException still returns true, so the screen closes either way unless a subclass overrides
     * this.
     */
    protected boolean saveAlarmInfo() {
        alarmInfo.setEnable(BaseInfo.TRUE);
        try {
            if (alarmInfo.getAlarmId() != 0) {
                OrmDBUtils.deleteAlarmDetailByAlarmId(
                        "com.dalridor.alarm.alarm.clock", alarmInfo.getAlarmId());
            }
            OrmDBUtils.saveAlarmInfo(alarmInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Clicks on the second and third rows reach the default branch and do nothing here.
        switch (v.getId()) {
            case R.id.ll_alarm_name:    //重命名
                showEditNameDialog();
                break;
            case R.id.ll_alarm_sleep:
                showSleepSetDialog();
                break;
            case R.id.ll_ring_select:
                selectRing();
                break;

            case R.id.btn_delete_alarm:
                deleteAlarmInfo();
                break;
            default:
                break;
        }
    }

    private void deleteAlarmInfo() {
        AlertDialogUtils.showDoubleBtnDialog(this, getString(R.string.app_name),
                getString(R.string.delete_alarm_hint), null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After confirmation the row is deleted first, then AlarmUtils is called
                        // with the same info and true, then the screen closes.
                        OrmDBUtils.deleteAlarm(alarmInfo);
                        AlarmUtils.createOrCancelAlarm(BaseEditAlarmActivity.this, alarmInfo, true);
                        finish();
                    }
                });
    }

    /**
     * 星期列表转成字符串
     */
    protected String getWeeks(String[] weeks, List<UiCheckItem> list) {
        // A single item whose text is the "once" string maps to ALARM_ONCE. Anything else becomes
        // a comma list of 1-based positions in weeks; an empty list gives "".
        String weekStr;
        if (list.size() == 1 && getString(R.string.alarm_once).equals(list.get(0).getContent())) {
            weekStr = String.valueOf(AlarmInfo.ALARM_ONCE);
        } else {
            StringBuilder builder = new StringBuilder();
            int length = weeks.length;
            // Output follows the order of weeks, not of the list. For example, items matching
            // weeks[1] and weeks[4] give "2,5" in either list order. A duplicate item repeats its
            // number.
            for (int i = 0; i < length; i++) {
                for (UiCheckItem checkItem : list) {
                    String content = checkItem.getContent();
                    // Only the last character of a longer label is compared, so a label that ends
                    // in a weeks entry matches that entry.
                    if (!TextUtils.isEmpty(content) && content.length() > 1) {
                        content = content.substring(content.length() - 1);
                    }
                    if (weeks[i].equals(content)) {
                        builder.append(i + 1).append(",");
                    }
                }
            }
            // Drops the trailing comma left by the loop.
            if (builder.length() > 0) {
                builder = builder.deleteCharAt(builder.length() - 1);
            }
            weekStr = builder.toString();
        }

        return weekStr;
    }

    /**
     * 编辑名称
     */
    protected void showEditNameDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_edit_alarm_name, null);
        final EditText editText = (EditText) view.findViewById(R.id.et_edit_alarm_name);
        // Prefills the current name with the cursor at its end.
        if (!TextUtils.isEmpty(alarmInfo.getAlarmName())) {
            editText.setText(alarmInfo.getAlarmName());
            editText.setSelection(alarmInfo.getAlarmName().length());
        }
        final CustomAlertDialog dialog = AlertDialogUtils.showInputDialog(this, getString(R.string.modify_alarm_name),
                view, null, null, editText);

        //确定按钮监听
        dialog.setOnRightListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String content = editText.getText().toString();
                // An empty name only shows a toast; the dialog stays open because of
                // setHoldAfterClick below, and is closed by cancel only after a valid name.
                if (TextUtils.isEmpty(content)) {
                    Utility.showToast(getString(R.string.alarm_name_empty_hint));
                } else {
                    tvFirstName.setText(content);
                    alarmInfo.setAlarmName(content);
                    dialog.cancel();
                }
            }
        });
        dialog.setHoldAfterClick(true);
    }

    /**
     * 睡觉提醒设置
     */
    private void showSleepSetDialog() {
        // A stored sleep time maps to a list index by dividing by 5. For example, 15 checks index
        // 3, while 1 and 0 both check index 0, matching getSleepTime's 1-minute value for the
        // first entry.
        final String[] items = getResources().getStringArray(R.array.sleep_times);
        List<UiCheckItem> list = new ArrayList<>();
        UiCheckItem<String> itemForAdapter;
        for (int i = 0; i < items.length; i++) {
            String content = items[i];
            itemForAdapter = new UiCheckItem<>(content);
            if (i == alarmInfo.getSleepTime() / 5) {
                itemForAdapter.setChecked(true);
            }
            list.add(itemForAdapter);
        }
        final ListSelectAdapter adapter = new ListSelectAdapter(this, list, true);

        //弹出窗
        final CustomAlertDialog dialog = ListDialogUtils.showSingleListDialog(
                this, getString(R.string.sleep_setting), adapter);

        //列表监听
        adapter.setOnItemClickListener(new ListSelectAdapter.OnItemClickListener() {
            @Override
            public void onRecycleItemClick(UiCheckItem checkItem) {
                // The chosen label is turned back into minutes. The dialog is held open after
                // clicks, so it must be cancelled here.
                alarmInfo.setSleepTime(getSleepTime(items, checkItem));
                tvSleepValue.setText(checkItem.getContent());
                dialog.cancel();
            }
        });
        dialog.setHoldAfterClick(true);
    }

    /**
     * 根据字符串获取对应分钟数
     */
    private int getSleepTime(String[] items, UiCheckItem checkItem) {
        // Finds the label's index and converts it to minutes. Index 0 gives 1 and any other index
        // i gives i*5, so index 3 gives 15. A label that is not found gives 0.
        int length = items.length;
        for (int i = 0; i < length; i++) {
            if (items[i].equals(checkItem.getContent())) {
                return i == 0 ? 1 : i * 5;
            }
        }
        return 0;
    }

    @Override
    public BaseInfo getBaseInfo() {
        // Hands the edited alarm to the inherited BaseActivity code.
        return alarmInfo;
    }

    @Override
    protected void setRingText(String name) {
        // Receives the chosen ring name from BaseActivity and shows it on the ring row.
        tvRingName.setText(name);
    }
}
