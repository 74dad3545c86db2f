/*
 * Callback invoked when the list asks for its next page of items.
 */
package com.evlaria.xqrider.loader.helper.listener;

public interface OnLoadMoreListener {
    void onLoadMore();
}
