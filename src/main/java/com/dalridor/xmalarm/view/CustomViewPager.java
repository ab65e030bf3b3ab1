/*
 * ViewPager whose paging can be switched off or decided on each touch. Interception asks the first
 * registered PagerScrollListener, or uses the mScrollable flag when none is registered.
 * onTouchEvent swallows events while mScrollable is false. The view records the last
 * disallow-intercept request so that multi-finger gestures are dispatched with interception
 * briefly restored.
 */
package com.dalridor.xmalarm.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalridor.commonlibs.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class CustomViewPager extends ViewPager {
    private static final String TAG = "CustomViewPager";
    /**
     * Kept in registration order; unregistering the first listener makes the next one decide.
     */
    private final ArrayList<PagerScrollListener> mPagerScrollListeners = new ArrayList<>(10);
    private boolean mScrollable = true;
    private boolean mIsDisallowIntercept = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //设置触摸事件是否能够传递给其children
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercept = false;
        try {
            Iterator<PagerScrollListener> iterator = mPagerScrollListeners.iterator();
            // While any listener is registered, mScrollable is not consulted here: a listener that
            // returns true from scrollTo blocks interception, and false defers to ViewPager.
            if (iterator.hasNext()) {
                //只由第一个监听决定是否拦截
                PagerScrollListener pagerScrollListener = iterator.next();
                if (!pagerScrollListener.scrollTo()) {
                    isIntercept = super.onInterceptTouchEvent(ev);
                }
            } else if (mScrollable) {
                isIntercept = super.onInterceptTouchEvent(ev);
            }
        } catch (IllegalArgumentException e) {
            // If ViewPager's interception throws IllegalArgumentException, it is logged and the
            // event is not intercepted, so it reaches the children.
            LogUtils.e(TAG, "got IllegalArgumentException in CustomViewPager onInterceptTouchEvent", e);
        }
        return isIntercept;
    }


    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        // Remembers the last request so dispatchTouchEvent can tell whether to restore it after a
        // multi-finger event.
        mIsDisallowIntercept = disallow;
        super.requestDisallowInterceptTouchEvent(disallow);
    }

    /**
     * 多指触摸且父容器被禁止拦截时，分发期间临时恢复父容器的拦截
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isHandled = false;
        if (ev.getPointerCount() > 1 && mIsDisallowIntercept) {
            //多指触摸事件传递至父容器，恢复父容器事件拦截行为
            requestDisallowInterceptTouchEvent(false);
            //调用父容器（即ViewPager的)dispatchTouchEvent(MotionEvent ev)
            isHandled = super.dispatchTouchEvent(ev);
            // Restores the disallow state that was in force before, so the rest of the gesture
            // behaves as a single-finger one.
            requestDisallowInterceptTouchEvent(true);
        } else {
            isHandled = super.dispatchTouchEvent(ev);
        }
        return isHandled;
    }

    public void registerPagerScrollListener(PagerScrollListener listener) {
        mPagerScrollListeners.add(listener);
    }

    public void unregisterPagerScrollListener(PagerScrollListener listener) {
        mPagerScrollListeners.remove(listener);
    }

    public void setScrollable(boolean canScroll) {
        this.mScrollable = canScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the touch without passing it to ViewPager, so no drag or page
        // change happens.
        if (!mScrollable) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface PagerScrollListener {
        boolean scrollTo();
    }
}
