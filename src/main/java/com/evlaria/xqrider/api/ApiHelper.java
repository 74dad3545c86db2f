/*
 * Builds one shared Retrofit implementation of XqApiService on an OkHttp client whose interceptor
 * adds a token header to each outgoing request. getInstance creates the helper on first use. The
 * constructor wires the client, then the converters, then the service, and getService hands that
 * same service to every caller.
 */
package com.evlaria.xqrider.api;

import com.evlaria.xqrider.util.UserInfoManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiHelper {

    /**
     * Resolved once, when the class loads, so an xqrider.api.url system property set before then
     * overrides the default host.
     */
    private static final String BASE_URL = System.getProperty("xqrider.api.url", "http://api.rider-app.example");

    private static final String TEST_BASE_URL = "http://203.0.113.10:8083";
    private static final String RELEASE_BASE_URL = "http://api.rider-app.example";
    private XqApiService mService;
    private Retrofit mRetrofit;

    private static ApiHelper sInstance;

    public static ApiHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ApiHelper();
        }
        return sInstance;
    }

    private ApiHelper() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Looked up on each request, so a login or logout applies to the next
                        // call; with no user info the header is still sent, with an empty value.
                        String token = "";
                        UserInfoManager.UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
                        if (userInfo != null) {
                            token = userInfo.token;
                        }
                        Request req = chain.request()
                                .newBuilder()
                                .addHeader("token", token)
                                .build();

                        return chain.proceed(req);
                    }
                })
                .build();
        // Retrofit tries converters in the order they were added, so Scalars handles String and
        // primitive bodies and Gson handles the rest, including ApiRespWrapper.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        mService = mRetrofit.create(XqApiService.class);
    }

    public XqApiService getService() {
        return mService;
    }
}
