/*
 * Converts sizes to pixels: dp through the system display density, and dimension resources through
 * the context that Utility stores. It also reads the screen width in pixels.
 */
package com.dalridor.commonlibs.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * 尺寸转换工具类
 */
public class DensityUtil {

    /**
     * dp转px
     */
    public static int dip2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
        // density 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dp * density + 0.5f);
    }

    /**
     * dimen资源转px，需要先调用Utility.init
     */
    public static int dimen2Px(int dimenResId) {
        return Utility.sContext.getResources().getDimensionPixelSize(dimenResId);
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
