/*
 * Pages a fixed, caller-built list of ImageViews for a ViewPager. Each page object is the view
 * itself: instantiateItem adds that view to the container and returns it, and destroyItem removes
 * it again. Because of this, isViewFromObject reduces to an identity check, and the page count
 * simply follows the list size.
 */
package com.dalridor.xmalarm.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 引导页的图片页
 */
public class GuidePagerAdapter extends PagerAdapter {
    private List<ImageView> views;

    public GuidePagerAdapter(List<ImageView> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
