/*
 * A loading indicator: a progress bar tinted with the app's blue, plus an optional text label.
 */
package com.dalridor.xmalarm.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalridor.xmalarm.R;

/**
 * function：加载布局
 * 加载布局
 */

public class LoadingView extends LinearLayout {

    private TextView tvLoading;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_loading, this);
        initView();
    }

    private void initView() {
        tvLoading = (TextView) findViewById(R.id.tv_loading);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.load_progress);
        // MULTIPLY blends the blue into the indeterminate drawable's colours instead of replacing
        // them, so its alpha and shading remain.
        progressBar.getIndeterminateDrawable().setColorFilter(getContext().getResources().getColor(R.color.blue), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * 设置文本
     *
     * @param loadText 文本
     */
    public void setLoadText(String loadText) {
        // Null or empty text is ignored, leaving the label's text and visibility as they were.
        if (!TextUtils.isEmpty(loadText)) {
            tvLoading.setText(loadText);
            tvLoading.setVisibility(VISIBLE);
        }
    }
}
