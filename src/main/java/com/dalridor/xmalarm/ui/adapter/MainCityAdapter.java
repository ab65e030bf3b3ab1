/*
 * Shows cities as a single-choice list of text-only radio buttons built in code. On tap, every
 * item is unchecked, the tapped one checked, all rows redrawn and the item passed to the
 * OnItemClickListener. Selection state is stored on the UiCheckItem objects handed in through
 * setCities, not in the views.
 */
package com.dalridor.xmalarm.ui.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.dalridor.commonlibs.utils.DensityUtil;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.beans.UiCheckItem;
import com.dalridor.xmalarm.db.dao.LimitRule;

import java.util.ArrayList;
import java.util.List;

public class MainCityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<UiCheckItem<LimitRule>> cities = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public MainCityAdapter(Context context) {
        this.context = context;
    }

    public void setCities(List<UiCheckItem<LimitRule>> cities) {
        if (cities != null) {
            // The list is kept by reference, so taps change the caller's items; null is ignored.
            this.cities = cities;
            notifyDataSetChanged();
        }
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
        void onRecycleItemClick(UiCheckItem<LimitRule> checkItem);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppCompatRadioButton btn = createBtn();
        return new ViewHolder(btn);
    }

    /**
     * The radio mark is replaced by a transparent drawable so only the background selector and the
     * text show the checked state; the 8 dp top and bottom padding is converted to pixels by
     * DensityUtil.
     */
    private AppCompatRadioButton createBtn() {
        AppCompatRadioButton btn = new AppCompatRadioButton(context);
        btn.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btn.setPadding(0, DensityUtil.dip2px(8), 0, DensityUtil.dip2px(8));
        btn.setBackgroundResource(R.drawable.selector_rect);
        btn.setButtonDrawable(context.getResources().getDrawable(R.color.transparent));
        btn.setTextColor(context.getResources().getColor(R.color.color_select_btn));
        btn.setTextSize(14);
        btn.setGravity(Gravity.CENTER);
        return btn;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final UiCheckItem<LimitRule> item = cities.get(position);
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.btn.setText(item.getContent());
        viewHolder.btn.setChecked(item.isChecked());
        // Set as a fixed color on every bind, this replaces the color set in createBtn: white when
        // checked, text_color otherwise.
        viewHolder.btn.setTextColor(context.getResources().getColor(item.isChecked() ? R.color.white : R.color.text_color));

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing every item before checking the tapped one keeps at most one checked,
                // and the full refresh redraws the previously checked row too.
                for (UiCheckItem checkItem : cities) {// 初始化状态
                    checkItem.setChecked(false);
                }
                item.setChecked(true);
                notifyDataSetChanged();

                if (onItemClickListener != null) {
                    onItemClickListener.onRecycleItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    /**
     * The button is the whole row, so itemView and btn are the same view.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatRadioButton btn;

        ViewHolder(AppCompatRadioButton btn) {
            super(btn);
            this.btn = btn;
        }
    }
}
