package com.evlaria.xqrider.loader.listener;

/**
 * Callbacks a model reports one load through; onStart is optional and onError accepts null.
 */
public interface OnModelLoadListener<T> {

    void onStart();

    void onSuccess(T data);

    void onError(Throwable e);
}
