package com.evlaria.xqrider;

import java.io.IOException;

import standin.ApiStandIn;

/**
 * The real XqApplication, pointed at the API stand-in (stubs/server) on this machine before its
 * onCreate first reaches the API. One stand-in serves every test in a JVM.
 */
public class StandInApp extends XqApplication {
    public static ApiStandIn api;

    @Override
    public void onCreate() {
        if (api == null) {
            try {
                api = ApiStandIn.start(0);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            System.setProperty("xqrider.api.url", api.url());
            System.setProperty("xqrider.oss.endpoint", api.url());
            System.setProperty("xqrider.wx.api", api.url());
        }
        // Retrofit delivers answers on the main thread only where it sees Android's VM; OkHttp keeps
        // its plain JVM platform.
        if (!"Dalvik".equals(System.getProperty("java.vm.name"))) {
            okhttp3.internal.platform.Platform.get();
            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            try {
                Class.forName("retrofit2.Platform", true, getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            } finally {
                System.setProperty("java.vm.name", vm);
            }
        }
        super.onCreate();
        // Bugly's handler ends the JVM on any uncaught exception in a background thread.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }
}
