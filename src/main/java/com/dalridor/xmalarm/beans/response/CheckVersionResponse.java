/*
 * One class serves both levels of the version check reply: the outer object carries the response
 * code from BaseResponse, and body, of the same type, carries the version number, upgrade flag,
 * message and download address.
 */
package com.dalridor.xmalarm.beans.response;

import com.dalridor.xmalarm.net.BaseResponse;

/**
 * 检查新版本，版本信息在 body 中，body 与外层同一类型
 */
public class CheckVersionResponse extends BaseResponse {

    private CheckVersionResponse body;
    private int versionCode;
    // 是否强制升级
    private boolean forceUpgrade;
    private String upgradeMsg;
    // 下载地址
    private String upgradeUrl;

    public CheckVersionResponse getBody() {
        return body;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    public String getUpgradeMsg() {
        return upgradeMsg;
    }

    public String getUpgradeUrl() {
        return upgradeUrl;
    }
}
