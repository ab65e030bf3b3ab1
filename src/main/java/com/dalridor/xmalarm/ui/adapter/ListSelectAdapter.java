/*
 * Shows a list of UiCheckItem rows with text and a checkbox, and keeps their checked flags
 * consistent on tap. In single-select mode a tap checks only the tapped item and reports it to the
 * OnItemClickListener. In multi-select mode a tap toggles the item, mutex items exclude every
 * other choice, and no callback is made. The checked flags live on the items themselves, which
 * getSelectedBean and getSelectedBeans read back.
 */
package com.dalridor.xmalarm.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.beans.UiCheckItem;

import java.util.ArrayList;
import java.util.List;

public class ListSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<UiCheckItem> checkItems = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private boolean isSingleSelected = false;// 是否单选

    public ListSelectAdapter(Context context, List<UiCheckItem> checkItems, boolean isSingleSelected) {
        // The list is kept by reference, so taps change the caller's UiCheckItem objects directly.
        this.checkItems = checkItems;
        this.context = context;
        this.isSingleSelected = isSingleSelected;
    }

    public ListSelectAdapter(Context context, boolean isSingleSelected) {
        this(context, new ArrayList<UiCheckItem>(), isSingleSelected);
    }

    public ListSelectAdapter(Context context, List<UiCheckItem> checkItems) {
        this(context, checkItems, false);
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

    /**
     * Replaces the list; null is ignored and the current list stays shown.
     */
    public void setCheckItems(List<UiCheckItem> checkItems) {
        if (checkItems != null) {
            this.checkItems = checkItems;
            this.notifyDataSetChanged();
        }
    }

    private int gravity = Gravity.LEFT;

    /**
     * Neither this nor setHideCheckBox refreshes the list; the value is used from the next bind
     * on.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    private boolean isHideCheckBox = false;

    public void setHideCheckBox(boolean hideCheckBox) {
        isHideCheckBox = hideCheckBox;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_content_checked, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        final UiCheckItem checkItem = checkItems.get(position);
        viewHolder.itemName.setText(checkItem.getContent());// 设置条目内容
        viewHolder.itemName.setGravity(gravity);// 设置内容居哪边
        viewHolder.itemCheckBox.setChecked(checkItem.isChecked());// 设置是否勾选
        viewHolder.itemCheckBox.setVisibility(isHideCheckBox ? View.GONE : View.VISIBLE);// 设置是否显示勾选框
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly one item ends up checked even if the tapped one already was, and the
                // listener is told each time.
                if (isSingleSelected) {// 单选

                    for (UiCheckItem bean : checkItems) {// 先全设置成未选中
                        bean.setChecked(false);
                    }
                    checkItem.setChecked(true);
                    notifyDataSetChanged();

                    if (onItemClickListener != null) {
                        onItemClickListener.onRecycleItemClick(checkItem);
                    }
                } else {// 可多选
                    checkItem.setChecked(!checkItem.isChecked());

                    // A mutex item can't share selection: tapping one clears all items and checks
                    // it, so a second tap on a checked mutex item leaves it checked. For example,
                    // with A checked and X mutex, tapping X leaves only X checked; tapping A
                    // afterwards checks A and clears X.
                    if (checkItem.isMutex()) {
                        for (UiCheckItem bean : checkItems) {// 若点中不搭配项，则其他项全设置成未选中
                            bean.setChecked(false);
                        }
                        checkItem.setChecked(true);
                    } else {
                        for (UiCheckItem bean : checkItems) {// 若点中非不搭配项，则其他单独的不搭配项均设置成未选中
                            if (bean.isMutex() && bean.isChecked()) {
                                bean.setChecked(false);
                            }
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return checkItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView itemName;
        CheckBox itemCheckBox;

        ViewHolder(View itemView) {
            super(itemView);
            itemName = (TextView) itemView.findViewById(R.id.tv);
            itemCheckBox = (CheckBox) itemView.findViewById(R.id.cb);
        }
    }

    /**
     * 获取被选中的bean
     */
    public UiCheckItem getSelectedBean() {
        // The list must be non-empty, since the first item is read before the loop; that first
        // item is also returned when nothing is checked.
        UiCheckItem value = checkItems.get(0);
        for (UiCheckItem bean : checkItems) {
            if (bean.isChecked()) {
                value = bean;
                break;
            }
        }
        return value;
    }

    /**
     * 获取被选中的beans
     */
    public List<UiCheckItem> getSelectedBeans() {
        // Checked items in list order; empty when none are checked.
        List<UiCheckItem> values = new ArrayList<>();
        for (UiCheckItem bean : checkItems) {
            if (bean.isChecked()) {
                values.add(bean);
            }
        }
        return values;
    }
}
