/*
 * Sits between Retrofit and a caller's callback and reads each response body as an ApiRespWrapper.
 * A code equal to Constant.ApiCode.UNLOGIN clears the stored user and opens login, and the caller
 * gets neither callback. Any other code is forwarded unchanged. Exceptions on the response path go
 * to onFailure, which forwards them and swallows whatever the caller's handler throws.
 */
package com.evlaria.xqrider.api;

import com.evlaria.xqrider.Constant;
import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.util.UserInfoManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class XqApiCallback<T> implements Callback<T> {

    private Callback<T> mInnerCallback;

    public XqApiCallback(Callback<T> callback) {
        this.mInnerCallback = callback;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        try {
            if (mInnerCallback != null) {
                // A body that is not an ApiRespWrapper throws ClassCastException here and ends up
                // in onFailure.
                ApiRespWrapper wrapper = (ApiRespWrapper) response.body();
                if (wrapper.code == Constant.ApiCode.UNLOGIN) {
                    //need login
                    UserInfoManager.getInstance().clearUserInfo();
                    UserInfoManager.getInstance().gotoLoginActivity();
                } else {
                    mInnerCallback.onResponse(call,response);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
            // An error status (no body) or a callback that throws reaches the caller as a failure.
            onFailure(call, e);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        try {
            if (mInnerCallback != null) {
                mInnerCallback.onFailure(call,t);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
