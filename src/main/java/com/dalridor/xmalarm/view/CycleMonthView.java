/*
 * Grid of day-of-month cells numbered 1 to 31, seven per row with 8 dip spacing, drawn by a
 * CycleDayAdapter in circle mode. On creation the cell whose id equals TimeUtils.getCurrentDate()
 * starts checked. selectDays marks cells from day numbers given as strings, and selectDay returns
 * whatever the adapter reports as chosen.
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
import com.dalridor.xmalarm.view.adapter.CycleDayAdapter;

import java.util.ArrayList;
import java.util.List;

public class CycleMonthView extends LinearLayout {
    public static final int DEFAULT_SPACE_DIP = 8;
    public static final int DEFAULT_ITEM_COLUMNS = 7;
    private static final int MAX_MONTH_DAY = 31;
    /**
     * Handed to the adapter in initData; selectDays edits these items and then calls
     * notifyDataSetChanged so the grid redraws.
     */
    private List<UiCheckItem> monthDays = new ArrayList<>();
    private CycleDayAdapter dayAdapter;

    public CycleMonthView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_custom_recycler, this);
        // initView must run first, because initData fills dayAdapter.
        initView();
        initData();


    }

    public CycleMonthView(Context context) {
        this(context, null);
    }

    public void selectDays(String[] days) {
        for (String day : days) {
            for (UiCheckItem item : monthDays) {
                // Each entry must parse as an int, otherwise NumberFormatException is thrown; an
                // empty array changes no cell but still triggers the redraw.
                item.setChecked(Integer.parseInt(day) == item.getId());
            }
        }
        dayAdapter.notifyDataSetChanged();
    }

    private void initData() {
        // All 31 cells are built, whatever the length of the current month.
        for (int i = 1; i <= MAX_MONTH_DAY; i++) {
            UiCheckItem item = new UiCheckItem();
            item.setId(i);
            item.setContent(String.valueOf(i));
            item.setChecked(TimeUtils.getCurrentDate() == i);
            monthDays.add(item);
        }
        dayAdapter.setDays(monthDays);
    }

    private void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_custom);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), DEFAULT_ITEM_COLUMNS));
        // DEFAULT_SPACE_DIP is converted from dip to pixels before it is given to the grid
        // decoration.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(DensityUtil.dip2px(DEFAULT_SPACE_DIP)));
        dayAdapter = new CycleDayAdapter(getContext());
        dayAdapter.setCircle(true);
        recyclerView.setAdapter(dayAdapter);
    }

    public int selectDay() {
        return dayAdapter.selectDay();
    }
}
