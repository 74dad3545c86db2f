/*
 * Handles WeChat's callback intents: onCreate and onNewIntent pass the intent to the SDK's IWXAPI,
 * which reports the result to onResp. A granted sign-in code is exchanged through two chained
 * asynchronous GETs, first access_token and then userinfo. The raw userinfo body is posted as
 * EventWXLoginInfo when it carries an openid. Every path ends in finish(), run on the UI thread
 * because OkHttp calls back on its own threads. The API base comes from the system property
 * xqrider.wx.api and defaults to WeChat's public API host.
 */
package com.evlaria.xqrider.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.evlaria.xqrider.Constant;
import com.evlaria.xqrider.bean.EventWXLoginInfo;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Receives WeChat's answers to sign-in and share requests; a granted sign-in code is exchanged for
 * the user's WeChat profile, which is posted as EventWXLoginInfo.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static, so every instance of this activity and its subclass shares one client with its
     * connection pool and dispatcher.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = WXAPIFactory.createWXAPI(this, Constant.WX.APP_ID, false);
        // The SDK reads WeChat's data from the launch intent and calls back onReq or onResp on
        // this handler.
        mApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() returning the newest intent. mApi was set in onCreate, which
        // has already run for a reused instance.
        setIntent(intent);
        mApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Any other answer, such as a cancelled or denied sign-in or a share result, closes the
        // screen and posts no event.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            getAccessToken(((SendAuth.Resp) resp).code);
        } else {
            finish();
        }
    }

    /**
     * The property is read on each call, so the tests' StandInApp can point it at their local
     * server before the first request.
     */
    private static HttpUrl.Builder wxApiUrl(String path) {
        return HttpUrl.get(System.getProperty("xqrider.wx.api", "https://api.weixin.qq.com") + path).newBuilder();
    }

    private void getAccessToken(String code) {
        HttpUrl url = wxApiUrl("/sns/oauth2/access_token")
                .addQueryParameter("appid", Constant.WX.APP_ID)
                .addQueryParameter("secret", Constant.WX.SECRET)
                .addQueryParameter("code", code)
                .addQueryParameter("grant_type", "authorization_code")
                .build();
        get(url, new JsonCallback() {
            @Override
            public void onJson(String body, JSONObject json) {
                // onJson runs on OkHttp's thread, so finish goes through runOnUiThread. A refused
                // code has no access_token.
                if (json.getString("access_token") == null) {
                    runOnUiThread(() -> finish());
                    return;
                }
                // The second request starts only after the first has answered, so the two calls
                // never overlap.
                getUserInfo(json.getString("access_token"), json.getString("openid"));
            }
        });
    }

    private void getUserInfo(String accessToken, String openid) {
        HttpUrl url = wxApiUrl("/sns/userinfo")
                .addQueryParameter("access_token", accessToken)
                .addQueryParameter("openid", openid)
                .build();
        get(url, new JsonCallback() {
            @Override
            public void onJson(String body, JSONObject json) {
                // The body is posted unparsed; subscribers read loginData themselves. The screen
                // closes whether or not an event went out.
                if (json.getString("openid") != null) {
                    EventWXLoginInfo event = new EventWXLoginInfo();
                    event.loginData = body;
                    EventBus.getDefault().post(event);
                }
                runOnUiThread(() -> finish());
            }
        });
    }

    /**
     * A failed request, or an answer that is not 2xx JSON, finishes; a JSON answer goes to next, on
     * OkHttp's thread.
     */
    private void get(HttpUrl url, final JsonCallback next) {
        // enqueue returns at once. Both callbacks run on OkHttp's dispatcher threads, never on the
        // main thread.
        sClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> finish());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // readBody closes the response on every path, so nothing below touches the
                // response again.
                String body = readBody(response);
                JSONObject json = body == null ? null : JSONObject.parseObject(body);
                if (json == null) {
                    runOnUiThread(() -> finish());
                } else {
                    // next runs on OkHttp's thread, so any UI work inside it must go through
                    // runOnUiThread, as both callbacks do.
                    next.onJson(body, json);
                }
            }
        });
    }

    /**
     * Lets both requests share get's fetch, parse and failure handling. The raw body comes along
     * with the parsed object so it can be posted as is.
     */
    private interface JsonCallback {
        void onJson(String body, JSONObject json);
    }

    /**
     * The body of a 2xx answer, or null; WeChat reports a refused exchange as a 200 with errcode
     * and no access_token or openid, which the JSON callbacks check for.
     */
    private static String readBody(Response response) {
        try {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            return null;
        } finally {
            response.close();
        }
    }
}
