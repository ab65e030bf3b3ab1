/*
 * Backs an editable list of reminder times: entries are wrapped UiCheckItems kept in time order,
 * followed by an add row while fewer than EditLimitRemindActivity.MAX_EDIT_NUM are held.
 * showCheckBox turns on edit mode, where a tap toggles an entry's checked flag and
 * removeSelectedItem drops the checked entries. Otherwise a tap goes to the OnItemClickListener,
 * with null standing for the add row. getTimes returns the held items in sorted order.
 */
package com.dalridor.xmalarm.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.beans.UiCheckItem;
import com.dalridor.xmalarm.ui.EditLimitRemindActivity;
import com.dalridor.xmalarm.utils.TypeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LimitRemindAdapter extends BaseRecyclerAdapter {

    private Context context;
    private List<CheckItem> times = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    /**
     * True while checkboxes are shown; decides whether a tap toggles selection or calls the
     * listener.
     */
    private boolean isEditing = false;

    public LimitRemindAdapter(Context context) {
        this.context = context;
    }

    /**
     * 勾选项
     */
    private class CheckItem {
        UiCheckItem checkItem;
        boolean isShowCheck = false;// 是否显示多选按钮

        CheckItem(UiCheckItem checkItem) {
            this.checkItem = checkItem;
        }
    }

    /**
     * Appends to any entries already held rather than replacing them, then re-sorts; a null list
     * is ignored. New wrappers start with the checkbox hidden even when edit mode is on.
     */
    public void setTimes(List<UiCheckItem> times) {
        if (times != null) {
            for (UiCheckItem checkItem : times) {
                this.times.add(new CheckItem(checkItem));
            }
            sortByTime(this.times);
            notifyDataSetChanged();
        }
    }

    /**
     * Also leaves edit mode, hiding every checkbox so taps go to the listener again.
     */
    public void addItem(UiCheckItem time) {
        this.times.add(new CheckItem(time));
        sortByTime(this.times);
        showCheckBox(false);
        this.notifyDataSetChanged();
    }

    public List<UiCheckItem> getTimes() {
        List<UiCheckItem> items = new ArrayList<>();
        for (CheckItem checkItem : times) {
            items.add(checkItem.checkItem);
        }
        return items;
    }

    private void sortByTime(List<CheckItem> times) {// 排序
        Collections.sort(times, new Comparator<CheckItem>() {
            @Override
            public int compare(CheckItem lhs, CheckItem rhs) {
                // Ascending by getTime: previous-day entries come before today's, and entries with
                // empty or short content, valued 0, come first.
                return (int) (getTime(lhs) - getTime(rhs));
            }
        });
    }

    /**
     * Reads content as two day-flag characters, two hour digits and the rest as minutes, set on
     * today's date. For example "002230" gives today at 22:30, while "012230" gives yesterday at
     * 22:30, since any flag other than "00" moves the date back a day. Content that is empty or
     * shorter than six characters yields 0.
     */
    private long getTime(CheckItem item) {
        long millis = 0l;
        Calendar calendar = Calendar.getInstance();
        String time = item.checkItem.getContent();
        if (!TextUtils.isEmpty(time) && time.length() >= 6) {
            boolean isToday = "00".equals(time.substring(0, 2));// 是否为当天
            int hour = Integer.parseInt(time.substring(2, 4));
            int min = Integer.parseInt(time.substring(4));

            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            if (!isToday) {// 非当天，日期减一天
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
            }
            millis = calendar.getTimeInMillis();
        }
        return millis;
    }

    /**
     * Removes only entries that are both showing a checkbox and checked; edit mode stays on
     * afterwards.
     */
    public void removeSelectedItem() {
        List<CheckItem> deleteItems = new ArrayList<>();
        for (CheckItem item : times) {
            if (item.isShowCheck && item.checkItem.isChecked()) {
                deleteItems.add(item);
            }
        }
        times.removeAll(deleteItems);
        notifyDataSetChanged();
    }

    public boolean isSelectedItem() {
        for (CheckItem item : times) {
            if (item.isShowCheck && item.checkItem.isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置回调接口
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 回调接口
     */
    public interface OnItemClickListener {
        void onRecycleItemClick(UiCheckItem checkItem);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_limit_remind_time, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // One extra row for the add button, capped at MAX_EDIT_NUM. With a cap of 3, two entries
        // give min(3, 3) = 3 rows with the add row at position 2, and three entries give min(4, 3)
        // = 3 rows and no add row.
        return Math.min(times.size() + 1, EditLimitRemindActivity.MAX_EDIT_NUM);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // With no entries the count is just the add row, so times can't be indexed here.
        if (times.isEmpty()) {// 无数据时，只显示添加按钮
            updateAddItem(viewHolder);
        } else if (times.size() < EditLimitRemindActivity.MAX_EDIT_NUM && position == times.size()) {// 未满3条，但到添加按钮的地方，显示添加按钮
            updateAddItem(viewHolder);
        } else {// 其他情况，显示当前数据条目
            CheckItem checkItem = times.get(position);
            updateItem(position, checkItem, viewHolder);
        }
    }

    /**
     * 更新添加按钮
     */
    private void updateAddItem(ViewHolder viewHolder) {
        viewHolder.llLimit.setVisibility(View.GONE);
        viewHolder.tvAdd.setVisibility(View.VISIBLE);

        // Null tells the listener this is the add row, not an existing entry.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 添加按钮始终有效
                if (onItemClickListener != null) {
                    onItemClickListener.onRecycleItemClick(null);
                }
            }
        });
    }

    /**
     * 更新日期/时间条目
     */
    private void updateItem(int position, CheckItem item, ViewHolder viewHolder) {
        final UiCheckItem checkItem = item.checkItem;
        // Every bind sets the checkbox and both the entry and add views, since a recycled holder
        // may last have shown the other kind of row.
        viewHolder.cbSelected.setVisibility(item.isShowCheck ? View.VISIBLE : View.GONE);
        viewHolder.cbSelected.setChecked(checkItem.isChecked());
        viewHolder.llLimit.setVisibility(View.VISIBLE);
        viewHolder.tvAdd.setVisibility(View.GONE);
        // Numbers follow the sorted position, so labels shift when entries are added or removed.
        viewHolder.tvNum.setText(String.format(context.getString(R.string.limit_time_num), TypeUtils.translate(position + 1)));
        viewHolder.tvTime.setText(TypeUtils.translateLimitRemindTime(context, checkItem.getContent()));

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditing) {// 编辑模式
                    // Toggles the flag on the shared UiCheckItem; that flag is what
                    // removeSelectedItem and isSelectedItem read.
                    checkItem.setChecked(!checkItem.isChecked());
                    postAndNotifyAdapter();
                } else {// 非编辑模式，回调点击事件
                    if (onItemClickListener != null) {
                        onItemClickListener.onRecycleItemClick(checkItem);
                    }
                }
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        CheckBox cbSelected;
        TextView tvNum;
        TextView tvTime;
        LinearLayout llLimit;
        TextView tvAdd;

        ViewHolder(View itemView) {
            super(itemView);
            cbSelected = (CheckBox) itemView.findViewById(R.id.cb_limit_time_enable);
            tvNum = (TextView) itemView.findViewById(R.id.tv_limit_time_num);
            tvTime = (TextView) itemView.findViewById(R.id.tv_limit_time);
            llLimit = (LinearLayout) itemView.findViewById(R.id.ll_limit_time);
            tvAdd = (TextView) itemView.findViewById(R.id.tv_limit_time_add);
        }
    }

    /**
     * Sets edit mode and the checkbox flag on every current entry together, then redraws all rows.
     */
    public void showCheckBox(boolean isShowCheck) {
        isEditing = isShowCheck;
        for (CheckItem item : times) {
            item.isShowCheck = isShowCheck;
        }
        notifyDataSetChanged();
    }
}
