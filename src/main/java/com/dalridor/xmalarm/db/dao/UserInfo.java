/*
 * Maps the ORMLite user table. Each account gets a row with a generated local id, its server id,
 * mobile, name and a status flag that marks the current user. defaultUser builds an unsaved user
 * with id -1 for the logged-out state.
 */
package com.dalridor.xmalarm.db.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户信息
 *
 */
@DatabaseTable(tableName = UserInfo.TABLE_NAME)
public class UserInfo {
    public static final String TABLE_NAME = "userInfo";

    /**
     * Local id, written into the "uid" column of the other tables. -1 means not logged in.
     */
    @DatabaseField(columnName = "userId", generatedId = true, unique = true)
    private int userId;

    /**
     * 1 - 当前用户 0 - 非当前用户
     */
    @DatabaseField(columnName = "status")
    private int status;

    // 服务器用户id，请求中作为 uid 上传
    @DatabaseField(columnName = "serverId")
    private String serverId;

    @DatabaseField(columnName = "mobile")
    private String mobile;

    @DatabaseField(columnName = "userName")
    private String userName;

    /**
     * 未登录时的用户：userId 为 -1，不存入数据库
     */
    public static UserInfo defaultUser() {
        // Only userId is set here; serverId, mobile and userName stay null and status stays 0.
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(-1);
        return userInfo;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Use 1 to mark this row as the current user and 0 for any other.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getServerId() {
        return serverId;
    }

    /**
     * UserInfoEntity.toDao writes an empty string here when the server gives no uid, so users
     * built there never have a null serverId.
     */
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
