/*
 * Full-screen, zoomable image viewer with no title bar. go passes a URL in the intent, and
 * onCreate reads it and loads it into a SketchImageView. The same default drawable is used while
 * loading and on error, and tapping the image finishes the activity.
 */
package com.evlaria.xqrider.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evlaria.xqrider.R;

import me.panpf.sketch.SketchImageView;
import me.panpf.sketch.request.DisplayOptions;

public class PicDisplayActivity extends BaseActivity {

    /**
     * Shared by go and onCreate, so the URL extra is written and read under one key.
     */
    private static final String BUNDLE_KEY_PIC_URL = "BUNDLE_KEY_PIC_URL";

    private String mUrl;
    private SketchImageView mImg;

    public static void go(Activity activity, String url) {
        Intent intent = new Intent(activity, PicDisplayActivity.class);
        intent.putExtra(BUNDLE_KEY_PIC_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_pic_display;
    }

    @Override
    protected boolean needTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrl = getIntent().getStringExtra(BUNDLE_KEY_PIC_URL);
        mImg = findViewById(R.id.img);

        DisplayOptions options = new DisplayOptions();
        options.setLoadingImage(R.drawable.default_img_1);
        options.setErrorImage(R.drawable.default_img_1);
        mImg.setOptions(options);
        // Zoom is turned on before the image is displayed, and the click listener below lets a tap
        // close the viewer.
        mImg.setZoomEnabled(true);
        mImg.displayImage(mUrl);

        mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
