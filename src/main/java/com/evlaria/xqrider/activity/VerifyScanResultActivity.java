/*
 * Lets the user review the name and ID number read from an ID card scan before submitting them. go
 * passes the name, number and scan image path as extras. onCreate fills the two inputs, loads the
 * image file with Glide, and sets each modify button to enable its input and hide itself. The
 * confirm button calls verify, which shows a loading indicator and posts the current input text to
 * eIDVerify. On the success code it opens VerifyFinishActivity and finishes; otherwise it shows
 * the server message in a toast.
 */
package com.evlaria.xqrider.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evlaria.xqrider.Constant;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.RetrofitCallbackImp;
import com.evlaria.xqrider.api.XqApiCallback;
import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.api.resp.RespEmptyResult;
import com.evlaria.xqrider.util.SystemUtil;
import com.evlaria.xqrider.util.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class VerifyScanResultActivity extends BaseActivity {
    /**
     * These extra keys are shared by go and onCreate, so both sides read and write the same names.
     */
    private static final String BUNDLE_KEY_ID_CARD_NAME = "BUNDLE_KEY_ID_CARD_NAME";
    private static final String BUNDLE_KEY_ID_CARD_NO = "BUNDLE_KEY_ID_CARD_NO";
    private static final String BUNDLE_KEY_ID_CARD_SCAN_PIC_PATH = "BUNDLE_KEY_ID_CARD_SCAN_PIC_PATH";

    public static void go(Activity activity, String name, String no, String picPath) {
        Intent intent = new Intent(activity, VerifyScanResultActivity.class);
        intent.putExtra(BUNDLE_KEY_ID_CARD_NAME, name);
        intent.putExtra(BUNDLE_KEY_ID_CARD_NO, no);
        intent.putExtra(BUNDLE_KEY_ID_CARD_SCAN_PIC_PATH, picPath);
        activity.startActivity(intent);
    }

    private String mName;
    private String mIdCardNo;
    private String mIdCardPath;

    private ImageView mIdCardImg;
    private EditText mNameInput;
    private EditText mNoInput;
    private View mModifyNameView;
    private View mModifyNoView;
    private View mConfirmBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_verify);

        mName = getIntent().getStringExtra(BUNDLE_KEY_ID_CARD_NAME);
        mIdCardNo = getIntent().getStringExtra(BUNDLE_KEY_ID_CARD_NO);
        mIdCardPath = getIntent().getStringExtra(BUNDLE_KEY_ID_CARD_SCAN_PIC_PATH);

        mIdCardImg = findViewById(R.id.idcard_img);
        mNameInput = findViewById(R.id.name_input);
        mNoInput = findViewById(R.id.no_input);
        mModifyNameView = findViewById(R.id.change_name_btn);
        mModifyNoView = findViewById(R.id.change_id_card_btn);
        mConfirmBtn = findViewById(R.id.confirm_btn);

        mNameInput.setText(mName);
        mNoInput.setText(mIdCardNo);
        Glide.with(this).load(new File(mIdCardPath)).into(mIdCardImg);

        // Each field is unlocked separately. Once its input is enabled, the modify button stays
        // hidden for the rest of this page.
        mModifyNameView.setOnClickListener((View view) -> {
            mNameInput.setEnabled(true);
            mModifyNameView.setVisibility(View.GONE);
        });
        mModifyNoView.setOnClickListener((View view) -> {
            mNoInput.setEnabled(true);
            mModifyNoView.setVisibility(View.GONE);
        });
        mConfirmBtn.setOnClickListener((View view) -> {
            verify();
        });
    }

    private void verify() {
        Map<String, String> params = new HashMap<>(2);
        // Values are read from the inputs at click time, not from mName or mIdCardNo, so any edits
        // are what get submitted.
        params.put("real_name", mNameInput.getText().toString());
        params.put("idcard", mNoInput.getText().toString());

        // showLoading is paired with hideLoading in both callbacks, so the indicator is dismissed
        // whether the request answers or fails.
        showLoading();

        ApiHelper.getInstance().getService().eIDVerify(params).enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<RespEmptyResult>>() {
            @Override
            public void onResponse(Call<ApiRespWrapper<RespEmptyResult>> call, Response<ApiRespWrapper<RespEmptyResult>> response) {
                hideLoading();
                if (response.body().code == Constant.ApiCode.SUCCESS) {
                    SystemUtil.jumpTo(VerifyScanResultActivity.this, VerifyFinishActivity.class);
                    // Finishing removes this page, so going back from VerifyFinishActivity does
                    // not return to the confirm step.
                    finish();
                } else {
                    // The server's msg is shown as given. The page stays open so the user can
                    // correct the fields and confirm again.
                    ToastUtil.showRawToast(response.body().msg);
                }
            }

            @Override
            public void onFailure(Call<ApiRespWrapper<RespEmptyResult>> call, Throwable t) {
                // A transport failure only hides the indicator. No message is shown, and the page
                // stays open for another try.
                hideLoading();
            }
        }));
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_verify_scan_result;
    }
}
