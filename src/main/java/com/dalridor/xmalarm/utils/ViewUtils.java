/*
 * Holds one helper that adds a vertical divider, styled from the list's own context, to a
 * RecyclerView.
 */
package com.dalridor.xmalarm.utils;

import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;

/**
 * View相关工具类
 */
public class ViewUtils {

    /**
     * 给竖直列表的RecyclerView添加分割线
     */
    public static void addRecyclerDivideLine(RecyclerView recyclerView) {
        // Each call adds another decoration, so calling it twice on one list draws every divider
        // twice.
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL));
    }
}
