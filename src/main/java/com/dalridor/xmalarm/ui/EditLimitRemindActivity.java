/*
 * Lets the user review and edit a list of time-limited reminder times that arrive as one
 * comma-separated string extra, and returns the edited list in the same extra when the screen is
 * left. Each entry is a six-character code made of a day flag, an hour and a minute. Tapping an
 * entry opens a time wheel dialog that rewrites it. An edit mode, tracked in isEditing, shows
 * check boxes and a delete button, and the title's right button switches between the two modes.
 * Back first leaves edit mode, and only a second back returns the result.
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

import com.dalridor.commonlibs.utils.AlertDialogUtils;
import com.dalridor.commonlibs.utils.TimeUtils;
import com.dalridor.commonlibs.utils.Utility;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.beans.UiCheckItem;
import com.dalridor.xmalarm.ui.adapter.LimitRemindAdapter;
import com.dalridor.xmalarm.utils.ViewUtils;
import com.dalridor.xmalarm.view.RemindTimeWheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 限时提醒
 */
public class EditLimitRemindActivity extends BaseActivity {
    public static final int MAX_EDIT_NUM = 3;
    /**
     * Key used both for the incoming time list and for the result Intent, so the caller reads back
     * the same format it sent.
     */
    public static final String EXTRA_STR_LIMIT_REMIND_TIMES = "ExtraLimitRemindTimes";
    private LimitRemindAdapter remindAdapter;
    private boolean isEditing = false;
    private Button btnDelete;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_limit_remind);
        initView();
        initData();
    }

    private void initData() {
        // A missing or empty extra leaves the adapter with its initial list. Otherwise each
        // comma-separated code becomes one item, so "000930,011200" gives two items.
        String timesStr = getIntent().getStringExtra(EXTRA_STR_LIMIT_REMIND_TIMES);
        if (!TextUtils.isEmpty(timesStr)) {
            List<UiCheckItem> items = new ArrayList<>();
            String[] times = timesStr.split(",");
            for (String time : times) {
                items.add(new UiCheckItem(time));
            }
            remindAdapter.setTimes(items);
        }
    }

    private void initView() {
        titleView.setTitle(getString(R.string.limit_remind_setting));
        titleView.setRightText(getString(R.string.edit));
        // This listener is replaced by editListener in addListener, so the screen opens outside
        // edit mode.
        titleView.setRightClickListener(sureListener);
        btnDelete = (Button) findViewById(R.id.btn_delete_remind_time);
        RecyclerView rvTime = (RecyclerView) findViewById(R.id.rv_setting_time);
        rvTime.setLayoutManager(new LinearLayoutManager(this));
        ViewUtils.addRecyclerDivideLine(rvTime);
        remindAdapter = new LimitRemindAdapter(this);
        rvTime.setAdapter(remindAdapter);
        addListener();
    }

    private void addListener() {
        remindAdapter.setOnItemClickListener(new LimitRemindAdapter.OnItemClickListener() {
            @Override
            public void onRecycleItemClick(UiCheckItem time) {
                showAddTimeDialog(time);
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After removal the button and title text are refreshed from the remaining list:
                // once it is empty the delete button hides and the title reads edit again.
                remindAdapter.removeSelectedItem();
                btnDelete.setVisibility(remindAdapter.getTimes().isEmpty() ? View.GONE : View.VISIBLE);
                titleView.setRightText(getString(remindAdapter.getTimes().isEmpty()
                        ? R.string.edit : R.string.sure));
            }
        });
        titleView.setRightClickListener(editListener);
    }

    private void showAddTimeDialog(final UiCheckItem item) {
        String str = item == null ? "" : item.getContent();
        // Defaults used when there is no item or its code is shorter than six characters: today at
        // the current time.
        boolean isToday = true;
        int hour = TimeUtils.getHour(true);
        int minute = TimeUtils.getMinute();
        // 格式: 2位日期标记(00为当天) + 2位小时 + 2位分钟
        if (!TextUtils.isEmpty(str) && str.length() >= 6) {
            // Only "00" counts as today; any other flag, such as the "01" written by the dialog,
            // means another day. For "010930" this gives isToday false, hour 9 and minute 30.
            isToday = "00".equals(str.substring(0, 2));
            hour = Integer.parseInt(str.substring(2, 4));
            minute = Integer.parseInt(str.substring(4));
        }
        final RemindTimeWheelView view = new RemindTimeWheelView(this);
        view.setSelectedTime(isToday, hour, minute, false);
        AlertDialogUtils.showBottomDialog(this, getString(R.string.alarm_start_time), view,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        int hour = view.selectedHour();
                        int minute = view.selectedMinute();
                        // The dialog's choice is rebuilt in the same format, with flag 0 for today
                        // and 1 otherwise and each part padded to two places, so tomorrow at 7:05
                        // becomes "010705".
                        int today = view.isToday() ? 0 : 1;
                        String time = Utility.getTwoPlaceStr(today)
                                + Utility.getTwoPlaceStr(hour)
                                + Utility.getTwoPlaceStr(minute);
                        // A null item means a new entry is appended and edit mode is left. An
                        // existing item is changed in place and the list is redrawn.
                        if (item == null) {
                            remindAdapter.addItem(new UiCheckItem<String>(time));
                            editing(false);
                        } else {
                            item.setContent(time);
                            remindAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private View.OnClickListener sureListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            editing(false);
        }
    };
    private View.OnClickListener editListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            editing(true);
        }
    };

    private void editing(boolean isEditing) {
        remindAdapter.showCheckBox(isEditing);
        // The right button reads sure only while editing a non-empty list, and the delete button
        // follows the same rule.
        titleView.setRightText(getString(isEditing
                && !remindAdapter.getTimes().isEmpty() ? R.string.sure : R.string.edit));
        titleView.setRightClickListener(isEditing ? sureListener : editListener);
        btnDelete.setVisibility(isEditing &&
                !remindAdapter.getTimes().isEmpty() ? View.VISIBLE : View.GONE);
        // Stored so that onBackPressed can leave edit mode instead of closing the screen.
        this.isEditing = isEditing;
    }

    @Override
    public void onBackPressed() {
        if (isEditing) {
            editing(false);
        } else {
            result();
            super.onBackPressed();
        }
    }

    private void result() {
        StringBuilder sb = new StringBuilder();
        // Items are joined with commas and the trailing comma is dropped. An empty list returns an
        // empty string, which initData treats as no times.
        if (!remindAdapter.getTimes().isEmpty()) {
            for (UiCheckItem item : remindAdapter.getTimes()) {
                sb.append(item.getContent()).append(",");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        Intent result = new Intent();
        result.putExtra(EXTRA_STR_LIMIT_REMIND_TIMES, sb.toString());
        // The result is always RESULT_OK, and finish is called here, before onBackPressed reaches
        // its superclass.
        setResult(RESULT_OK, result);
        finish();
    }
}
