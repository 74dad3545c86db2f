/*
 * Binds a phone number to the current account using an SMS code. The fetch-code button calls
 * sendSMS, which on success starts a 60-second countdown that keeps the button disabled. The
 * confirm button calls bindPhone with the typed phone and code. After a successful bind, the user
 * is sent back to login if the server asks for a reload; otherwise the screen closes. The
 * countdown subscription is kept in one field, so a new countdown or onDestroy can stop the old
 * one.
 */
package com.evlaria.xqrider.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.evlaria.xqrider.Constant;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.RetrofitCallbackImp;
import com.evlaria.xqrider.api.XqApiCallback;
import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.api.resp.BindPhoneResp;
import com.evlaria.xqrider.api.resp.SendSmsResp;
import com.evlaria.xqrider.util.ToastUtil;
import com.evlaria.xqrider.util.UserInfoManager;
import com.evlaria.xqrider.util.XqHelper;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

public class BindMobileActivity extends BaseActivity {
    /**
     * Seconds the user must wait before requesting another code.
     */
    private static final int SMS_RESEND_INTEVAL_LIMIT = 60;

    private EditText mPhoneInput;
    private EditText mCodeInput;
    private TextView mFetchCodeBtn;
    private TextView mConfirmBtn;
    private Disposable mCountDownDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_bind_mobile);

        mPhoneInput = findViewById(R.id.phone_input);
        mCodeInput = findViewById(R.id.code_input);
        mFetchCodeBtn = findViewById(R.id.fetch_code_btn);
        mConfirmBtn = findViewById(R.id.confirm_btn);

        mFetchCodeBtn.setOnClickListener(view -> {
            sendSMS();
        });

        mConfirmBtn.setOnClickListener(view -> {
            bindPhone();
        });
    }

    private void startCountDownResendSms() {
        // interval(0, 1s).take(61) emits counts 0 to 60, the first one immediately. The button
        // shows 60s down to 0s over about 60 seconds, then completion re-enables it. A countdown
        // still running is stopped first.
        if (mCountDownDisposable != null) {
            mCountDownDisposable.dispose();
        }
        // interval ticks on a background scheduler, and observeOn moves each tick to the main
        // thread, where the button can be changed.
        mCountDownDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
                .take(SMS_RESEND_INTEVAL_LIMIT + 1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long count) throws Exception {
                        // For example, count 45 gives remain 15, so the button reads 15s.
                        int remain = (int)(SMS_RESEND_INTEVAL_LIMIT - count);
                        showCountDownTip(remain);
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        showResendSmsTip();
                    }
                })
                .subscribe();
    }

    private void showCountDownTip(int remain) {
        mFetchCodeBtn.setEnabled(false);
        mFetchCodeBtn.setText(remain + "s");
    }

    /**
     * Re-enables the button and restores the get-code label.
     */
    private void showResendSmsTip() {
        mFetchCodeBtn.setEnabled(true);
        mFetchCodeBtn.setText("获取验证码");
    }

    /**
     * Phone and code are sent exactly as typed, with no local check. Empty fields reach the server
     * as empty strings, and any refusal shows the server's msg.
     */
    private void bindPhone() {
        String phone = mPhoneInput.getText().toString();
        String captcha = mCodeInput.getText().toString();

        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", captcha);
        ApiHelper.getInstance().getService().bindPhone(params).enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<BindPhoneResp>>() {
            @Override
            public void onResponse(Call<ApiRespWrapper<BindPhoneResp>> call, Response<ApiRespWrapper<BindPhoneResp>> response) {
                if (response.body().code == Constant.ApiCode.SUCCESS) {
                    XqHelper.bounty();

                    BindPhoneResp result = response.body().result;
                    // When the server sets need_reload, stored user info is cleared before login
                    // is opened, so login starts without the old data. Otherwise the screen just
                    // closes.
                    if (result.need_reload) {
                        UserInfoManager.getInstance().clearUserInfo();
                        UserInfoManager.getInstance().gotoLoginActivity();
                    } else {
                        finish();
                    }
                } else {
                    ToastUtil.showRawToast(BindMobileActivity.this, response.body().msg);
                }
            }
        }));
    }

    private void sendSMS() {
        String phone = mPhoneInput.getText().toString();
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // The SMS type is sent as the literal CONFIRM, the same text as
        // Constant.SendSmsType.CONFIRM.
        params.put("type", "CONFIRM");
        ApiHelper.getInstance().getService().sendSMS(params).enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<SendSmsResp>>() {
            @Override
            public void onResponse(Call<ApiRespWrapper<SendSmsResp>> call, Response<ApiRespWrapper<SendSmsResp>> response) {
                if (response.body().code == Constant.ApiCode.SUCCESS) {
                    // The countdown starts only after the server accepts the request, so a failed
                    // send leaves the button enabled for another try.
                    startCountDownResendSms();
                } else {
                    ToastUtil.showRawToast(BindMobileActivity.this, response.body().msg);
                }
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so its callbacks don't touch the button of a destroyed
        // activity.
        if (mCountDownDisposable != null) {
            mCountDownDisposable.dispose();
        }
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_bind_mobile;
    }
}
