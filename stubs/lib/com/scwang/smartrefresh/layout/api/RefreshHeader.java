// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.api.RefreshHeader: the app
// only returns it from a header creator, so it declares no members.
package com.scwang.smartrefresh.layout.api;

/**
 * A refresh header.
 */
public interface RefreshHeader {
}
