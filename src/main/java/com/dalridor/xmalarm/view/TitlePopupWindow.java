/*
 * Drop-down popup that lists the items of a supplied ListSelectAdapter in a white RecyclerView
 * with divider lines, shown below an anchor view. show toggles it: it closes the popup when open,
 * and otherwise reports true to the show listener before opening. onDismiss reports false, so a
 * listener sees the open and closed states in turn.
 */
package com.dalridor.xmalarm.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dalridor.commonlibs.utils.DensityUtil;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.ui.adapter.ListSelectAdapter;
import com.dalridor.xmalarm.utils.ViewUtils;

/**
 * 屏幕标题栏的下拉弹窗
 */

public class TitlePopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {
    private Activity mAct;
    private ListSelectAdapter selectAdapter;
    private onPopupWindowShowListener mShowListener;
    public TitlePopupWindow(Activity act, int width, int height, ListSelectAdapter adapter, onPopupWindowShowListener showListener) {
        mAct = act;
        selectAdapter = adapter;
        mShowListener = showListener;
        setFocusable(true);
        // 设置可触摸弹出框以外区域
        setOutsideTouchable(true);
        setWidth(width);
        setHeight(height);
        setAnimationStyle(R.style.title_popupwindow_anim);
        RecyclerView contentView = new RecyclerView(mAct);
        setContentView(contentView);
        // initView reads mAct and selectAdapter, so those fields are assigned before this call.
        initView(contentView);

        // 设置弹出窗体的背景
        // A background drawable must be set for outside touches to dismiss the window. Color 0
        // keeps it fully transparent.
        setBackgroundDrawable(new ColorDrawable(0));
        setOnDismissListener(this);
        update();
    }

    public TitlePopupWindow(Activity act, ListSelectAdapter adapter, onPopupWindowShowListener listener) {
        // Width is four ninths of the screen width, so 1080 px gives 480 px, and the height wraps
        // the list.
        this(act, DensityUtil.getScreenWidth(act) * 4 / 9, RelativeLayout.LayoutParams.WRAP_CONTENT, adapter, listener);
    }

    private void initView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(mAct));
        recyclerView.setAdapter(selectAdapter);
        recyclerView.setBackgroundColor(mAct.getResources().getColor(R.color.white));

        ViewUtils.addRecyclerDivideLine(recyclerView);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // MATCH_PARENT width makes the list fill the popup's fixed width.
        recyclerView.setLayoutParams(params);
    }

    public void show(View view) {
        if (this.isShowing()) {
            this.dismiss();
        } else {
            if (mShowListener != null) {
                mShowListener.showWindow(true);
            }
            // The listener is told before the popup appears, and the open branch does not report
            // false itself since dismiss reaches onDismiss.
            showAsDropDown(view);
        }
    }

    /**
     * May be null, because both notifications check for it.
     */
    public void setShowListener(onPopupWindowShowListener showListener) {
        mShowListener = showListener;
    }

    @Override
    public void onDismiss() {
        if (mShowListener != null) {
            mShowListener.showWindow(false);
        }
    }

    public interface onPopupWindowShowListener {
        void showWindow(boolean isShow);
    }
}
