/*
 * Fills a list with wake-time rows, each an inflated item_wake_later layout showing an item's text
 * and icon, and passes the tapped item to an optional listener. setUiCheckItems swaps in the
 * caller's list and refreshes, and taps never change the items.
 */
package com.dalridor.xmalarm.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.beans.UiCheckItem;
import com.dalridor.xmalarm.ui.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class WakeTimeAdapter extends BaseRecyclerAdapter {

    private List<UiCheckItem<Integer>> uiCheckItems = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private Context context;

    public WakeTimeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list reference; null is ignored so the old rows stay.
     */
    public void setUiCheckItems(List<UiCheckItem<Integer>> uiCheckItems) {
        if (uiCheckItems != null) {
            this.uiCheckItems = uiCheckItems;
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_wake_later,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       ViewHolder vh = (ViewHolder) holder;
       // Final so the click listener below captures this row's item.
       final UiCheckItem<Integer> item =uiCheckItems.get(position);
       vh.tvTime.setText(item.getContent());
       vh.imvTime.setImageResource(item.getResId());

       // Registered on every bind because holders are recycled, so a tap reports the item now
       // shown rather than an earlier one.
       vh.itemView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Taps do nothing until a listener is set.
               if (onItemClickListener != null) {
                   onItemClickListener.onRecycleItemClick(item);
               }
           }
       });
    }

    @Override
    public int getItemCount() {
        return uiCheckItems.size();
    }

    public interface  OnItemClickListener {
        void onRecycleItemClick(UiCheckItem<Integer> item);
    }

    class ViewHolder extends  RecyclerView.ViewHolder {
        ImageView imvTime;
        TextView tvTime;

        /**
         * Child views are looked up once per holder, not on each bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            imvTime = (ImageView) itemView.findViewById(R.id.imv_wake_time);
            tvTime = (TextView) itemView.findViewById(R.id.tv_wake_time);
        }
    }
}
