package com.evlaria.xqrider.util;

/**
 * Image loader of the lunch tab banner: loads each URL with Glide, as the store tab's does.
 */
public class BannerImageLoaderFragmentLunch extends BannerImageLoaderFragmentStoration {
}
