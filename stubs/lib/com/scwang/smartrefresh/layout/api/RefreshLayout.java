// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.api.RefreshLayout: the app
// only passes it around, so it declares no members.
package com.scwang.smartrefresh.layout.api;

/**
 * The refresh layout as seen by listeners and header creators.
 */
public interface RefreshLayout {
}
