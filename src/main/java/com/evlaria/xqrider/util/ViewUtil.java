package com.evlaria.xqrider.util;

import android.view.ViewGroup;

/**
 * View helpers.
 */
public class ViewUtil {

    /**
     * Sets the enabled state of the direct children only, not of the group itself.
     */
    public static void makeAllChildViewEnable(ViewGroup viewGroup, boolean enable) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            viewGroup.getChildAt(i).setEnabled(enable);
        }
    }
}
