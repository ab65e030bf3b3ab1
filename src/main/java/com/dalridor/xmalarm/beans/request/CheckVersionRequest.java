/*
 * Request body for the version check; it carries only the platform type.
 */
package com.dalridor.xmalarm.beans.request;

/**
 * 检查新版本
 */
public class CheckVersionRequest {

    // 平台类型，1 - Android
    private int type;

    public CheckVersionRequest(int type) {
        this.type = type;
    }
}
