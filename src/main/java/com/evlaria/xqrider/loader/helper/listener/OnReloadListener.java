/*
 * Callback fired to retry a failed load, as from the error view's reload button.
 */
package com.evlaria.xqrider.loader.helper.listener;

public interface OnReloadListener {
    void onReLoad();
}
