/*
 * Edits a to-do item stored as a RemindInfo of the wait-item type, which is loaded and deleted
 * through the inherited BaseRemindActivity methods. The text field holds the item content. The
 * time row shows the stored alarm time, or the current time when none is set. saveRemindInfo
 * writes the content to the database only when the text is not empty.
 */
package com.dalridor.xmalarm.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalridor.commonlibs.utils.AlertDialogUtils;
import com.dalridor.commonlibs.utils.TimeUtils;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.RemindInfo;

import java.sql.SQLException;

/**
 * 待办事项
 */
public class EditWaitItemActivity extends BaseRemindActivity {
    private TextView tvTime;
    private AppCompatEditText etWaitItem;
    private Button deleteBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_wait_item);
        initView();
        initData();
    }

    private void initView() {
        titleView.setTitle(getString(R.string.wait_items));
        tvTime = (TextView) findViewById(R.id.tv_wait_item_time);
        etWaitItem = (AppCompatEditText) findViewById(R.id.et_edit_wait_item);
        deleteBtn = (Button) findViewById(R.id.btn_delete_remind);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes a to-do specific prompt to the inherited delete method.
                deleteRemindInfo(getString(R.string.delete_wait_item_hint));
            }
        });
    }

    private void initData() {
        int type = RemindInfo.TYPE_WAIT_ITEM;
        remindType = type;
        boolean hasData = loadRemindInfo(type);
        deleteBtn.setVisibility(hasData ? View.VISIBLE : View.GONE);
        String content = remindInfo.getRemindContent();
        if (!TextUtils.isEmpty(content)) {
            etWaitItem.setText(content);
            etWaitItem.setSelection(content.length());
        }
        long time = remindInfo.getRemindAlarmDate();
        // An alarm date of 0 means none is set; the current time is only shown here and is not
        // written back.
        if (time == 0) {
            time = System.currentTimeMillis();
        }
        tvTime.setText(TimeUtils.getTime(TimeUtils.SDF_YMDHM_POINT, time));
    }

    @Override
    protected boolean saveRemindInfo() {
        // Empty text shows a dialog and returns false, so nothing is saved. This save writes only
        // the database, with no alarm scheduling or event.
        if (TextUtils.isEmpty(etWaitItem.getText().toString())) {
            AlertDialogUtils.showSingleBtnDialog(this, R.string.reminder, R.string.input_wait_item, null);
            return false;
        }
        remindInfo.setRemindContent(etWaitItem.getText().toString());
        try {
            OrmDBUtils.saveRemindInfo(remindInfo);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
