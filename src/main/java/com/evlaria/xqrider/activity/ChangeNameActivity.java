/*
 * Edits the nickname. The confirm button sends the typed text as nick through saveBaseInfo,
 * together with the avatar received at launch. On a SUCCESS code the new name is returned with
 * RESULT_OK under BUNDLE_KEY_USER_NAME and the screen finishes, so the caller can refresh. The
 * loading indicator is shown before the request and hidden in both the response and the failure
 * callbacks.
 */
package com.evlaria.xqrider.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.evlaria.xqrider.Constant;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.RetrofitCallbackImp;
import com.evlaria.xqrider.api.XqApiCallback;
import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.api.resp.RespEmptyResult;
import com.evlaria.xqrider.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class ChangeNameActivity extends BaseActivity {

    private String mName;
    private String mAvatar;

    private EditText mInputEditText;
    private Button mConfirmBtn;


    /**
     * Uses startActivityForResult, so the result reaches the caller's onActivityResult with the
     * given requestCode.
     */
    public static void go(int requestCode, Activity activity, String name, String avatar) {
        Intent intent = new Intent(activity, ChangeNameActivity.class);
        intent.putExtra("BUNDLE_KEY_USER_NAME", name);
        intent.putExtra("BUNDLE_KEY_USER_AVATAR", avatar);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("修改昵称");
        mName = getIntent().getStringExtra("BUNDLE_KEY_USER_NAME");
        // The avatar is kept only to be sent back unchanged with the new nick.
        mAvatar = getIntent().getStringExtra("BUNDLE_KEY_USER_AVATAR");
        mInputEditText = findViewById(R.id.input);
        mConfirmBtn = findViewById(R.id.confirm_btn);
        // The text is read at click time and sent as is; an empty field sends an empty nick.
        mConfirmBtn.setOnClickListener((v) -> updateName(mInputEditText.getText().toString()));
    }

    private void updateName(String newName) {
        Map<String, String> paramsMap = new HashMap<>(2);
        paramsMap.put("nick", newName);
        paramsMap.put("avatar", mAvatar);
        showLoading();
        ApiHelper.getInstance().getService().saveBaseInfo(paramsMap).enqueue(new XqApiCallback<ApiRespWrapper<RespEmptyResult>>(new RetrofitCallbackImp<ApiRespWrapper<RespEmptyResult>>() {
            @Override
            public void onResponse(Call<ApiRespWrapper<RespEmptyResult>> call, Response<ApiRespWrapper<RespEmptyResult>> response) {
                // Hidden before the code check, so the indicator clears on both branches.
                hideLoading();
                if (response.body().code == Constant.ApiCode.SUCCESS) {
                    mName = newName;
                    // The result intent carries the name under the key the caller reads.
                    Intent intent = new Intent();
                    intent.putExtra("BUNDLE_KEY_USER_NAME", newName);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    // On an error code the screen stays open with the typed text, so the user can
                    // confirm again.
                    ToastUtil.showRawToast(response.body().msg);
                }
            }

            @Override
            public void onFailure(Call<ApiRespWrapper<RespEmptyResult>> call, Throwable t) {
                // A failed call only clears the loading indicator; the screen stays open.
                hideLoading();
            }
        }));
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_change_name;
    }
}
