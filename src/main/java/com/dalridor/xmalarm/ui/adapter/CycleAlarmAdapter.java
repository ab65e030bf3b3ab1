/*
 * Shows the days of a repeating cycle as cells, each marked as work with its alarm time or as
 * rest. An extra add cell follows the days while the cycle is below the length cap. Clicking a day
 * cell passes its CycleAlarmInfo to the listener. Clicking the add cell passes null, which lets
 * the listener tell adding from editing.
 */
package com.dalridor.xmalarm.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.db.dao.CycleAlarmInfo;
import com.dalridor.xmalarm.view.CycleWheelView;

import java.util.ArrayList;
import java.util.List;

public class CycleAlarmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty, so a fresh adapter shows just the add cell.
     */
    List<CycleAlarmInfo> cycleAlarms = new ArrayList<>();
    private Context context;
    private OnItemClickListener itemClickListener;

    public CycleAlarmAdapter(Context context) {
        this.context = context;
    }

    public void setCycleAlarmInfos(List<CycleAlarmInfo> cycleAlarms) {
        // A null list is ignored; otherwise the caller's list is kept, not copied.
        if (cycleAlarms != null) {
            this.cycleAlarms = cycleAlarms;
            this.notifyDataSetChanged();
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_cycle_alarm, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        // Any position past the last day is the add cell. Visibility, background and click
        // listener are set in both branches because a recycled holder can move between an add cell
        // and a day cell.
        if (cycleAlarms.size() <= position) {
            vh.viewParent.setBackgroundResource(R.drawable.shiftalarm_img_add);
            vh.tvWorkStatus.setVisibility(View.GONE);
            vh.tvAlarmNo.setVisibility(View.GONE);
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onRecycleItemClick(null);
                    }
                }
            });
        } else {
            final CycleAlarmInfo info = cycleAlarms.get(position);
            vh.tvWorkStatus.setVisibility(View.VISIBLE);
            vh.tvAlarmNo.setVisibility(View.VISIBLE);
            // Shows the day number. Work days show hour and minute through the alarm_time format,
            // rest days show a fixed string, and the background follows the same choice.
            vh.tvAlarmNo.setText(String.format(context.getString(R.string.day_no), info.getDayNo()));
            // work status 0 marks a work day
            boolean isWork = info.getWorkStatus() == CycleAlarmInfo.STATUS_WORK;
            vh.tvWorkStatus.setText(isWork ?
                    String.format(context.getString(R.string.alarm_time)
                            , info.getHour(), info.getMinute()) : context.getString(R.string.rest));
            vh.viewParent.setBackgroundResource(isWork ?
                    R.drawable.shiftalarm_bg_work : R.drawable.shiftalarm_bg_rest);
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onRecycleItemClick(info);
                    }
                }
            });
        }
    }

    /**
     * Example: three days give four items, with position 3 as the add cell. Once the list holds as
     * many days as the cap, the count equals the list size and no add cell appears.
     */
    @Override
    public int getItemCount() {
        // one extra item for the "add" cell, capped at 31 items
        return Math.min(cycleAlarms.size() + 1, CycleWheelView.MAX_CYCLE_DAY);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvAlarmNo;
        TextView tvWorkStatus;
        View viewParent;

        ViewHolder(View itemView) {
            super(itemView);
            tvAlarmNo = (TextView) itemView.findViewById(R.id.tv_cycle_no);
            tvWorkStatus = (TextView) itemView.findViewById(R.id.tv_cycle_time);
            viewParent = itemView.findViewById(R.id.view_cycle_bg);
        }
    }

    public interface OnItemClickListener {
        void onRecycleItemClick(CycleAlarmInfo cycleAlarmInfo);
    }
}
