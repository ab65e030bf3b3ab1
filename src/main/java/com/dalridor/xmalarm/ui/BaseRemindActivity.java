/*
 * Abstract base for reminder screens: it puts a confirm button in the title that closes the screen
 * when the subclass's saveRemindInfo returns true. Subclasses call loadRemindInfo, which fills the
 * shared remindInfo from the intent's id or a default and tells whether an existing reminder is
 * being edited. The deleteRemindInfo variants confirm with a dialog, delete the row, pass the
 * reminder to RemindUtils and finish.
 */
package com.dalridor.xmalarm.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dalridor.commonlibs.utils.AlertDialogUtils;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.alarm.RemindUtils;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.BaseInfo;
import com.dalridor.xmalarm.db.dao.RemindInfo;

import java.sql.SQLException;

/**
 * Description : 提醒
 */
public abstract class BaseRemindActivity extends BaseActivity {
    /**
     * Intent key for the reminder id; a missing extra is read as -1.
     */
    public static final String EXTRA_INT_REMIND_ID = "ExtraIntRemindId";

    /**
     * Null until loadRemindInfo runs; getBaseInfo and the delete dialog both read it.
     */
    protected RemindInfo remindInfo;
    protected int remindType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView.setRightText(getString(R.string.sure));

        addTitleListener();
    }

    /**
     * 添加监听
     */
    private void addTitleListener() {
        titleView.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveRemindInfo()) {
                    finish();
                }
            }
        });
    }

    /**
     * 加载提醒内容
     */
    protected boolean loadRemindInfo(int type) {
        int id = getIntent().getIntExtra(EXTRA_INT_REMIND_ID, -1);
        RemindInfo info = null;
        // The database is skipped when no id was passed.
        if (id != -1) {
            try {
                info = OrmDBUtils.queryRemindById(id);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Computed before the default is filled in, so it is true only when a stored row was
        // found; a failed query counts as a new reminder.
        boolean isEdit = info != null;

        if (info == null) {
            info = RemindInfo.defaultRemindInfo(type);
        }

        this.remindInfo = info;
        return isEdit;
    }

    /**
     * Returning true closes the screen after the confirm button.
     */
    protected abstract boolean saveRemindInfo();

    @Override
    public BaseInfo getBaseInfo() {
        return remindInfo;
    }

    protected void deleteRemindInfo() {
        deleteRemindInfo(getString(R.string.delete_remind_hint));
    }

    /**
     * Same confirmation and delete flow, with a caller-supplied message.
     */
    protected void deleteRemindInfo(String content) {
        AlertDialogUtils.showDoubleBtnDialog(this, getString(R.string.app_name),
                content, null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OrmDBUtils.deleteRemind(remindInfo);
                        RemindUtils.createOrCancelRemind(BaseRemindActivity.this, remindInfo, true);
                        finish();
                    }
                });
    }
}
