// Stand-in for com.shouzhong.scanner.IViewFinder: only the method the app implements.
package com.shouzhong.scanner;

import android.graphics.Rect;

/**
 * Gives the area of the view that is scanned.
 */
public interface IViewFinder {
    Rect getFramingRect();
}
