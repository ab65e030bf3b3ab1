/*
 * Server reply for login, register and password reset, whose nested Body holds the user's server
 * id, mobile and name. toDao copies these into a new UserInfo for local storage.
 */
package com.dalridor.xmalarm.beans.response;

import com.dalridor.xmalarm.db.dao.UserInfo;
import com.dalridor.xmalarm.net.BaseResponse;

/**
 * 登录、注册、找回密码的返回
 */
public class UserInfoEntity extends BaseResponse {

    private Body body;

    public Body getBody() {
        return body;
    }

    /**
     * 转成本地用户，userId 留 0 由数据库生成。serverId 不能为空（本地按它匹配用户），
     * 服务器未给 uid 时用空串，与未登录时上传的 uid 一致
     */
    public UserInfo toDao() {
        // Reads body directly, so calling this on a reply without a body throws
        // NullPointerException.
        UserInfo userInfo = new UserInfo();
        userInfo.setServerId(body.uid != null ? body.uid : "");
        userInfo.setMobile(body.mobile);
        userInfo.setUserName(body.userName);
        return userInfo;
    }

    public static class Body {
        // 服务器用户id
        private String uid;
        private String mobile;
        private String userName;
    }
}
