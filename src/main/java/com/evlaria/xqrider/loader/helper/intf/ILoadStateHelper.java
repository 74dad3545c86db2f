/*
 * Declares how a page switches between content, loading, empty and error views, receives reload
 * clicks, and exposes its optional pull-to-refresh container.
 */
package com.evlaria.xqrider.loader.helper.intf;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.evlaria.xqrider.loader.helper.listener.OnReloadListener;

public interface ILoadStateHelper {

    void showContent();

    void showLoading();

    void showEmpty();

    void showError(boolean needRefresh, Throwable throwable);

    void setReloadListener(OnReloadListener listener);

    SmartRefreshLayout getRefreshLayout();

}
