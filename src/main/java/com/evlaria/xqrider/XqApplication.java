/*
 * Runs once per process before any activity. It publishes itself as a static singleton, then sets
 * up the data loader, the video player, the default pull-to-refresh header and Bugly crash
 * reporting. Finally it starts an asynchronous request for system settings. getInstance returns
 * null until onCreate has run.
 */
package com.evlaria.xqrider;

import android.app.Application;
import android.content.Context;
import android.util.TypedValue;

import xyz.doikki.videoplayer.ijk.IjkPlayerFactory;
import xyz.doikki.videoplayer.player.VideoViewConfig;
import xyz.doikki.videoplayer.player.VideoViewManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.bugly.Bugly;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.RetrofitCallbackImp;
import com.evlaria.xqrider.api.XqApiCallback;
import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.api.resp.SystemResp;
import com.evlaria.xqrider.loader.DataLoaderManager;
import com.evlaria.xqrider.util.SharedPreferenceHelper;

import retrofit2.Call;
import retrofit2.Response;

public class XqApplication extends Application {
    private static XqApplication sInstance;

    public static XqApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other setup, so code called below can already reach the application
        // through getInstance.
        sInstance = this;
        DataLoaderManager.get().init(this);

        // Global player config: Ijk player, logging off, and playback allowed on mobile networks.
        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                .setLogEnabled(false)
                .setPlayerFactory(IjkPlayerFactory.create()).
                        setPlayOnMobileNetwork(true)
                .build());

        // Every SmartRefreshLayout without its own header gets this one: a classic header with the
        // last-refresh time hidden and a 13sp title.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                ClassicsHeader header = new ClassicsHeader(context);
                header.setEnableLastTime(false);
                header.setTextSizeTitle(TypedValue.COMPLEX_UNIT_SP, 13);
                return header;
            }
        });

        // The last argument is Bugly's debug flag, set off here.
        Bugly.init(getApplicationContext(), Constant.BUGLY_APP_ID, false);
        
        fetchSystemConfig();
    }

    /**
     * Runs in the background and does not block startup. On a SUCCESS code the service phone is
     * stored under SP_KEY_SERVICE_PHONE. Any other code leaves the stored value unchanged.
     */
    private void fetchSystemConfig() {
        ApiHelper.getInstance().getService().apiSystem().enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<SystemResp>>() {
            @Override
            public void onResponse(Call<ApiRespWrapper<SystemResp>> call, Response<ApiRespWrapper<SystemResp>> response) {
                if (response.body().code == Constant.ApiCode.SUCCESS) {
                    SharedPreferenceHelper.putString("SP_KEY_SERVICE_PHONE", response.body().result.service_phone);
                }
            }
        }));
    }
}
