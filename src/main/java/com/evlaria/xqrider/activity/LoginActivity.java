/*
 * Runs the login screen, which offers two routes: requesting an SMS code for a typed phone number,
 * or a third-party login started by SystemUtil.wxLogin. The third-party result arrives later as an
 * EventWXLoginInfo on the event bus, which this activity listens to from onCreate until onDestroy.
 * thirdLogin then exchanges that code with the server, stores the returned user and opens the home
 * screen. The SMS route instead opens the code-entry screen with the phone number. The screen also
 * shows a partly tappable agreement text and a service phone shortcut.
 */
package com.evlaria.xqrider.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.evlaria.xqrider.Constant;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.RetrofitCallbackImp;
import com.evlaria.xqrider.api.XqApiCallback;
import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.api.resp.SendSmsResp;
import com.evlaria.xqrider.api.resp.UserInfoResp;
import com.evlaria.xqrider.bean.EventWXLoginInfo;
import com.evlaria.xqrider.util.SharedPreferenceHelper;
import com.evlaria.xqrider.util.SystemUtil;
import com.evlaria.xqrider.util.ToastUtil;
import com.evlaria.xqrider.util.UserInfoManager;
import com.evlaria.xqrider.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {

    @Override
    protected int contentLayout() {
        return R.layout.activity_login;
    }

    private EditText mPhoneInput;
    private TextView mFetchCodeBtn;

    private View mWXLoginView;
    private ImageView mCloseBtn;
    private TextView mServerPhoneView;
    private TextView mAgreementView;

    @Override
    protected boolean needTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhoneInput = findViewById(R.id.input);
        mFetchCodeBtn = findViewById(R.id.fetch_code_btn);
        mWXLoginView = findViewById(R.id.wx);
        mCloseBtn = findViewById(R.id.close_btn);
        mServerPhoneView = findViewById(R.id.server_phone);
        mAgreementView = findViewById(R.id.agreement);
        String agreement = getString(R.string.agreement);
        String underlineWord = getString(R.string.agreement_click_part);
        SpannableString spannableString = new SpannableString(agreement);
        // Makes only the agreement_click_part substring tappable; a tap opens the agreement page
        // in the in-app web view, and the text is drawn in the color_f38032 resource without an
        // underline.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                WebViewActivity.go(LoginActivity.this, "https://app.example/home/index-dakAgreement");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(LoginActivity.this.getResources().getColor(R.color.color_f38032));
                ds.setUnderlineText(false);
            }
        };
        // The span covers the first occurrence of the clickable part, from its start index to
        // start plus its length; SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at the start join the
        // span but not text added at the end.
        int start = agreement.indexOf(underlineWord);
        spannableString.setSpan(clickableSpan, start, start + underlineWord.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mAgreementView.setText(spannableString);
        // LinkMovementMethod is what routes taps to the ClickableSpan, and the highlight colour
        // replaces the default tint shown while the link is pressed.
        mAgreementView.setHighlightColor(ResourcesCompat.getColor(getResources(), R.color.color_00000000, null));
        mAgreementView.setMovementMethod(LinkMovementMethod.getInstance());
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing skips login and goes to the home screen, finishing this activity so Back
                // does not return here.
                SystemUtil.jumpTo(LoginActivity.this, HomeActivity.class);
                finish();
            }
        });
        mServerPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtil.callPhone(LoginActivity.this, SharedPreferenceHelper.getString("SP_KEY_SERVICE_PHONE"));
            }
        });
        mPhoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled once the input has at least 11 characters: 10 characters
                // leave it disabled, and 11 or more enable it. No other format check happens here.
                mFetchCodeBtn.setEnabled(s.toString().length() >= 11);
            }
        });
        mFetchCodeBtn.setOnClickListener(view -> sendSMS());
        mWXLoginView.setOnClickListener(view -> SystemUtil.wxLogin());
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because thirdLogin shows a dialog and starts activities; loginData
     * is the code passed on to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventWXLoginInfo message) {
        thirdLogin(message.loginData);
    }

    private void thirdLogin(String code) {
        // The dialog is dismissed in both callbacks, so it closes whether the request succeeds, is
        // rejected or fails on the network.
        LoadingDialog loadingDialog = new LoadingDialog(this);
        Map<String, String> query = new HashMap<>();
        query.put("src", "app_dak");
        query.put("memo", SystemUtil.getMemoString(code));
        loadingDialog.show();
        ApiHelper.getInstance().getService().thirdLogin(query).
                enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<UserInfoResp>>() {
                    @Override
                    public void onResponse(Call<ApiRespWrapper<UserInfoResp>> call, Response<ApiRespWrapper<UserInfoResp>> response) {
                        loadingDialog.dismiss();
                        if (response.body().code == Constant.ApiCode.SUCCESS) {
                            // Stores the returned user through UserInfoManager before opening
                            // home; a non-success code instead shows the server's message.
                            UserInfoManager.getInstance().resetOnLogin(response.body().result);
                            SystemUtil.jumpTo(LoginActivity.this, HomeActivity.class);
                            finish();
                        } else {
                            ToastUtil.showRawToast(LoginActivity.this, response.body().msg);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiRespWrapper<UserInfoResp>> call, Throwable t) {
                        loadingDialog.dismiss();
                    }
                }));
    }

    private void sendSMS() {
        String phone = mPhoneInput.getText().toString();
        Map<String, String> query = new HashMap<>();
        query.put("phone", phone);
        // Requests a code of type CONFIRM for the typed number. On success the code-entry screen
        // gets the same phone string and this screen finishes; otherwise the server message is
        // shown in a toast.
        query.put("type", "CONFIRM");
        ApiHelper.getInstance().getService().sendSMS(query).enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<SendSmsResp>>() {
            @Override
            public void onResponse(Call<ApiRespWrapper<SendSmsResp>> call, Response<ApiRespWrapper<SendSmsResp>> response) {
                if (response.body().code == Constant.ApiCode.SUCCESS) {
                    InputVerificationCodeActivity.go(LoginActivity.this, phone);
                    finish();
                } else {
                    ToastUtil.showRawToast(LoginActivity.this, response.body().msg);
                }

            }
        }));
    }
}
