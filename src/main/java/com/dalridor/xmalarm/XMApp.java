package com.dalridor.xmalarm;

import android.app.Application;

import com.dalridor.commonlibs.utils.Utility;

/**
 * 应用入口，保存全局的Application实例
 */
public class XMApp extends Application {

    private static XMApp sInstance;

    public static XMApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // commonlibs 的 Toast、尺寸换算需要全局Context
        Utility.init(this);
    }
}
