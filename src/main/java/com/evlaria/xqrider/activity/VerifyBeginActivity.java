/*
 * Entry page of identity verification. Its start button opens IdCardScannerActivity and finishes
 * this page, so going back from the scanner does not return here.
 */
package com.evlaria.xqrider.activity;

import android.os.Bundle;
import android.view.View;

import com.evlaria.xqrider.R;
import com.evlaria.xqrider.util.SystemUtil;

public class VerifyBeginActivity extends BaseActivity {
    private View mStartScanBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_verify);

        mStartScanBtn = findViewById(R.id.start_btn);

        mStartScanBtn.setOnClickListener((View view) -> {
            SystemUtil.jumpTo(this, IdCardScannerActivity.class);

            finish();
        });
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_verify_begin;
    }
}
