/*
 * Keeps one shared UserManager that caches the current user read through OrmDBUtils and serves
 * identity fields from that cache. Each getter goes through currentUser, which loads on first use
 * and falls back to UserInfo.defaultUser when the read throws or returns null. checkUserPermission
 * treats a user id of -1 as not logged in.
 */
package com.dalridor.xmalarm.utils;

import android.content.Context;
import android.content.Intent;

import com.dalridor.commonlibs.utils.Utility;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.UserInfo;
import com.dalridor.xmalarm.ui.LoginActivity;

import java.sql.SQLException;

/**
 * 用户信息管理处理类(单例)
 */
public final class UserManager {
    /**
     * 当前用户信息
     */
    private UserInfo userInfo;

    private UserManager() {
    }

    /**
     * The outer null test skips the lock once the instance exists; the inner test stops two
     * threads that both saw null from each creating an instance.
     */
    public static UserManager getInstance() {
        if (sInstance == null) {
            synchronized (UserManager.class) {
                if (sInstance == null) {
                    sInstance = new UserManager();
                }
            }
        }
        return sInstance;
    }

    private static UserManager sInstance;

    /**
     * 获取当前用户
     */
    public UserInfo currentUser() {
        if (userInfo == null) {
            try {
                userInfo = OrmDBUtils.currentUser();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (userInfo == null) {
                userInfo = UserInfo.defaultUser();
            }
        }
        return userInfo;
    }

    public int getUserId() {
        UserInfo user = currentUser();
        return user.getUserId();
    }

    public String getUserName() {
        UserInfo user = currentUser();
        return user.getUserName();
    }

    public String getUserPhone() {
        UserInfo user = currentUser();
        return user.getMobile();
    }

    public String getUid() {
        UserInfo user = currentUser();
        return user.getServerId();
    }

    public void saveUserInfo(UserInfo userInfo) {
        try {
            OrmDBUtils.saveUserInfo(userInfo);
            // Clearing the cache forces currentUser to reread the saved row; if the save throws,
            // this step is skipped and the old cached user stays.
            this.userInfo = null;
            currentUser();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean checkUserPermission(Context context) {
        boolean isLogin = true;
        if (getUserId() == -1) {
            // When not logged in, show a toast and open LoginActivity from the given context, and
            // return false so the caller can stop.
            Utility.showToast(context.getString(R.string.opreate_need_login));
            context.startActivity(new Intent(context, LoginActivity.class));
            isLogin = false;
        }
        return isLogin;
    }
}
