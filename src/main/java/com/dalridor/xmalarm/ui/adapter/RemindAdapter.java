/*
 * Shows reminders in a RecyclerView as up to three sections, each led by a header row: cycle
 * reminders, then temporary ones, then wait items. setRemindInfos sorts the incoming list by
 * reminder type into one flat row list, which getItemViewType, onCreateViewHolder and
 * onBindViewHolder all read by position. Reminder rows carry an enable checkbox; a user tap on it
 * updates the RemindInfo, refreshes the list, saves it through OrmDBUtils and then calls
 * RemindUtils.createOrCancelRemind. Taps on reminder and wait-item rows go to the optional
 * OnItemClickListener with that row's RemindInfo.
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

import com.dalridor.commonlibs.utils.TimeUtils;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.alarm.RemindTimeUtils;
import com.dalridor.xmalarm.alarm.RemindUtils;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.BaseInfo;
import com.dalridor.xmalarm.db.dao.RemindInfo;
import com.dalridor.xmalarm.utils.TypeUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RemindAdapter extends BaseRecyclerAdapter {
    private Context context;
    /**
     * Flat row list with header rows and reminder rows interleaved, so an adapter position maps
     * straight to an index here.
     */
    private List<UiRemindInfo> uiRemindInfos = new ArrayList<>();
    /**
     * These values are stored as UiRemindInfo.viewType and returned unchanged by getItemViewType,
     * so onCreateViewHolder switches on them.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_REMIND = 1;
    private static final int VIEW_TYPE_WAIT_ITEM = 2;

    public RemindAdapter(Context ctx) {
        context = ctx;
    }

    /**
     * 传入提醒列表
     *
     * @param remindInfos 提醒列表
     */
    public void setRemindInfos(List<RemindInfo> remindInfos) {
        // A null list leaves the current rows and display untouched, while an empty list clears
        // every row and refreshes to an empty view.
        if (remindInfos != null) {
            uiRemindInfos.clear();
            List<UiRemindInfo> circleRemind = new ArrayList<>();
            List<UiRemindInfo> tempRemind = new ArrayList<>();
            List<UiRemindInfo> remindEvent = new ArrayList<>();
            // 提醒类型: 2 待办事项, 0 循环提醒, 其他 临时提醒
            for (RemindInfo remindInfo : remindInfos) {
                // Wait items get their own row type and layout; cycle reminders and all other
                // types share the reminder layout but are kept in separate buckets so each gets
                // its own section.
                if (remindInfo.getRemindType() == RemindInfo.TYPE_WAIT_ITEM) {
                    remindEvent.add(new UiRemindInfo(VIEW_TYPE_WAIT_ITEM, remindInfo));
                } else if (remindInfo.getRemindType() == RemindInfo.TYPE_CYCLE) {
                    circleRemind.add(new UiRemindInfo(VIEW_TYPE_REMIND, remindInfo));
                } else {
                    tempRemind.add(new UiRemindInfo(VIEW_TYPE_REMIND, remindInfo));
                }
            }
            // A section and its header are added only when the bucket is non-empty. For input
            // [temp A, cycle B, wait C, cycle D] the rows become [cycle header, B, D, temp header,
            // A, wait header, C].
            if (!circleRemind.isEmpty()) {
                // The header carries a default RemindInfo only so updateHeaderView can read its
                // type and pick the section title.
                circleRemind.add(0, new UiRemindInfo(VIEW_TYPE_HEADER, RemindInfo.defaultRemindInfo(RemindInfo.TYPE_CYCLE)));
                uiRemindInfos.addAll(circleRemind);
            }
            if (!tempRemind.isEmpty()) {
                tempRemind.add(0, new UiRemindInfo(VIEW_TYPE_HEADER, RemindInfo.defaultRemindInfo(RemindInfo.TYPE_TEMP)));
                uiRemindInfos.addAll(tempRemind);
            }
            if (!remindEvent.isEmpty()) {
                remindEvent.add(0, new UiRemindInfo(VIEW_TYPE_HEADER, RemindInfo.defaultRemindInfo(RemindInfo.TYPE_WAIT_ITEM)));
                uiRemindInfos.addAll(remindEvent);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * item 点击监听
     *
     * @param onItemClickListener 点击回调
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);

        // An unknown view type falls back to a header layout, so onBindViewHolder treats that row
        // as a header.
        switch (viewType) {
            case VIEW_TYPE_REMIND:
                holder = new RemindViewHolder(inflater.inflate(R.layout.item_main_alarm, parent, false));
                break;
            case VIEW_TYPE_HEADER:
                holder = new HeaderViewHolder(inflater.inflate(R.layout.item_main_header, parent, false));
                break;
            case VIEW_TYPE_WAIT_ITEM:
                holder = new EventViewHolder(inflater.inflate(R.layout.item_main_remind, parent, false));
                break;
            default:
                holder = new HeaderViewHolder(inflater.inflate(R.layout.item_main_header, parent, false));
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return uiRemindInfos.get(position).viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding is chosen by the holder's class, which onCreateViewHolder fixed from the row's
        // view type.
        if (holder instanceof RemindViewHolder) {
            updateRemindView((RemindViewHolder) holder, uiRemindInfos.get(position).remindInfo);
        } else if (holder instanceof EventViewHolder) {
            updateEventView((EventViewHolder) holder, uiRemindInfos.get(position).remindInfo);
        } else if (holder instanceof HeaderViewHolder) {
            updateHeaderView((HeaderViewHolder) holder, uiRemindInfos.get(position).remindInfo);
        }
    }

    @Override
    public int getItemCount() {
        return uiRemindInfos.size();
    }

    /**
     * Any type other than wait item or cycle gets the temporary-reminder title, matching how
     * setRemindInfos buckets them.
     */
    private void updateHeaderView(HeaderViewHolder vh, RemindInfo info) {
        if (info.getRemindType() == RemindInfo.TYPE_WAIT_ITEM) {
            vh.tvHeaderName.setText(context.getString(R.string.wait_items));
        } else if (info.getRemindType() == RemindInfo.TYPE_CYCLE) {
            vh.tvHeaderName.setText(context.getString(R.string.remind_cycle_msg));
        } else {
            vh.tvHeaderName.setText(context.getString(R.string.temp_remind));
        }
    }

    /**
     * One list row: the view type picks the layout and the RemindInfo supplies the data.
     */
    private class UiRemindInfo {
        int viewType;
        RemindInfo remindInfo;

        UiRemindInfo(int viewType, RemindInfo remindInfo) {
            this.viewType = viewType;
            this.remindInfo = remindInfo;
        }
    }

    public interface OnItemClickListener {
        void onRecycleItemClick(RemindInfo remindInfo);
    }

    /**
     * Shared by reminder rows and wait-item rows; when it is null, row taps do nothing.
     */
    private OnItemClickListener onItemClickListener;

    private class RemindViewHolder extends RecyclerView.ViewHolder {
        TextView tvRemindType, tvRemindExplain, tvRemindTime, tvRemindInterval;
        CheckBox cbEnable;

        RemindViewHolder(View itemView) {
            super(itemView);
            tvRemindType = itemView.findViewById(R.id.tv_alarm_type);
            tvRemindExplain = itemView.findViewById(R.id.tv_alarm_explain);
            tvRemindTime = itemView.findViewById(R.id.tv_alarm_time);
            tvRemindInterval = itemView.findViewById(R.id.tv_alarm_interval);
            cbEnable = itemView.findViewById(R.id.cb_enable);
        }
    }

    private class EventViewHolder extends RecyclerView.ViewHolder {
        TextView tvEventContent, tvEventTime;

        EventViewHolder(View itemView) {
            super(itemView);
            tvEventContent = itemView.findViewById(R.id.tv_event_content);
            tvEventTime = itemView.findViewById(R.id.tv_event_time);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvHeaderName;

        HeaderViewHolder(View itemView) {
            super(itemView);
            tvHeaderName = itemView.findViewById(R.id.tv_header_name);
        }
    }

    private void updateEventView(EventViewHolder vh, final RemindInfo info) {
        vh.tvEventContent.setText(info.getRemindContent());
        // The alarm date is shown in the TimeUtils.SDF_YMDHM_POINT format.
        vh.tvEventTime.setText(TimeUtils.getTime(TimeUtils.SDF_YMDHM_POINT, info.getRemindAlarmDate()));
        // The listener is replaced on every bind so a recycled row reports the RemindInfo it
        // currently shows.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onRecycleItemClick(info);
                }
            }
        });
    }

    private void updateRemindView(RemindViewHolder vh, final RemindInfo info) {
        vh.tvRemindType.setText(TypeUtils.remindTypeStr(info.getRemindType()));
        vh.tvRemindTime.setText(TypeUtils.remindTime(info));
        vh.tvRemindExplain.setText(String.format(context.getString(R.string.symbol), TypeUtils.alarmExplainStr(info)));
        // The interval text is parsed as HTML, and the line is shown only while the reminder is
        // enabled.
        vh.tvRemindInterval.setText(Html.fromHtml(TypeUtils.remindIntervalStr(info)));
        vh.tvRemindInterval.setVisibility(info.getEnable() == BaseInfo.TRUE ? View.VISIBLE : View.GONE);
        // setChecked runs before the new listener is attached, so on a recycled holder it can fire
        // the previous bind's listener with the old RemindInfo; the isPressed checks below ignore
        // that call.
        vh.cbEnable.setChecked(info.getEnable() == BaseInfo.TRUE);
        vh.cbEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When the user turns on a temporary reminder whose computed time is already
                // before now, the case is handed to operateListener, and the enable flag is
                // neither changed nor saved.
                if (info.getRemindType() == RemindInfo.TYPE_TEMP
                        && buttonView.isPressed()
                        && isChecked && RemindTimeUtils.calculateTimeInMillis(info) < System.currentTimeMillis()) {
                    if (operateListener != null) {
                        operateListener.alarmTimePassed(info);
                    }
                } else {
                    // Only user presses count here. The in-memory flag changes and the list
                    // refreshes before the save.
                    if (buttonView.isPressed()) {
                        info.setEnable(isChecked ? BaseInfo.TRUE : BaseInfo.FALSE);
                        postAndNotifyAdapter();//更新当前的列表
                        try {
                            // If the save throws SQLException, the RemindUtils call is skipped and
                            // the error is only printed. The last argument is true when the box is
                            // being unchecked.
                            OrmDBUtils.saveRemindInfo(info);//保存
                            RemindUtils.createOrCancelRemind(context, info, !isChecked);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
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
}
