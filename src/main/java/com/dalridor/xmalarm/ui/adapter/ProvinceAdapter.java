/*
 * Shows provinces as a single-choice grid of square, text-only radio buttons. A tap, or a direct
 * call to check, unchecks every item, checks the given one, redraws all rows and reports it to the
 * OnItemClickListener. Checked state lives on the UiCheckItem objects from setProvinces, and each
 * bind colors the text from it.
 */
package com.dalridor.xmalarm.ui.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.beans.UiCheckItem;

import java.util.ArrayList;
import java.util.List;

public class ProvinceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<UiCheckItem> provinces = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public ProvinceAdapter(Context context) {
        this.context = context;
    }

    public void setProvinces(List<UiCheckItem> provinces) {
        if (provinces != null) {
            // Kept by reference; a null list is ignored and nothing is redrawn.
            this.provinces = provinces;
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
        void onRecycleItemClick(UiCheckItem checkItem);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppCompatRadioButton btn = createBtn();
        return new ViewHolder(btn);
    }

    private AppCompatRadioButton createBtn() {
        AppCompatRadioButton btn = new EqualWHRadioBtn(context);
        btn.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btn.setBackgroundResource(R.drawable.selector_rect);
        // A transparent button drawable hides the radio mark, leaving the background selector to
        // show the checked state.
        btn.setButtonDrawable(context.getResources().getDrawable(R.color.transparent));
        btn.setTextColor(context.getResources().getColor(R.color.color_select_btn));
        btn.setTextSize(16);
        btn.setGravity(Gravity.CENTER);
        return btn;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final UiCheckItem item = provinces.get(position);
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.btn.setText(item.getContent());
        viewHolder.btn.setChecked(item.isChecked());
        // A fixed color on every bind, replacing the one set in createBtn.
        viewHolder.btn.setTextColor(context.getResources().getColor(item.isChecked() ? R.color.white : R.color.text_color));

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check(item);
            }
        });
    }

    /**
     * Public so a caller can preselect an item; it fires the listener just as a tap does. The item
     * is expected to be one of provinces, or nothing in the list stays checked.
     */
    public void check(UiCheckItem checkItem) {
        for (UiCheckItem bean : provinces) {// 初始化状态
            bean.setChecked(false);
        }
        checkItem.setChecked(true);
        notifyDataSetChanged();

        if (onItemClickListener != null) {
            onItemClickListener.onRecycleItemClick(checkItem);
        }
    }

    @Override
    public int getItemCount() {
        return provinces.size();
    }

    /**
     * Used by createBtn so every cell is as tall as it is wide.
     */
    class EqualWHRadioBtn extends AppCompatRadioButton {
        public EqualWHRadioBtn(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Height is forced to exactly the width, so a cell 120 px wide measures 120 px high;
            // the width spec passes through unchanged.
            int newHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, newHeightSpec);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatRadioButton btn;

        /**
         * The button is the row's root view.
         */
        ViewHolder(AppCompatRadioButton btn) {
            super(btn);
            this.btn = btn;
        }
    }
}
