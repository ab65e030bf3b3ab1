/*
 * Shows each LimitInfo entry as a row with its city, car number, explanation and
 * remaining-interval text. Two markers flag a car from another city and automatic holiday
 * skipping. A checkbox enables or disables the entry: toggling saves the flag and creates or
 * cancels the reminder through LimitUtils, then refreshes through the posted notify from
 * BaseRecyclerAdapter. Both the explanation and the interval text need the city's LimitRule, which
 * is read from the database per city id and kept in ruleMap for later binds.
 */
package com.dalridor.xmalarm.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.alarm.LimitTimeUtils;
import com.dalridor.xmalarm.alarm.LimitUtils;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.BaseInfo;
import com.dalridor.xmalarm.db.dao.LimitInfo;
import com.dalridor.xmalarm.db.dao.LimitRule;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LimitAdapter extends BaseRecyclerAdapter {
    private List<LimitInfo> limitInfos = new ArrayList<>();
    /**
     * Cache of LimitRule by city id, shared by getLimitExplain and getLimitInterval. Once a city's
     * rule is found, later lookups skip the database. A null rule (not found, or the query failed)
     * is stored too, but the check is on the value, so that city is queried again next time.
     */
    private Map<Integer, LimitRule> ruleMap = new HashMap<>();
    private OnItemClickListener onItemClickListener;
    private Context context;

    public LimitAdapter(Context context) {
        this.context = context;
    }

    public void setLimitInfos(List<LimitInfo> limitInfos) {
        // A null list is ignored; otherwise the caller's list is kept as is, not copied.
        if (limitInfos != null) {
            this.limitInfos = limitInfos;
            this.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_limit, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        final LimitInfo info = limitInfos.get(position);
        String cityName = info.getCityName();
        // A missing name becomes an empty string before replace, which removes every occurrence of
        // the given character. The stripped name is also what isOtherCity compares the car number
        // against.
        cityName = TextUtils.isEmpty(cityName) ? "" : cityName;
        cityName = cityName.replace("\u5e02", "");
        vh.tvLimitCity.setText(cityName);
        vh.tvLimitExplain.setText(getLimitExplain(info));
        vh.tvLimitCar.setText(info.getCarNum());
        vh.tvOtherCity.setVisibility(LimitUtils.isOtherCity(info.getCarNum(), cityName) ? View.VISIBLE : View.GONE);
        vh.tvLimitInterval.setText(Html.fromHtml(getLimitInterval(info)));
        // The interval line is hidden for disabled entries.
        vh.tvLimitInterval.setVisibility(info.getEnable() == BaseInfo.TRUE ? View.VISIBLE : View.GONE);
        vh.tvAutoPassHoliday.setVisibility(LimitUtils.isAutoHoliday(info) ? View.VISIBLE : View.GONE);
        // setChecked can trigger the listener left on a recycled holder before the new one is
        // attached; the isPressed check below limits the handler to user taps.
        vh.cbEnable.setChecked(info.getEnable() == BaseInfo.TRUE);
        vh.cbEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    // The flag is set before the posted refresh so the rebind shows the matching
                    // interval visibility. Enabling is never diverted for a passed time here. If
                    // the save throws, the reminder is neither created nor cancelled, but the
                    // in-memory flag keeps the new value.
                    info.setEnable(isChecked ? BaseInfo.TRUE : BaseInfo.FALSE);
                    postAndNotifyAdapter();
                    try {
                        OrmDBUtils.saveLimitInfo(info);
                        LimitUtils.createOrCancelLimit(context, info, !isChecked);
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

    /**
     * Takes the rule from the cache, loading and caching it on a miss. If the query fails, the
     * SQLException is printed and a null rule is passed on to limitExplain.
     */
    private String getLimitExplain(LimitInfo info) {
        LimitRule rule = ruleMap.get(info.getCityId());
        if (rule == null) {
            try {
                rule = OrmDBUtils.queryLimitRuleByCityId(info.getCityId());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            ruleMap.put(info.getCityId(), rule);
        }
        return LimitTimeUtils.limitExplain(rule, info.getCarNum());
    }

    /**
     * Same cache lookup as getLimitExplain, then builds the HTML interval text from the rule and
     * the whole entry; onBindViewHolder renders it with Html.fromHtml.
     */
    private String getLimitInterval(LimitInfo info) {
        LimitRule rule = ruleMap.get(info.getCityId());
        if (rule == null) {
            try {
                rule = OrmDBUtils.queryLimitRuleByCityId(info.getCityId());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            ruleMap.put(info.getCityId(), rule);
        }
        return LimitTimeUtils.limitRemindIntervalStr(rule, info);
    }

    @Override
    public int getItemCount() {
        return limitInfos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvLimitCity;
        TextView tvLimitExplain;
        TextView tvLimitCar;
        TextView tvLimitInterval;
        TextView tvOtherCity;
        TextView tvAutoPassHoliday;
        CheckBox cbEnable;

        public ViewHolder(View itemView) {
            super(itemView);
            tvLimitCity = (TextView) itemView.findViewById(R.id.tv_limit_city);
            tvLimitExplain = (TextView) itemView.findViewById(R.id.tv_limit_explain);
            tvLimitCar = (TextView) itemView.findViewById(R.id.tv_limit_car);
            tvLimitInterval = (TextView) itemView.findViewById(R.id.tv_limit_interval);
            tvOtherCity = (TextView) itemView.findViewById(R.id.tv_limit_other);
            tvAutoPassHoliday = (TextView) itemView.findViewById(R.id.tv_auto_pass_holiday);
            cbEnable = (CheckBox) itemView.findViewById(R.id.cb_enable);
        }
    }

    public interface OnItemClickListener {
        void onRecycleItemClick(LimitInfo limitInfo);
    }
}
