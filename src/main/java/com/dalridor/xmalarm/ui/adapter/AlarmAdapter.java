/*
 * Shows each stored alarm as a list row with its type, time, explanation and remaining-interval
 * text, and a checkbox that turns the alarm on or off. Toggling writes the new enable flag to the
 * database and schedules or cancels the alarm through AlarmUtils. It refreshes the list through
 * the posted notify inherited from BaseRecyclerAdapter. Turning on a non-cycle alarm whose
 * computed time is already past is not applied here but handed to the operate listener. Tapping a
 * row hands its AlarmInfo to the item click listener.
 */
package com.dalridor.xmalarm.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.alarm.AlarmTimeUtils;
import com.dalridor.xmalarm.alarm.AlarmUtils;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.AlarmInfo;
import com.dalridor.xmalarm.db.dao.BaseInfo;
import com.dalridor.xmalarm.utils.TypeUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AlarmAdapter extends BaseRecyclerAdapter {
    /**
     * Starts empty so getItemCount works before any data is set; setAlarmInfos replaces this
     * reference with the caller's list rather than copying it.
     */
    private List<AlarmInfo> alarmInfos = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private Context context;

    public AlarmAdapter(Context context) {
        this.context = context;
    }

    public void setAlarmInfos(List<AlarmInfo> alarmInfos) {
        // A null list is ignored, leaving the current rows on screen.
        if (alarmInfos != null) {
            this.alarmInfos = alarmInfos;
            this.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_alarm, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        final AlarmInfo info = alarmInfos.get(position);
        vh.tvAlarmType.setText(TypeUtils.alarmTypeStr(info.getAlarmType()));
        // Number of entries in the alarm's cycle, or 0 when it has no cycle list; used only for
        // the explanation text.
        int cycleDay = info.cycleAlarmInfos == null ? 0 : info.cycleAlarmInfos.size();
        vh.tvAlarmTime.setText(TypeUtils.alarmTime(info));
        vh.tvAlarmExplain.setText(String.format(context.getString(R.string.symbol)
                , TypeUtils.alarmExplainStr(info.getAlarmType(), info.getWeeks(), cycleDay)));
        vh.tvAlarmInterval.setText(Html.fromHtml(TypeUtils.alarmIntervalStr(info)));
        // The interval line only applies to an enabled alarm, so it is hidden for disabled ones.
        vh.tvAlarmInterval.setVisibility(info.getEnable() == BaseInfo.TRUE ? View.VISIBLE : View.GONE);
        // setChecked runs before the new listener is attached, so on a recycled holder it can fire
        // the listener left from an earlier row; the isPressed checks below make such programmatic
        // changes do nothing.
        vh.cbEnable.setChecked(info.getEnable() == BaseInfo.TRUE);
        vh.cbEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Enabling an alarm (other than type 1) whose time has already passed is handed to the listener
                if (buttonView.isPressed() && isChecked
                        && info.getAlarmType() != AlarmInfo.ALARM_TYPE_CYCLE
                        && AlarmTimeUtils.calculateTimeInMillis(info) < System.currentTimeMillis()) {
                    // In this branch neither the flag nor the database is changed; handling the
                    // passed time is left to the listener, and nothing happens if none is set.
                    if (operateListener != null) {
                        operateListener.alarmTimePassed(info);
                    }
                } else if (buttonView.isPressed()) {
                    // The flag is set first so the posted refresh rebinds the row with the
                    // interval line shown or hidden to match.
                    info.setEnable(isChecked ? BaseInfo.TRUE : BaseInfo.FALSE);
                    postAndNotifyAdapter();
                    try {
                        // Saving comes before scheduling. If the save throws, the alarm is neither
                        // created nor cancelled, yet the in-memory flag already holds the new
                        // value. The last argument is true when the box was cleared.
                        OrmDBUtils.saveAlarmInfo(info);
                        AlarmUtils.createOrCancelAlarm(context, info, !isChecked);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onRecycleItemClick(info);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return alarmInfos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvAlarmType;
        TextView tvAlarmExplain;
        TextView tvAlarmTime;
        TextView tvAlarmInterval;
        CheckBox cbEnable;

        public ViewHolder(View itemView) {
            super(itemView);
            tvAlarmType = (TextView) itemView.findViewById(R.id.tv_alarm_type);
            tvAlarmExplain = (TextView) itemView.findViewById(R.id.tv_alarm_explain);
            tvAlarmTime = (TextView) itemView.findViewById(R.id.tv_alarm_time);
            tvAlarmInterval = (TextView) itemView.findViewById(R.id.tv_alarm_interval);
            cbEnable = (CheckBox) itemView.findViewById(R.id.cb_enable);
        }
    }

    public interface OnItemClickListener {
        void onRecycleItemClick(AlarmInfo alarmInfo);
    }
}
