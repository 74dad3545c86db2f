package com.evlaria.xqrider.loader;

import android.app.Activity;

import com.evlaria.xqrider.loader.helper.intf.ILoadStateHelper;
import com.evlaria.xqrider.loader.helper.intf.IRefreshViewHelper;
import com.evlaria.xqrider.loader.helper.listener.OnRefreshListener;
import com.evlaria.xqrider.loader.helper.listener.OnReloadListener;
import com.evlaria.xqrider.loader.listener.OnLoadFailureListener;
import com.evlaria.xqrider.loader.listener.OnLoadSuccessListener;
import com.evlaria.xqrider.loader.listener.OnModelLoadListener;
import com.evlaria.xqrider.loader.model.impl.BaseModel;

/**
 * Runs a model and shows its result through the load-state and refresh helpers. Pull-to-refresh
 * and the reload button load again.
 */
public class DataLoader<T> {

    private BaseModel<T> mModel;

    private ILoadStateHelper mLoadStateHelper;

    private IRefreshViewHelper mRefreshViewHelper;

    private OnLoadSuccessListener<T> mOnLoadSuccessListener;

    private OnLoadFailureListener mOnLoadFailureListener;

    /**
     * True while the running load was started by pull-to-refresh.
     */
    private boolean mIsRefresh;

    private OnModelLoadListener<T> mModelLoadListener = new OnModelLoadListener<T>() {
        @Override
        public void onStart() {
            onLoadStart();
        }

        @Override
        public void onSuccess(T data) {
            onLoadSuccess(data);
        }

        @Override
        public void onError(Throwable e) {
            onLoadError(e);
        }
    };

    /**
     * The loader is released with the Activity, once DataLoaderManager has been initialized.
     */
    public DataLoader(Activity activity, BaseModel<T> model) {
        this(model);
        DataLoaderManager.get().addLoader(activity, this);
    }

    DataLoader(BaseModel<T> model) {
        mModel = model;
    }

    public void setRefreshViewHelper(IRefreshViewHelper refreshViewHelper) {
        mRefreshViewHelper = refreshViewHelper;
        mRefreshViewHelper.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                preRefresh();
                load(true);
            }
        });
    }

    public void setLoadStateHelper(ILoadStateHelper loadStateHelper) {
        mLoadStateHelper = loadStateHelper;
        mLoadStateHelper.setReloadListener(new OnReloadListener() {
            @Override
            public void onReLoad() {
                preReLoad();
                load(false);
            }
        });
    }

    public void setOnLoadSuccessListener(OnLoadSuccessListener<T> listener) {
        mOnLoadSuccessListener = listener;
    }

    public void setOnLoadFailureListener(OnLoadFailureListener listener) {
        mOnLoadFailureListener = listener;
    }

    public void load() {
        load(false);
    }

    void load(boolean isRefresh) {
        mIsRefresh = isRefresh;
        mModel.load(mModelLoadListener);
    }

    /**
     * Called before a pull-to-refresh load; a paged loader goes back to the first page here.
     */
    void preRefresh() {
    }

    /**
     * Called before a load from the reload button; a paged loader goes back to the first page
     * here.
     */
    void preReLoad() {
    }

    boolean isEmpty(T data) {
        return data == null;
    }

    void onLoadStart() {
        // A pull-to-refresh keeps the content visible under the refresh header.
        if (!mIsRefresh) {
            mLoadStateHelper.showLoading();
        }
    }

    void onLoadSuccess(T data) {
        if (isEmpty(data)) {
            mLoadStateHelper.showEmpty();
        } else {
            mLoadStateHelper.showContent();
        }
        if (mRefreshViewHelper.isRefreshing()) {
            mRefreshViewHelper.refreshComplete(true);
        }
        if (mOnLoadSuccessListener != null) {
            mOnLoadSuccessListener.onSuccess(mIsRefresh, data);
        }
    }

    void onLoadError(Throwable e) {
        showError(e);
        if (mRefreshViewHelper.isRefreshing()) {
            mRefreshViewHelper.refreshComplete(false);
        }
        if (mOnLoadFailureListener != null) {
            mOnLoadFailureListener.onFailure(mIsRefresh, e);
        }
    }

    void showError(Throwable e) {
        mLoadStateHelper.showError(false, e);
    }

    /**
     * Called by DataLoaderManager when the Activity is destroyed.
     */
    void onDestroy() {
        mModel.cancel();
        mOnLoadSuccessListener = null;
        mOnLoadFailureListener = null;
    }
}
