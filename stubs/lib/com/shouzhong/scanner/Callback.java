// Stand-in for com.shouzhong.scanner.Callback.
package com.shouzhong.scanner;

/**
 * Receives a scan result.
 */
public interface Callback {
    void result(Result result);
}
