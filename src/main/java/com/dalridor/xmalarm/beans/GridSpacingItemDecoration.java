/*
 * Spaces grid cells evenly: the gap between columns is split across each cell's left and right
 * offsets, and every row after the first gets a gap above it.
 */
package com.dalridor.xmalarm.beans;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格列表的等间距分割，列数从 GridLayoutManager 读取
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public GridSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // 只在列与列、行与行之间留间距，边缘不留
        outRect.left = column * spacing / spanCount;
        // Example with spacing 30 and 3 columns: columns 0, 1, 2 get left 0, 10, 20 and right 20,
        // 10, 0, so each inner gap sums to 30 and the outer edges get 0.
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        outRect.top = position >= spanCount ? spacing : 0;
    }
}
