/*
 * Footer states a paged list moves through while fetching further pages.
 */
package com.evlaria.xqrider.loader.helper.state;

public enum LoadMoreState {
    LOADING,
    IDLE,
    NO_MORE,
    ERROR;
}
