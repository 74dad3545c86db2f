/*
 * Keeps the logged-in user as one UserInfo object, cached in memory and saved as fastjson text
 * under a single preferences key. getUserInfo loads the saved text only while nothing is cached,
 * and every write ends in updateUserInfo(UserInfo), which replaces the cache, saves synchronously
 * and posts an EventUserInfoUpdate on the default EventBus. A user counts as logged in exactly
 * when getUserInfo returns non-null.
 */
package com.evlaria.xqrider.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.evlaria.xqrider.XqApplication;
import com.evlaria.xqrider.activity.LoginActivity;
import com.evlaria.xqrider.api.resp.CheckMoneyResp;
import com.evlaria.xqrider.api.resp.UserInfoResp;
import com.evlaria.xqrider.bean.EventUserInfoUpdate;

import org.greenrobot.eventbus.EventBus;

public class UserInfoManager {

    private static final String SP_NAME_USER_INFO = "SP_NAME_USER_INFO";
    private static final String SP_KEY_USER_INFO = "SP_KEY_USER_INFO";

    private static UserInfoManager sInstance;

    /**
     * The method lock keeps two threads from creating two instances.
     */
    public static synchronized UserInfoManager getInstance() {
        if (sInstance == null) {
            sInstance = new UserInfoManager();
        }
        return sInstance;
    }

    private UserInfoManager() {
    }

    public void gotoLoginActivity() {
        Intent i = new Intent(XqApplication.getInstance(), LoginActivity.class);
        // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
        // removes the existing back stack so the login screen is left alone.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        XqApplication.getInstance().startActivity(i);
    }

    private UserInfo mUserInfo;

    public synchronized void clearUserInfo() {
        this.mUserInfo = null;
        SharedPreferences sharedPreferences = XqApplication.getInstance().getSharedPreferences(SP_NAME_USER_INFO,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor e = sharedPreferences.edit();
        // Saving an empty string makes a later load parse to null, so isLogined() stays false
        // after a restart.
        e.putString(SP_KEY_USER_INFO, "");
        e.commit();

        EventBus.getDefault().post(new EventUserInfoUpdate());
    }

    public synchronized UserInfo getUserInfo() {
        if (mUserInfo == null) {
            SharedPreferences sharedPreferences = XqApplication.getInstance().getSharedPreferences(SP_NAME_USER_INFO,
                    Context.MODE_PRIVATE);

            String jsonString = sharedPreferences.getString(SP_KEY_USER_INFO, "");
            // An empty entry parses to null, leaving the cache empty so the next call reads
            // storage again.
            mUserInfo = JSON.parseObject(jsonString, UserInfo.class);
        }

        return mUserInfo;
    }

    public synchronized void resetOnLogin(UserInfoResp userInfoResp) {
        UserInfo userInfo = new UserInfo();
        userInfo.token = userInfoResp.token;
        // A fresh login starts with encryption off, an empty password and an empty money record,
        // replacing anything saved for the previous user.
        userInfo.enableEncrypt = false;
        userInfo.encryptPassword = "";
        userInfo.userInfoResp = userInfoResp;
        userInfo.moneyResp = new CheckMoneyResp();
        getInstance().updateUserInfo(userInfo);
    }

    public synchronized boolean isLogined() {
        return getUserInfo() != null;
    }

    public synchronized void updateUserInfo(UserInfo userInfo) {
        this.mUserInfo = userInfo;
        String jsonString = JSON.toJSONString(userInfo);
        SharedPreferences sharedPreferences = XqApplication.getInstance().getSharedPreferences(SP_NAME_USER_INFO,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putString(SP_KEY_USER_INFO, jsonString);
        e.commit();

        EventBus.getDefault().post(new EventUserInfoUpdate());
    }

    /**
     * Loads the stored user first through getUserInfo(), so an update arriving before anything has
     * read it is kept. Without a user it is dropped.
     */
    public synchronized void updateUserInfo(UserInfoResp userInfoResp) {
        if (getUserInfo() == null) {
            return;
        }

        mUserInfo.userInfoResp = userInfoResp;
        updateUserInfo(mUserInfo);

    }

    /**
     * Works like updateUserInfo(UserInfoResp) but replaces the money record instead.
     */
    public synchronized void updateMoneyInfo(CheckMoneyResp checkMoneyResp) {
        if (getUserInfo() == null) {
            return;
        }

        mUserInfo.moneyResp = checkMoneyResp;
        updateUserInfo(mUserInfo);
    }


    /**
     * fastjson writes and reads back these public fields, so a field added here is saved with no
     * other change.
     */
    public static class UserInfo {
        public String token;
        public boolean enableEncrypt;
        public String encryptPassword;
        public UserInfoResp userInfoResp;
        public CheckMoneyResp moneyResp;

    }

}
