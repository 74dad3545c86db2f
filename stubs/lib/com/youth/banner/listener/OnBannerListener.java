// Stand-in for banner 1.4.x's com.youth.banner.listener.OnBannerListener.
package com.youth.banner.listener;

/**
 * Called with the index of the tapped banner image.
 */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
