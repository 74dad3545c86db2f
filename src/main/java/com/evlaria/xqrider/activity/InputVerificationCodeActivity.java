/*
 * Collects an SMS login code typed one character per box across four input boxes, for the phone
 * number passed in through go, and submits it once every box is filled. onCreate puts the boxes
 * into the ordered list mInputs. That order drives focus: it moves forward as the user types and
 * back on delete. Each box's bottom line in mLineHints, at the same index, changes colour with the
 * box's content. A countdown started in onCreate shows the remaining seconds, then swaps the hint
 * for a clickable span that calls sendSMS, which restarts the countdown on success. logine joins
 * the boxes' text and moves to the home screen or to account binding, or shows the error tip.
 */
package com.evlaria.xqrider.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.evlaria.xqrider.Constant;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.RetrofitCallbackImp;
import com.evlaria.xqrider.api.XqApiCallback;
import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.api.resp.SendSmsResp;
import com.evlaria.xqrider.api.resp.UserInfoResp;
import com.evlaria.xqrider.util.SharedPreferenceHelper;
import com.evlaria.xqrider.util.SystemUtil;
import com.evlaria.xqrider.util.ToastUtil;
import com.evlaria.xqrider.util.UserInfoManager;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

public class InputVerificationCodeActivity extends BaseActivity {

    /**
     * Intent extra key that go writes and onCreate reads back into mPhone.
     */
    private static final String BUNDLE_KEY_PHONE = "BUNDLE_KEY_PHONE";


    /**
     * The countdown runs with take(61), so the values 60 down to 0 are each shown once before the
     * resend link appears.
     */
    private static final int SMS_RESEND_INTEVAL_LIMIT = 60;// 短信重发倒计时间隔 单位秒

    /**
     * Parallel lists: index i in mInputs and mLineHints belongs to the same box, and that index
     * order is the order of the code's characters.
     */
    private List<EditText> mInputs;
    private List<View> mLineHints;
    private TextView mPhoneHint;
    private TextView mCodeErrorTip;
    private ImageView mCloseBtn;// 关闭按钮
    private TextView mRefetchCodeView;// 重发短信提示
    private TextView mServerPhoneView;// 联系客服

    /**
     * Kept so onDestroy can stop a running countdown; sendSMS replaces it only after the previous
     * countdown has completed.
     */
    private Disposable mCountDownDisposable;

    private String mPhone;

    /**
     * Entry point for this screen: the phone goes in as an extra because onCreate reads it from
     * the intent rather than from any shared state.
     */
    public static void go(Activity from, String phone) {
        Intent intent = new Intent(from, InputVerificationCodeActivity.class);
        intent.putExtra(BUNDLE_KEY_PHONE, phone);
        from.startActivity(intent);
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_input_verification_code;
    }

    @Override
    protected boolean needTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Null when the activity is started without the extra; the value then flows unchanged into
        // the hint text and both request maps.
        mPhone = getIntent().getStringExtra(BUNDLE_KEY_PHONE);

        mInputs = new ArrayList<>();
        mLineHints = new ArrayList<>();

        mPhoneHint = findViewById(R.id.mobile);
        mCodeErrorTip = findViewById(R.id.code_error_tip);
        mCloseBtn = findViewById(R.id.close_btn);
        mServerPhoneView = findViewById(R.id.server_phone);

        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mServerPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtil.callPhone(InputVerificationCodeActivity.this, SharedPreferenceHelper.getString("SP_KEY_SERVICE_PHONE"));

            }
        });

        // The phone is formatted into the string resource so the user sees which number the code
        // was sent to.
        mPhoneHint.setText(getString(R.string.send_sms_phone_tip, mPhone));

        // Each wrapper is a box layout whose children share the ids input and bottom_line, so the
        // lookups are scoped to the wrapper; adding boxes 1 to 4 in order sets indexes 0 to 3.
        View input_wrapper = findViewById(R.id.vf_code_input_1);
        EditText input = input_wrapper.findViewById(R.id.input);
        View lineHint = input_wrapper.findViewById(R.id.bottom_line);
        mInputs.add(input);
        mLineHints.add(lineHint);

        input_wrapper = findViewById(R.id.vf_code_input_2);
        input = input_wrapper.findViewById(R.id.input);
        lineHint = input_wrapper.findViewById(R.id.bottom_line);
        mInputs.add(input);
        mLineHints.add(lineHint);

        input_wrapper = findViewById(R.id.vf_code_input_3);
        input = input_wrapper.findViewById(R.id.input);
        lineHint = input_wrapper.findViewById(R.id.bottom_line);
        mInputs.add(input);
        mLineHints.add(lineHint);

        input_wrapper = findViewById(R.id.vf_code_input_4);
        input = input_wrapper.findViewById(R.id.input);
        lineHint = input_wrapper.findViewById(R.id.bottom_line);
        mInputs.add(input);
        mLineHints.add(lineHint);

        for (int i = 0; i < mInputs.size(); i++) {
            final EditText boxInput = mInputs.get(i);
            final View boxLineHint = mLineHints.get(i);
            // On delete in a box that is already empty, focus jumps to the previous box. Returning
            // false lets the EditText still handle the key itself.
            boxInput.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (TextUtils.isEmpty(boxInput.getText().toString())) {
                            // Only ACTION_DOWN is acted on, so one delete press moves focus once
                            // rather than again on key up.
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                // The box's position comes from mInputs; for the first box this
                                // gives -1, so focus stays put.
                                int preIndex = mInputs.indexOf(boxInput) - 1;
                                if (preIndex >= 0) {
                                    mInputs.get(preIndex).requestFocus();
                                }

                            }
                        }
                    }
                    return false;
                }
            });
            boxInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The line colour tracks whether the box holds text: color_efefef when empty,
                    // color_f38032 otherwise.
                    if (TextUtils.isEmpty(s)) {
                        boxLineHint.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_efefef, null));
                    } else {
                        boxLineHint.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_f38032, null));
                        if (s.toString().length() > 0) {
                            // Example: a character typed in box index 1 gives 2 <= 3, so focus
                            // moves to box 2; in box 3, 4 > 3, so the full-check below runs
                            // instead.
                            int index = mInputs.indexOf(boxInput);
                            if (index + 1 <= mInputs.size() - 1) {
                                mInputs.get(index + 1).requestFocus();
                            } else {
                                // Earlier boxes may have been cleared with delete, so every box is
                                // checked before logine submits the code.
                                boolean allFilled = true;
                                for (EditText item : mInputs) {
                                    if (TextUtils.isEmpty(item.getText())) {
                                        allFilled = false;
                                        break;
                                    }
                                }
                                if (allFilled) {
                                    logine();
                                }
                            }

                        }
                    }
                }
            });
        }

        mRefetchCodeView = findViewById(R.id.refetch_hint);

        // Sets the colour drawn behind the span while it is pressed.
        mRefetchCodeView.setHighlightColor(ResourcesCompat.getColor(getResources(),R.color.color_00000000,null));

        // Without LinkMovementMethod the ClickableSpan set in showResendSmsTip would never receive
        // taps.
        mRefetchCodeView.setMovementMethod(LinkMovementMethod.getInstance());

        // The countdown starts at once, so the resend link stays unavailable for the first 60
        // seconds.
        startCountDownResendSms();

    }

    private void startCountDownResendSms() {
        // interval emits 0 immediately and then one value per second. take(61) stops after 60, and
        // observeOn moves the text updates to the main thread; completion replaces the countdown
        // with the resend link.
        mCountDownDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
                .take(SMS_RESEND_INTEVAL_LIMIT + 1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Converts the tick count to seconds left: tick 0 shows 60, tick 60 shows
                        // 0.
                        int remain = (int) (SMS_RESEND_INTEVAL_LIMIT - aLong);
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
        mRefetchCodeView.setText(String.format(getString(R.string.send_sms_count_down_tip), remain));
    }

    private void showResendSmsTip() {
        String tip = getString(R.string.refetch_vf_code_hint);
        String actionStr = getString(R.string.refetch_vf_code_action_txt);
        SpannableString spannableStr = new SpannableString(tip);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                sendSMS();
            }
        };

        // Locates the action text inside the full hint so only that substring becomes clickable.
        int startIndex = tip.indexOf(actionStr);
        spannableStr.setSpan(clickableSpan,startIndex,startIndex + actionStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        mRefetchCodeView.setText(spannableStr);

    }

    /**
     * Requests a new code of type CONFIRM for mPhone. On success the countdown restarts and covers
     * the link again; otherwise the server message is toasted.
     */
    private void sendSMS() {
        Map<String,String> params = new HashMap<>();
        params.put("phone", mPhone);
        params.put("type","CONFIRM");
        ApiHelper.getInstance().getService().sendSMS(params)
                .enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<SendSmsResp>>() {

                    @Override
                    public void onResponse(Call<ApiRespWrapper<SendSmsResp>> call, Response<ApiRespWrapper<SendSmsResp>> response) {
                        if (response.body().code == Constant.ApiCode.SUCCESS) {
                            startCountDownResendSms();
                        } else {
                            ToastUtil.showRawToast(InputVerificationCodeActivity.this, response.body().msg);
                        }
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so no update reaches the views after the activity is gone.
        if (mCountDownDisposable != null) {
            mCountDownDisposable.dispose();
        }
    }

    /**
     * Concatenates the boxes in list order; for example, boxes holding 1, 2, 3 and 4 submit code
     * "1234" with the phone.
     */
    private void logine() {
        StringBuilder code = new StringBuilder();
        for (EditText item : mInputs) {
            code.append(item.getText().toString());
        }
        Map<String, String> params = new HashMap<>();

        params.put("code", code.toString());
        params.put("phone", mPhone);

        ApiHelper.getInstance().getService().smsCodeLogin(params)
                .enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<UserInfoResp>>() {

                    @Override
                    public void onResponse(Call<ApiRespWrapper<UserInfoResp>> call, Response<ApiRespWrapper<UserInfoResp>> response) {
                        // SUCCESS stores the returned user info and opens HomeActivity.
                        // NEED_BIND_WX_ACCOUNT passes the phone to BindOldAccountActivity. Both
                        // finish this screen, so back does not return to it. Any other code leaves
                        // the boxes filled and shows the error tip.
                        if (response.body().code == Constant.ApiCode.SUCCESS) {
                            UserInfoManager.getInstance().resetOnLogin(response.body().result);
                            SystemUtil.jumpTo(InputVerificationCodeActivity.this, HomeActivity.class);
                            finish();
                        } else if (response.body().code == Constant.ApiCode.NEED_BIND_WX_ACCOUNT) {
                            BindOldAccountActivity.go(InputVerificationCodeActivity.this, mPhone);
                            finish();
                        } else {
                            ToastUtil.showRawToast(response.body().msg);
                            mCodeErrorTip.setVisibility(View.VISIBLE);
                        }
                    }
                }));
    }
}
