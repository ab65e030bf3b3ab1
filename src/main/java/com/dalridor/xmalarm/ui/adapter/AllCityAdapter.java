/*
 * Shows cities grouped under their first letter in one scrolling list. setCityInfos flattens the
 * groups into a single list of UiCityInfo rows, each tagged as header or content. getItemViewType
 * reads that tag, onCreateViewHolder inflates the matching layout and onBindViewHolder fills it.
 * Only content rows respond to clicks, handing their CityInfo to the listener.
 */
package com.dalridor.xmalarm.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.beans.Cities;
import com.dalridor.xmalarm.db.dao.CityInfo;

import java.util.ArrayList;
import java.util.List;

public class AllCityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final byte VIEW_TYPE_HEADER = 0;
    private static final byte VIEW_TYPE_CONTENT = 1;
    private Context context;
    private OnItemClickListener onItemClickListener;
    /**
     * Owned by the adapter and rebuilt in place on each setCityInfos, so an index here is the
     * RecyclerView position.
     */
    private List<UiCityInfo> uiCityInfos = new ArrayList<>();

    public AllCityAdapter(Context context) {
        this.context = context;
    }

    public void setCityInfos(List<Cities> cities) {

        // A null argument leaves the current rows untouched.
        if (cities != null) {
            uiCityInfos.clear();
            for (Cities cts : cities) {
                // Example: group A with two cities and group B with one give five rows: header A,
                // its two cities, header B, its city. Header rows carry the letter in cityName and
                // leave cityInfo null.
                uiCityInfos.add(new UiCityInfo(VIEW_TYPE_HEADER, cts.getFirstLetter()));
                for (CityInfo info : cts.getCityInfos()) {
                    UiCityInfo uiCityInfo = new UiCityInfo(VIEW_TYPE_CONTENT, info.getName());
                    uiCityInfo.cityInfo = info;
                    uiCityInfos.add(uiCityInfo);
                }
            }
            this.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder holder;
        // viewType is the byte tag widened to int, so it matches the byte constants; any other
        // value falls back to a header layout.
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                holder = new HeaderViewHolder(layoutInflater.inflate(R.layout.item_main_header, parent, false));
                break;
            case VIEW_TYPE_CONTENT:
                holder = new ContentViewHolder(layoutInflater.inflate(R.layout.item_text_content, parent, false));
                break;
            default:
                holder = new HeaderViewHolder(layoutInflater.inflate(R.layout.item_main_header, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is on the holder class, which getItemViewType ties to the row's tag.
        if (holder instanceof ContentViewHolder) {
            updateContentView((ContentViewHolder) holder, uiCityInfos.get(position));
        } else if (holder instanceof HeaderViewHolder) {
            updateHeaderView((HeaderViewHolder) holder, uiCityInfos.get(position).cityName);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return uiCityInfos.get(position).viewType;
    }

    private void updateHeaderView(HeaderViewHolder vh, String content) {
        vh.tvHeaderName.setText(content);
    }

    private void updateContentView(ContentViewHolder vh, final UiCityInfo uiCityInfo) {
        vh.tvContent.setText(uiCityInfo.cityName);
        // The listener is set on every bind because holders are recycled across rows; the captured
        // row decides which city is reported.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onRecycleItemClick(uiCityInfo.cityInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return uiCityInfos.size();
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvHeaderName;

        HeaderViewHolder(View itemView) {
            super(itemView);
            tvHeaderName = (TextView) itemView.findViewById(R.id.tv_header_name);
        }
    }

    private class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView tvContent;

        ContentViewHolder(View itemView) {
            super(itemView);
            tvContent = (TextView) itemView.findViewById(R.id.tv_item_content);
        }
    }

    public interface OnItemClickListener {
        void onRecycleItemClick(CityInfo cityInfo);
    }

    /**
     * One flattened row: viewType picks the layout, cityName is the shown text (the letter for
     * headers), and cityInfo is set only for content rows.
     */
    private class UiCityInfo {
        byte viewType;
        String cityName;
        CityInfo cityInfo;

        UiCityInfo(byte viewType, String cityName) {
            this.viewType = viewType;
            this.cityName = cityName;
        }
    }
}
