package com.evlaria.xqrider.loader.listener;

/**
 * Called after a loader has shown a failed load; isRefresh is true for a pull-to-refresh.
 */
public interface OnLoadFailureListener {
    void onFailure(boolean isRefresh, Throwable e);
}
