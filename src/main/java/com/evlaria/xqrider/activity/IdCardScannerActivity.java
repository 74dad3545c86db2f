/*
 * Runs a camera scanner in ID-card mode inside the bounds of the scan-area image. On a result it
 * hands the recognised name, card number and image path to VerifyScanResultActivity and closes
 * itself. The scanner view follows the activity lifecycle through the forwarded onResume and
 * onPause calls.
 */
package com.evlaria.xqrider.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.gyf.immersionbar.ImmersionBar;
import com.shouzhong.scanner.Callback;
import com.shouzhong.scanner.IViewFinder;
import com.shouzhong.scanner.Result;
import com.shouzhong.scanner.ScannerView;
import com.evlaria.xqrider.R;

public class IdCardScannerActivity extends BaseActivity {

    private View mBackBtn;
    private ImageView mScanAreaView;
    private ScannerView mScannerView;

    @Override
    protected boolean needTitleBar() {
        return false;
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_test_id_card_scanner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar
                .with(this)
                .reset()
                .init();
        mBackBtn = findViewById(R.id.scan_back_btn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mScanAreaView = findViewById(R.id.sc_area);

        mScannerView = findViewById(R.id.sv);
        // The frame is rebuilt from the scan-area view's current bounds on every call, so it
        // follows the layout instead of a fixed size.
        mScannerView.setViewFinder(new IViewFinder() {

            @Override
            public Rect getFramingRect() {
                return new Rect(mScanAreaView.getLeft(), mScanAreaView.getTop(), mScanAreaView.getRight(), mScanAreaView.getBottom());
            }

        });
        // Bitmap saving is switched on together with ID-card recognition; the result's path field
        // is passed on below.
        mScannerView.setSaveBmp(true);
        mScannerView.setEnableIdCard(true);
        mScannerView.setCallback(new Callback() {

            @Override
            public void result(Result result) {
                String name = result.name;
                String cardNo = result.cardNum;
                String picPath = result.path;
                VerifyScanResultActivity.go(IdCardScannerActivity.this, name, cardNo, picPath);
                // finish() takes the scanner off the back stack, so going back from the
                // verification screen skips it.
                finish();
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded so the scanner view starts when the activity resumes and stops when it pauses.
        mScannerView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.onPause();
    }
}
