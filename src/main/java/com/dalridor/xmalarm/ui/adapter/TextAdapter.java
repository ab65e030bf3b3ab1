/*
 * Shows a plain list of UiCheckItem texts, one row per item, and passes the tapped item to an
 * optional OnItemClickListener. Rows use the item_text_content layout unless
 * setTextContentLayoutId has supplied another one, which is read only when a row is created.
 */
package com.dalridor.xmalarm.ui.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.beans.UiCheckItem;

import java.util.ArrayList;
import java.util.List;

public class TextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<UiCheckItem> contents = new ArrayList<>();
    /**
     * -1 means no custom layout has been set and the default item_text_content layout is used.
     */
    private int textContentLayoutId = -1;
    private OnItemClickListener onItemClickListener;

    public TextAdapter(Context ctx) {
        context = ctx;
    }

    /**
     * 传入列表
     *
     * @param contents 列表
     */
    public void setContents(List<UiCheckItem> contents) {
        if (contents != null) {
            // The caller's list object is kept itself, and a null argument leaves the current list
            // and display unchanged.
            this.contents = contents;
            notifyDataSetChanged();
        }
    }

    /**
     * 自定义显示View
     *
     * @param textContentLayoutId 自定义View的资源Id
     */
    public void setTextContentLayoutId(@LayoutRes int textContentLayoutId) {
        // Takes effect only for rows created after this call, since onCreateViewHolder reads it; a
        // custom layout must contain tv_item_content, because ContentViewHolder looks it up and
        // onBindViewHolder calls setText on it.
        this.textContentLayoutId = textContentLayoutId;
    }

    /**
     * 设置点击监听
     *
     * @param onItemClickListener 监听
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (textContentLayoutId != -1) {
            holder = new ContentViewHolder(inflater.inflate(textContentLayoutId, parent, false));
        } else {
            holder = new ContentViewHolder(inflater.inflate(R.layout.item_text_content, parent, false));
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContentViewHolder vh = (ContentViewHolder) holder;
        final UiCheckItem item = contents.get(position);
        vh.tvContent.setText(item.getContent());
        // Set on every bind so a recycled row reports its current item; taps do nothing while no
        // listener is set.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onRecycleItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    private class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView tvContent;

        ContentViewHolder(View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.tv_item_content);
        }
    }

    public interface OnItemClickListener {
        void onRecycleItemClick(UiCheckItem item);
    }
}
