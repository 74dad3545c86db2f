// Stand-in for banner 1.4.x's com.youth.banner.loader.ImageLoader: only the method the app's loaders
// implement.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Fills a banner page's ImageView from one entry of the banner's image list.
 */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
