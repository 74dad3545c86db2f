/*
 * Binds a phone number through an SMS code. The count-down button requests a code for the typed
 * number and starts its timer, and OK submits the number and the code. The dialog closes on cancel
 * or on a successful bind; otherwise it stays open and shows the server's message, so the user can
 * retry. The public views are assigned in onCreate, so they are null until the dialog is first
 * shown.
 */
package com.evlaria.xqrider.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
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

public class FnIdentifyDialog extends BaseFullScreenDialog {
    public EditText mPhoneInput;
    public EditText mCodeInput;
    public CountDownButton mCountDownBtn;
    public View mCancelBtn;
    public View mOkBtn;

    public FnIdentifyDialog(Context context) {
        super(context);
    }

    @Override
    protected int contentLayout() {
        return R.layout.dialog_fn_identify;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhoneInput = findViewById(R.id.et_phone);
        mCodeInput = findViewById(R.id.et_code);
        mCountDownBtn = findViewById(R.id.btn_count_douwn);
        mCancelBtn = findViewById(R.id.btn_cancel);
        mOkBtn = findViewById(R.id.btn_ok);

        mCountDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read and trimmed at click time, and an empty field is still sent.
                String phone = mPhoneInput.getText().toString().trim();
                sendCode(phone);
                // The countdown starts as soon as the request is queued, not when the reply comes,
                // so the button stays locked for the full interval either way.
                mCountDownBtn.startCountDown();
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindElePhone();
            }
        });
    }

    /**
     * Public, so callers can request a code directly. Only the phone is sent, and the result
     * appears only as a toast.
     */
    public void sendCode(String phone) {
        Map<String, String> params = new HashMap<>(1);
        params.put("phone", phone);
        ApiHelper.getInstance().getService().sendelephonecode(params).enqueue(new XqApiCallback<ApiRespWrapper<RespEmptyResult>>(new RetrofitCallbackImp<ApiRespWrapper<RespEmptyResult>>() {
            @Override
            public void onResponse(Call<ApiRespWrapper<RespEmptyResult>> call, Response<ApiRespWrapper<RespEmptyResult>> response) {
                if (response.body().code == Constant.ApiCode.SUCCESS) {
                    ToastUtil.showRawToast("验证码已发送");
                } else {
                    ToastUtil.showRawToast(response.body().msg);
                }
            }
        }));
    }

    /**
     * Reads both fields when called, so whatever is typed at that moment is submitted.
     */
    public void bindElePhone() {
        String phone = mPhoneInput.getText().toString().trim();
        String code = mCodeInput.getText().toString().trim();
        Map<String, String> params = new HashMap<>(2);
        params.put("phone", phone);
        params.put("code", code);
        ApiHelper.getInstance().getService().bindelephone(params).enqueue(new XqApiCallback<ApiRespWrapper<RespEmptyResult>>(new RetrofitCallbackImp<ApiRespWrapper<RespEmptyResult>>() {
            @Override
            public void onResponse(Call<ApiRespWrapper<RespEmptyResult>> call, Response<ApiRespWrapper<RespEmptyResult>> response) {
                if (response.body().code == Constant.ApiCode.SUCCESS) {
                    ToastUtil.showRawToast("绑定成功");
                    // Only a SUCCESS code closes the dialog; any other code keeps the input for
                    // another try.
                    dismiss();
                } else {
                    ToastUtil.showRawToast(response.body().msg);
                }
            }
        }));
    }
}
