/*
 * Declares what a list screen uses to refresh its adapter, move the load-more footer through idle,
 * loading, no-more and error, and receive load-more requests.
 */
package com.evlaria.xqrider.loader.helper.intf;

import com.evlaria.xqrider.loader.helper.listener.OnLoadMoreListener;
import com.evlaria.xqrider.loader.helper.listener.OnReloadListener;

public interface IListViewHelper {

    void notifyAdapter();

    void showLoadMoreIdle();

    void showLoadMoreLoading();

    void showLoadMoreNoMore();

    void showLoadMoreError();

    boolean isLoadingMore();


    void setOnLoadMoreListener(OnLoadMoreListener listener);

    void setOnReLoadMoreListener(OnReloadListener listener);
}
