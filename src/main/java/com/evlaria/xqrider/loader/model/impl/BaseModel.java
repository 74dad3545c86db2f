package com.evlaria.xqrider.loader.model.impl;

import com.evlaria.xqrider.loader.listener.OnModelLoadListener;

/**
 * Source of a DataLoader's data: load reports to the listener, cancel stops a running load.
 */
public abstract class BaseModel<T> {

    public abstract void load(OnModelLoadListener<T> listener);

    public abstract void cancel();
}
