package com.evlaria.xqrider.loader.model.impl;

import java.util.List;

/**
 * Paged model for a ListLoader. Its list is the one the adapter shows; load reads page and
 * pageSize for the request.
 */
public abstract class BaseListModel<T> extends BaseModel<List<T>> {

    public int firstPage = 1;

    public int pageSize = 20;

    public int page = firstPage;

    private List<T> mData;

    public BaseListModel(List<T> data) {
        mData = data;
    }

    public List<T> getData() {
        return mData;
    }

    public void clear() {
        mData.clear();
    }

    public void preRefresh() {
        page = firstPage;
    }

    public void preReLoad() {
        page = firstPage;
    }
}
