/*
 * Adapts a SmartRefreshLayout to the refresh helper contract. Refresh requests from the layout are
 * forwarded to the caller's listener, and the caller ends the refresh animation through
 * refreshComplete. The layout passed in must not be null, since every method calls it directly.
 */
package com.evlaria.xqrider.loader.impl;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.evlaria.xqrider.loader.helper.intf.IRefreshViewHelper;
import com.evlaria.xqrider.loader.helper.listener.OnRefreshListener;

public class BaseRefreshHelper implements IRefreshViewHelper {

    private SmartRefreshLayout mRefreshLayout;

    public BaseRefreshHelper(SmartRefreshLayout refreshLayout) {
        mRefreshLayout = refreshLayout;
    }

    @Override
    public void refreshComplete(boolean success) {
        // finishRefresh is called the same way whether success is true or false.
        mRefreshLayout.finishRefresh();
    }

    @Override
    public void setOnRefreshListener(final OnRefreshListener listener) {
        // The library listener's RefreshLayout argument is dropped, because the caller's listener
        // takes no arguments.
        mRefreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                listener.onRefresh();
            }
        });

    }

    @Override
    public boolean isRefreshing() {
        return mRefreshLayout.isRefreshing();
    }
}
