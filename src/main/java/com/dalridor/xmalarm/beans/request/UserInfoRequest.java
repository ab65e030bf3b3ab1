/*
 * Request body holding a mobile number and a password; a field that is never set stays null.
 */
package com.dalridor.xmalarm.beans.request;

/**
 * 登录、注册、找回密码
 */
public class UserInfoRequest {

    private String mobile;
    // md5 后的密码
    private String password;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
