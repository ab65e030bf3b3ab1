/*
 * LinearLayout whose height is forced to three quarters of the measured width. For a width of 400
 * px the height spec becomes EXACTLY 300 px, and a width size of 0 gives a height of 0. The width
 * spec passes through unchanged.
 */
package com.dalridor.xmalarm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 自定义宽高比
 */
public class CustomWHLinearLayout extends LinearLayout {
    private static final float WH_RATIO = 0.75f;

    public CustomWHLinearLayout(Context context) {
        super(context);
    }

    public CustomWHLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (width * WH_RATIO);
        int newHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }
}
