/*
 * Lists share targets as UiCheckItem rows, each showing the item's text and an icon picked by
 * matching that text against the share_wechat and share_wechat_circle string resources. setShares
 * swaps in the given list and refreshes, and a row tap passes that row's item to the optional
 * OnItemClickListener.
 */
package com.dalridor.xmalarm.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.beans.UiCheckItem;

import java.util.ArrayList;
import java.util.List;

/**
 * des:分享场景适配器
 */
public class ShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<UiCheckItem> shares = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public ShareAdapter(Context context) {
        this.context = context;
    }

    public void setShares(List<UiCheckItem> shares) {
        if (shares != null) {
            // The caller's list object is kept itself, so later changes the caller makes to it
            // show only after another refresh.
            this.shares = shares;
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_share, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final UiCheckItem item = shares.get(position);
        ViewHolder vh = (ViewHolder) holder;
        vh.tvShareName.setText(item.getContent());
        vh.imvShareIcon.setImageResource(getShareIcon(item.getContent()));
        // Set on every bind so a recycled row reports the item it now shows; a null listener makes
        // taps do nothing.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onRecycleItemClick(item);
                }
            }
        });
    }

    /**
     * 获取分享icon
     *
     * @param content 分享的内容
     * @return icon
     */
    private int getShareIcon(String content) {
        int iconRes;
        // Matching is by exact text against the localized strings, so content that differs in any
        // way falls to the else branch.
        if (context.getString(R.string.share_wechat).equals(content)) {
            iconRes = R.drawable.share_icon_weixin;
        } else if (context.getString(R.string.share_wechat_circle).equals(content)) {
            iconRes = R.drawable.share_icon_pyq;
        } else {
            // Any unmatched content gets the same drawable as the share_wechat case.
            iconRes = R.drawable.share_icon_weixin;
        }

        return iconRes;
    }

    @Override
    public int getItemCount() {
        return shares.size();
    }

    public interface OnItemClickListener {
        void onRecycleItemClick(UiCheckItem item);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imvShareIcon;
        TextView tvShareName;

        ViewHolder(View itemView) {
            super(itemView);
            imvShareIcon = itemView.findViewById(R.id.imv_share_icon);
            tvShareName = itemView.findViewById(R.id.tv_share_name);
        }
    }
}
