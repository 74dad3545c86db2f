/*
 * Drives a RecyclerView's load-more footer through a BaseQuickAdapter and tracks whether a page
 * fetch is running. The constructor attaches the adapter and installs BaseLoadMoreView as the
 * footer. Each showLoadMore method makes one adapter footer call and sets the loadingMore flag
 * that isLoadingMore reports. When the adapter requests more items, the wrapper built in
 * setOnLoadMoreListener switches to loading before it calls the listener, so the caller must later
 * call the idle, no-more or error method to clear the flag.
 */
package com.evlaria.xqrider.loader.impl;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evlaria.xqrider.loader.helper.intf.IListViewHelper;
import com.evlaria.xqrider.loader.helper.listener.OnLoadMoreListener;
import com.evlaria.xqrider.loader.helper.listener.OnReloadListener;

public class BaseListViewHelper implements IListViewHelper {

    private static final String TAG = BaseListViewHelper.class.getSimpleName();

    private RecyclerView mRecyclerView;

    private BaseQuickAdapter mAdapter;

    /**
     * True only between showLoadMoreLoading and the next idle, no-more or error call.
     */
    private boolean loadingMore;

    public BaseListViewHelper(RecyclerView recyclerView, BaseQuickAdapter adapter) {
        mRecyclerView = recyclerView;
        // An adapter already attached to the view is left in place, but every later footer call
        // still goes to the adapter passed here.
        if (mRecyclerView.getAdapter() == null) {
            mRecyclerView.setAdapter(adapter);
        }
        mAdapter = adapter;
        mAdapter.setLoadMoreView(new BaseLoadMoreView());
    }

    @Override
    public void notifyAdapter() {
        Log.w(TAG, "notifyAdapter");
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadMoreIdle() {
        Log.w(TAG, "showLoadMoreIdle");
        mAdapter.loadMoreComplete();
        loadingMore = false;
    }

    @Override
    public void showLoadMoreLoading() {
        Log.w(TAG, "showLoadMoreLoading");
        mAdapter.notifyLoadMoreToLoading();
        loadingMore = true;
    }

    @Override
    public void showLoadMoreNoMore() {
        Log.w(TAG, "showLoadMoreNoMore");
        mAdapter.loadMoreEnd();
        loadingMore = false;
    }

    @Override
    public void showLoadMoreError() {
        Log.w(TAG, "showLoadMoreError");
        mAdapter.loadMoreFail();
        loadingMore = false;
    }

    @Override
    public void setOnReLoadMoreListener(OnReloadListener listener) {
    }


    @Override
    public void setOnLoadMoreListener(final OnLoadMoreListener listener) {
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                Log.w(TAG, "onLoadMoreRequested()");
                // The flag is set before the listener runs, so isLoadingMore already returns true
                // inside onLoadMore.
                showLoadMoreLoading();
                listener.onLoadMore();
            }
        }, mRecyclerView);

    }

    @Override
    public boolean isLoadingMore() {
        Log.w(TAG, "isLoadingMore");
        return loadingMore;
    }

}
