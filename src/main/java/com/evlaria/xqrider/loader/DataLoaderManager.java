/*
 * Tracks, for each Activity, the DataLoaders given to addLoader, and calls onDestroy on each of
 * them when that Activity is destroyed. The release depends on the lifecycle callback that init
 * registers, so init has to run with the Application before any activity holding loaders is
 * destroyed. A single shared instance is created lazily through the Holder class and returned by
 * get().
 */
package com.evlaria.xqrider.loader;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLoaderManager {

    /**
     * Guards init so that repeated calls register only one callback and loaders are not destroyed
     * twice.
     */
    private boolean isInitialized;

    private Map<Activity, List<DataLoader>> mLoaderHashMap = new HashMap<>();

    private DataLoaderManager() {
        isInitialized = false;
    }

    private static class Holder {
        /**
         * The JVM creates this instance when Holder is first loaded, which is the first call to
         * get().
         */
        private static DataLoaderManager instance = new DataLoaderManager();
    }

    public static DataLoaderManager get() {
        return Holder.instance;
    }

    /**
     * 注册一次生命周期回调，在Activity销毁时释放其对应的加载器
     */
    public void init(Application application) {
        if (isInitialized) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Activities with no loaders pass the null or empty check and just have their
                // entry removed below.
                List<DataLoader> loaderList = mLoaderHashMap.get(activity);
                if (loaderList != null && !loaderList.isEmpty()) {
                    for (DataLoader loader : loaderList) {
                        loader.onDestroy();
                    }
                }
                // Dropping the entry releases this map's references to the destroyed Activity and
                // its loaders.
                mLoaderHashMap.remove(activity);
            }
        });
        isInitialized = true;
    }

    /**
     * The list is created on the first add for an activity; the same loader added twice is stored
     * twice and gets onDestroy twice.
     */
    void addLoader(Activity activity, DataLoader loader) {
        List<DataLoader> loaderList = mLoaderHashMap.get(activity);
        if (loaderList == null) {
            loaderList = new ArrayList<>();
            mLoaderHashMap.put(activity, loaderList);
        }
        loaderList.add(loader);
    }
}
