package com.evlaria.xqrider.loader.impl;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.evlaria.xqrider.R;

/**
 * Load-more footer of the list: a loading view, a tap-to-retry fail view and a no-more end view.
 */
public class BaseLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_end;
    }
}
