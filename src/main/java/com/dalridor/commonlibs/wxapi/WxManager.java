/*
 * Shares web pages to WeChat through one lazily created IWXAPI, registered with APP_ID when it is
 * built. init must store the application context before the first getInstance, because the
 * constructor builds the API from that context. shareWeb checks that WeChat is installed, builds a
 * webpage message and reports problems with a Toast through Utility, which needs its own init.
 */
package com.dalridor.commonlibs.wxapi;

import android.content.Context;

import com.dalridor.commonlibs.R;
import com.dalridor.commonlibs.utils.Utility;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享(单例)，首次使用时向微信注册应用
 */
public final class WxManager {
    /**
     * 微信开放平台给应用的 AppID。这里没有真实的 AppID，只是占位（分享 SDK 的应用标识，不是许可证）
     */
    private static final String APP_ID = "wx0000000000000000";

    private static Context sContext;
    private static WxManager sInstance;

    private final IWXAPI api;

    private WxManager() {
        api = WXAPIFactory.createWXAPI(sContext, APP_ID, true);
        api.registerApp(APP_ID);
    }

    /**
     * 保存应用上下文，在Application.onCreate中调用
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static synchronized WxManager getInstance() {
        // Because the method is synchronized, concurrent first calls create and register only one
        // instance.
        if (sInstance == null) {
            sInstance = new WxManager();
        }
        return sInstance;
    }

    /**
     * 分享网页
     *
     * @param scene 0 微信好友(WXSceneSession)，1 朋友圈(WXSceneTimeline)
     */
    public void shareWeb(int scene, String url, String title, String description) {
        if (!api.isWXAppInstalled()) {
            Utility.showToast(sContext.getString(R.string.wx_not_installed));
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // Only 1 selects the timeline; every other value, including 0 and any unknown one, goes to
        // a chat session.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // A false return from sendReq is reported to the user as a failed share.
        if (!api.sendReq(req)) {
            Utility.showToast(sContext.getString(R.string.wx_share_failed));
        }
    }
}
