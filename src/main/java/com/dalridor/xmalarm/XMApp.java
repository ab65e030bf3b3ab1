/*
 * Application entry point that stores itself as a static singleton. In onCreate it initialises the
 * shared helpers and starts the heartbeat service.
 */
package com.dalridor.xmalarm;

import android.app.Application;

import com.dalridor.commonlibs.utils.Utility;
import com.dalridor.commonlibs.wxapi.WxManager;
import com.dalridor.daemon.DaemonEnv;
import com.dalridor.xmalarm.service.HeartbeatService;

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
        // Must run before any WxManager.getInstance, whose constructor reads the stored context.
        WxManager.init(this);
        // 心跳服务注册闹钟广播，应用运行时就要启动（MainActivity只在首次或未加白名单时启动）
        DaemonEnv.initialize(this, HeartbeatService.class, null);
        DaemonEnv.startServiceMayBind(HeartbeatService.class);
    }
}
