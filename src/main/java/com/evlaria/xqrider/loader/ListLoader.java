package com.evlaria.xqrider.loader;

import android.app.Activity;

import com.evlaria.xqrider.loader.helper.intf.IListViewHelper;
import com.evlaria.xqrider.loader.helper.listener.OnLoadMoreListener;
import com.evlaria.xqrider.loader.model.impl.BaseListModel;

import java.util.List;

/**
 * Paging DataLoader: each page is added to the model's list, which the adapter shares, and the
 * list's load-more footer asks for the next page.
 */
public class ListLoader<T> extends DataLoader<List<T>> {

    private BaseListModel<T> mModel;

    private IListViewHelper mListViewHelper;

    public ListLoader(Activity activity, BaseListModel<T> model) {
        super(activity, model);
        mModel = model;
    }

    /**
     * Not registered with DataLoaderManager, so nothing calls onDestroy on it.
     */
    public ListLoader(BaseListModel<T> model) {
        super(model);
        mModel = model;
    }

    public void setListViewHelper(IListViewHelper listViewHelper) {
        mListViewHelper = listViewHelper;
        mListViewHelper.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mModel.page++;
                load(false);
            }
        });
    }

    @Override
    void preRefresh() {
        mModel.preRefresh();
    }

    @Override
    void preReLoad() {
        mModel.preReLoad();
    }

    private boolean isFirstPage() {
        return mModel.page == mModel.firstPage;
    }

    /**
     * The whole list counts, so an empty later page leaves the earlier pages shown.
     */
    @Override
    boolean isEmpty(List<T> data) {
        return mModel.getData().isEmpty();
    }

    /**
     * A later page shows only the footer's loading view, which the list helper has already set.
     */
    @Override
    void onLoadStart() {
        if (isFirstPage()) {
            super.onLoadStart();
        }
    }

    @Override
    void onLoadSuccess(List<T> data) {
        // The first page replaces the old rows, which stay visible during a pull-to-refresh.
        if (isFirstPage()) {
            mModel.clear();
        }
        if (data != null) {
            mModel.getData().addAll(data);
        }
        mListViewHelper.notifyAdapter();
        if (data == null || data.size() < mModel.pageSize) {
            mListViewHelper.showLoadMoreNoMore();
        } else {
            mListViewHelper.showLoadMoreIdle();
        }
        super.onLoadSuccess(data);
    }

    /**
     * A failed later page keeps the rows, shows the footer's retry view and steps back so the
     * retry asks for the same page.
     */
    @Override
    void showError(Throwable e) {
        if (isFirstPage()) {
            super.showError(e);
        } else {
            mModel.page--;
            mListViewHelper.showLoadMoreError();
        }
    }
}
