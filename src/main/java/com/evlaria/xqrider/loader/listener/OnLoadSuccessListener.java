package com.evlaria.xqrider.loader.listener;

/**
 * Called after a loader has shown a successful load; isRefresh is true for a pull-to-refresh.
 */
public interface OnLoadSuccessListener<T> {
    void onSuccess(boolean isRefresh, T data);
}
