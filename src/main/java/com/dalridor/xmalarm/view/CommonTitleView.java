/*
 * Title bar inflated from common_title, with a back area, a centre title and a right slot that
 * holds either a TextView or an ImageView. Each setter fills its view and also makes it visible,
 * so views can stay hidden in the layout until they are configured. setRightImg and setRightText
 * each hide the other view, and setRightClickListener attaches to both, so the handler works
 * whichever one is shown.
 */
package com.dalridor.xmalarm.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalridor.xmalarm.R;

public class CommonTitleView extends RelativeLayout {
    private ImageView ivRight;
    private TextView tvRight;
    private TextView tvCenter;
    private View titleBackView;
    private ImageView ivBack;

    public CommonTitleView(Context context) {
        this(context, null);
    }

    public CommonTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.common_title, this);
        initView();
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvCenter = (TextView) findViewById(R.id.tv_center);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        titleBackView = findViewById(R.id.title_base_llback);
    }

    public void setTitle(String title) {
        tvCenter.setText(title);
        // Visibility is written only when it differs, so repeated calls leave an already visible
        // view untouched.
        if (tvCenter.getVisibility() != View.VISIBLE) {
            tvCenter.setVisibility(View.VISIBLE);
        }
    }

    public void setBackImg(@DrawableRes int drawableId) {
        ivBack.setImageResource(drawableId);
        if (ivBack.getVisibility() != View.VISIBLE) {
            ivBack.setVisibility(View.VISIBLE);
        }

    }

    public void setRightImg(@DrawableRes int drawableId) {
        ivRight.setImageResource(drawableId);
        if (ivRight.getVisibility() != View.VISIBLE) {
            ivRight.setVisibility(View.VISIBLE);
        }
        // GONE removes the text's space, so the image takes over the right slot.
        if (tvRight.getVisibility() != View.GONE) {
            tvRight.setVisibility(View.GONE);
        }
    }

    public void setRightText(String text) {
        tvRight.setText(text);
        if (tvRight.getVisibility() != View.VISIBLE) {
            tvRight.setVisibility(View.VISIBLE);
        }
        if (ivRight.getVisibility() != View.GONE) {
            ivRight.setVisibility(View.GONE);
        }
    }

    /**
     * The listener goes on the title_base_llback container rather than on ivBack, so a tap
     * anywhere in that area counts.
     */
    public void setOnBackClickListener(OnClickListener listener) {
        titleBackView.setOnClickListener(listener);
    }

    public void setRightClickListener(OnClickListener listener) {
        tvRight.setOnClickListener(listener);
        ivRight.setOnClickListener(listener);
    }
}
