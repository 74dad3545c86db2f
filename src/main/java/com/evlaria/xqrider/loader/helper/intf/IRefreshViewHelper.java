/*
 * Declares pull-to-refresh control: ending a refresh, receiving refresh requests and asking
 * whether one is running.
 */
package com.evlaria.xqrider.loader.helper.intf;

import com.evlaria.xqrider.loader.helper.listener.OnRefreshListener;

public interface IRefreshViewHelper {

    void refreshComplete(boolean success);

    void setOnRefreshListener(OnRefreshListener listener);

    boolean isRefreshing();

}
