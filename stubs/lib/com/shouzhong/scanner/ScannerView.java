// Stand-in for com.shouzhong.scanner.ScannerView, a camera ID-card scanner: only the members this app
// calls. There is no camera here, so it never scans by itself; it keeps the callback it is given
// (mCallback), through which a test or a real device feeds results.
package com.shouzhong.scanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A scanner view that keeps the callback its scan results go to.
 */
public class ScannerView extends View {

    private Callback mCallback;

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The framing rectangle matters only to a camera scan, which this stand-in lacks. */
    public void setViewFinder(IViewFinder viewFinder) {
    }

    /** Saving the scanned picture matters only to a camera scan, which this stand-in lacks. */
    public void setSaveBmp(boolean saveBmp) {
    }

    /** Choosing the ID-card mode matters only to a camera scan, which this stand-in lacks. */
    public void setEnableIdCard(boolean enable) {
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /** Would open the camera; there is none. */
    public void onResume() {
    }

    /** Would close the camera; there is none. */
    public void onPause() {
    }
}
