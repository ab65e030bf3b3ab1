/*
 * Shows a three-page image introduction with a row of indicator dots, then opens MainActivity.
 * initData() builds one full-page ImageView and one dot for each entry of image_ids. The page list
 * feeds GuidePagerAdapter, and the page-change listener keeps the selected dot and the start
 * button in step with the current page.
 */
package com.dalridor.xmalarm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalridor.commonlibs.utils.DensityUtil;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.ui.adapter.GuidePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * desc:引导页面
 */
public class GuideActivity extends Activity {
    private ViewPager viewpager;
    private Button btnStart;
    private LinearLayout viewIndicator;

    /**
     * 图片id数组
     */
    private int[] image_ids = new int[] {
            R.drawable.guide_first,
            R.drawable.guide_second,
            R.drawable.guide_third
    };
    /**
     * Filled by initData(); its size decides which page counts as the last one.
     */
    private List<ImageView> imageViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initView();
        addListener();
    }

    private void initView() {
        viewpager = (ViewPager) findViewById(R.id.vp_guide);
        btnStart = (Button) findViewById(R.id.btn_start);
        // Hidden at first because the pager opens on the first page; INVISIBLE keeps its layout
        // space, so the screen does not shift when it appears.
        btnStart.setVisibility(View.INVISIBLE);
        viewIndicator = (LinearLayout) findViewById(R.id.ll_indicator);
    }

    private void addListener() {
        // Must run before setAdapter so the adapter receives the populated page list.
        initData();
        viewpager.setAdapter(new GuidePagerAdapter(imageViews));
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            /**
             * 最后一页时显示开始按钮,其他页面则按钮隐藏
             */
            @Override
            public void onPageSelected(int position) {
                // With three images the last index is 2, so only that page shows the button.
                if(position == imageViews.size() - 1) {
                    btnStart.setVisibility(View.VISIBLE);
                }else{
                    btnStart.setVisibility(View.INVISIBLE);
                }

                //当前页面的指示点设为选中状态
                for (int i = 0; i < viewIndicator.getChildCount(); i++) {
                    ImageView indicator = (ImageView) viewIndicator.getChildAt(i);
                    if(i == position) {
                        indicator.setImageResource(R.drawable.shape_guide_selected);
                    }else {
                        indicator.setImageResource(R.drawable.shape_guide_default);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        btnStart.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                //启动主页面
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                // Finishing removes the guide from the back stack, so Back from MainActivity does
                // not return here.
                finish();//finish当前页面
            }

        });
    }

    /**
     * 添加图片和圆点
     */
    private void initData() {
        for (int i = 0; i < image_ids.length; i++) {
            //添加图片
            ImageView img = new ImageView(this);
            img.setBackgroundResource(image_ids[i]);
            imageViews.add(img);
            //添加圆点
            ImageView indicator = new ImageView(this);
            indicator.setImageResource(R.drawable.shape_guide_default);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Dots after the first get a left margin from DensityUtil.dip2px(8) to space them; the
            // first dot starts selected to match the pager's initial page.
            if(i > 0) {
                params.leftMargin = DensityUtil.dip2px(8);
            }
            if (i == 0) {
                indicator.setImageResource(R.drawable.shape_guide_selected);
            }

            viewIndicator.addView(indicator, params);
        }

    }
}
