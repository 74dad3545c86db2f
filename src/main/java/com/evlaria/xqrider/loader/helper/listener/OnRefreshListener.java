/*
 * Callback invoked when the user pulls the page to refresh it.
 */
package com.evlaria.xqrider.loader.helper.listener;

public interface OnRefreshListener {
    void onRefresh();
}
