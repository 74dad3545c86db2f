/*
 * Whole-page display states: content, loading, empty or error.
 */
package com.evlaria.xqrider.loader.helper.state;

public enum LoadState {
    CONTENT,
    LOADING,
    EMPTY,
    ERROR;
}
