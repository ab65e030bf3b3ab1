/*
 * Builds list dialogs around a ListSelectAdapter. createDialog puts the adapter into a new
 * RecyclerView with divider lines and sets it as the dialog content under the title. Each public
 * method then picks the buttons, shows the dialog and returns it, so a caller can close it from
 * its own listeners.
 */
package com.dalridor.xmalarm.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dalridor.commonlibs.views.CustomAlertDialog;
import com.dalridor.xmalarm.beans.UiCheckItem;
import com.dalridor.xmalarm.ui.adapter.ListSelectAdapter;

/**
 * 列表对话框工具类，返回的对话框都已经显示
 */
public class ListDialogUtils {

    /**
     * 无按钮的列表对话框，点击列表项后关闭(调用者可重新设置adapter的点击监听)
     */
    public static CustomAlertDialog showSingleListDialog(Context context, String title, ListSelectAdapter adapter) {
        final CustomAlertDialog dialog = createDialog(context, title, adapter);
        dialog.setNoButton();
        // Any item click cancels the dialog. A caller that sets its own listener afterwards
        // replaces this one and must cancel the dialog itself, as RemindFragment does.
        adapter.setOnItemClickListener(new ListSelectAdapter.OnItemClickListener() {
            @Override
            public void onRecycleItemClick(UiCheckItem checkItem) {
                dialog.cancel();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 带左右两个按钮的列表对话框
     */
    public static CustomAlertDialog showListDialog(Context context, String title, ListSelectAdapter adapter,
            DialogInterface.OnClickListener leftListener, DialogInterface.OnClickListener rightListener) {
        // Always shows both buttons.
        return showListDialog(context, title, true, adapter, leftListener, rightListener);
    }

    /**
     * 列表对话框
     *
     * @param showButtons false时不显示任何按钮
     */
    public static CustomAlertDialog showListDialog(Context context, String title, boolean showButtons,
            ListSelectAdapter adapter, DialogInterface.OnClickListener leftListener,
            DialogInterface.OnClickListener rightListener) {
        CustomAlertDialog dialog = createDialog(context, title, adapter);
        // With showButtons false, both listeners are ignored.
        if (showButtons) {
            dialog.setOnLeftListener(leftListener);
            dialog.setOnRightListener(rightListener);
        } else {
            dialog.setNoButton();
        }
        dialog.show();
        return dialog;
    }

    private static CustomAlertDialog createDialog(Context context, String title, ListSelectAdapter adapter) {
        RecyclerView recyclerView = new RecyclerView(context);
        // LinearLayoutManager is vertical by default, matching the vertical divider added below.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        ViewUtils.addRecyclerDivideLine(recyclerView);
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setTitle(title);
        dialog.setMessageContentView(recyclerView);
        return dialog;
    }
}
