/*
 * Request body for a password change, holding the server user id and the new password; each is set
 * through its setter.
 */
package com.dalridor.xmalarm.beans.request;

/**
 * 修改密码
 */
public class ModifyPwdRequest {

    // 服务器用户id
    private String uid;
    // md5 后的新密码
    private String password;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
