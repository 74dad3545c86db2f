/*
 * Each setter returns the builder, so calls can chain; create then gives the ILoadStateHelper with
 * the icons and texts set before it.
 */
package com.evlaria.xqrider.loader.listener;

import com.evlaria.xqrider.loader.helper.intf.ILoadStateHelper;

/**
 * Builder of a load-state helper's texts and icons.
 */
public interface ILoaderBuilder {

    ILoaderBuilder setEmptyIconResId(int emptyIconResId);

    ILoaderBuilder setEmptyMessage(String emptyMessage);

    ILoaderBuilder setErrorIconResId(int errorIconResId);

    ILoaderBuilder setLoadingMessage(String loadingMessage);

    ILoadStateHelper create();
}
