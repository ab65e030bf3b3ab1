/*
 * Grid of seven weekday cells, three per row with 14 dip spacing, backed by a CycleDayAdapter.
 * Cells get ids 1 to 7 and labels made by formatting the ring_flag_week string with
 * TypeUtils.translateWeek. The cell whose id equals TimeUtils.getWeek() starts checked. The
 * constructor must inflate first, then build the adapter in initView, then fill it in initData,
 * because initData hands the list to that adapter.
 */
package com.dalridor.xmalarm.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalridor.commonlibs.utils.DensityUtil;
import com.dalridor.commonlibs.utils.TimeUtils;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.beans.GridSpacingItemDecoration;
import com.dalridor.xmalarm.beans.UiCheckItem;
import com.dalridor.xmalarm.utils.TypeUtils;
import com.dalridor.xmalarm.view.adapter.CycleDayAdapter;

import java.util.ArrayList;
import java.util.List;

public class CycleWeekView extends LinearLayout {
    public static final int DEFAULT_SPACE_DIP = 14;
    public static final int DEFAULT_ITEM_COLUMNS = 3;
    private static final int MAX_WEEK = 7;
    private List<UiCheckItem> weeks = new ArrayList<>();
    private CycleDayAdapter weekAdapter;

    public CycleWeekView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_custom_recycler, this);
        initView();
        initData();
    }

    public CycleWeekView(Context context) {
        this(context, null);
    }

    public void selectWeeks(String[] days) {
        for (String day : days) {
            for (UiCheckItem item : weeks) {
                // Day strings are compared with item ids after Integer.parseInt, so they must be
                // numbers in the same 1 to 7 scheme; a non-numeric entry throws
                // NumberFormatException.
                item.setChecked(Integer.parseInt(day) == item.getId());
            }
        }
        weekAdapter.notifyDataSetChanged();
    }

    private void initData() {
        for (int i = 1; i <= MAX_WEEK; i++) {
            UiCheckItem item = new UiCheckItem();
            item.setId(i);
            item.setContent(String.format(getContext().getString(R.string.ring_flag_week), TypeUtils.translateWeek(i)));
            item.setChecked(i == TimeUtils.getWeek());
            weeks.add(item);
        }
        weekAdapter.setDays(weeks);
    }

    private void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_custom);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), DEFAULT_ITEM_COLUMNS));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(DensityUtil.dip2px(DEFAULT_SPACE_DIP)));
        weekAdapter = new CycleDayAdapter(getContext());
        // Unlike CycleMonthView, this view does not call setCircle, so the adapter keeps its
        // default look.
        recyclerView.setAdapter(weekAdapter);
    }

    public int selectWeek(){
        // Delegates to the adapter's selectDay, the same call CycleMonthView uses.
        return weekAdapter.selectDay();
    }
}
