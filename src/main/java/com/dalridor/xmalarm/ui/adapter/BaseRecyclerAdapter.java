/*
 * Keeps the RecyclerView the adapter is attached to, so subclasses can refresh from inside view
 * callbacks. Also holds an optional listener for alarms whose time has passed.
 */
package com.dalridor.xmalarm.ui.adapter;

import android.support.v7.widget.RecyclerView;

import com.dalridor.xmalarm.db.dao.BaseInfo;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected RecyclerView recyclerView;
    protected OnOperateListener operateListener;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Requires the adapter to be attached first. The refresh is posted to the view and posted
     * again while a layout pass runs, because RecyclerView rejects notifications made mid-layout.
     */
    protected void postAndNotifyAdapter() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (!recyclerView.isComputingLayout()) {
                    notifyDataSetChanged();
                } else {
                    postAndNotifyAdapter();
                }
            }
        });
    }

    public void setOperateListener(OnOperateListener operateListener) {
        this.operateListener = operateListener;
    }

    public interface OnOperateListener {
        void alarmTimePassed(BaseInfo baseInfo);
    }
}
