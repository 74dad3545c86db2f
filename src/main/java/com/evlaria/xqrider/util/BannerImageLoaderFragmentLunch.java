package com.evlaria.xqrider.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evlaria.xqrider.R;
import com.youth.banner.loader.ImageLoader;

/**
 * Image loader of the lunch tab banner: loads each URL with Glide.
 */
public class BannerImageLoaderFragmentLunch extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context)
                .load(path)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.default_img_1)
                        .error(R.drawable.default_img_1))
                .into(imageView);
    }
}
