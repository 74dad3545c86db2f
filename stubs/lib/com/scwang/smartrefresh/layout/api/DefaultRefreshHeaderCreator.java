// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator:
// the one method the app implements.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

/**
 * Creates the header of a refresh layout that does not set its own.
 */
public interface DefaultRefreshHeaderCreator {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
