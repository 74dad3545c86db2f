package com.evlaria.xqrider.activity;

import android.os.Bundle;
import android.view.View;

import com.evlaria.xqrider.R;

/**
 * Tells the user that the real-name verification is done; the button closes it.
 */
public class VerifyFinishActivity extends BaseActivity {
    private View mFinishBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_verify);

        mFinishBtn = findViewById(R.id.finish_btn);
        mFinishBtn.setOnClickListener((View view) -> finish());
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_verify_finish;
    }
}
