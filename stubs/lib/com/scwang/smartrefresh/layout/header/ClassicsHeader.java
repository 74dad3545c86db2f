// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.header.ClassicsHeader: only
// the members this app calls. The stand-in SmartRefreshLayout draws SwipeRefreshLayout's spinner and
// no text header, so the settings change nothing.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * The classic text header.
 */
public class ClassicsHeader implements RefreshHeader {

    public ClassicsHeader(Context context) {
    }

    public ClassicsHeader setEnableLastTime(boolean enable) {
        return this;
    }

    public ClassicsHeader setTextSizeTitle(int unit, float size) {
        return this;
    }
}
