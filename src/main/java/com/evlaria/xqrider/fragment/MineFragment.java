/*
 * Shows the signed-in account page: avatar and name, balances converted from fen to yuan, and rows
 * for identity verification, phone binding and WX binding that each switch between a prompt and a
 * done state. When the fragment resumes or is unhidden, onVisible starts refreshData. A successful
 * user-info load there chains checkMoney, and a successful money load calls refreshView, so both
 * caches in UserInfoManager are updated before the redraw. EventBus, registered from onCreate to
 * onDestroy, redraws on user-info updates and binds the account on WX login results. All rows
 * share one RowClickListener, which mostly sends logged-out users to the login screen.
 */
package com.evlaria.xqrider.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evlaria.xqrider.Constant;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.activity.BindMobileActivity;
import com.evlaria.xqrider.activity.ChangeInfoActivity;
import com.evlaria.xqrider.activity.CostHistoryActivity;
import com.evlaria.xqrider.activity.InvestActivity;
import com.evlaria.xqrider.activity.InvestHistoryActivity;
import com.evlaria.xqrider.activity.LoginActivity;
import com.evlaria.xqrider.activity.LunchOrderActivity;
import com.evlaria.xqrider.activity.StorationHistoryActivity;
import com.evlaria.xqrider.activity.VerifiedInfoActivity;
import com.evlaria.xqrider.activity.VerifyBeginActivity;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.RetrofitCallbackImp;
import com.evlaria.xqrider.api.XqApiCallback;
import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.api.resp.CheckMoneyResp;
import com.evlaria.xqrider.api.resp.RespEmptyResult;
import com.evlaria.xqrider.api.resp.UserInfoResp;
import com.evlaria.xqrider.bean.EventUserInfoUpdate;
import com.evlaria.xqrider.bean.EventWXLoginInfo;
import com.evlaria.xqrider.util.DialogUtil;
import com.evlaria.xqrider.util.SharedPreferenceHelper;
import com.evlaria.xqrider.util.StringUtil;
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

public class MineFragment extends Fragment {

    /**
     * Root inflated in onCreateView; every view field below is looked up from it.
     */
    private View mContentView;

    private View mUserInfoContainer;
    private ImageView mAvatar;
    private TextView mNameView;
    private TextView mBalanceTotalView;
    private TextView mBalanceDepositView;
    private TextView mBonusView;
    private TextView mBonusHintView;

    private TextView mVerifyHint;
    private TextView mBindPhoneView;
    private View mArrowVerify;
    private View mArrowBindPhone;

    private TextView mVerifyLabel;

    private TextView mBindWx;
    private View mArrowBindWx;


    private View mVerifyRow;
    private View mBindMobileRow;
    private View mInvestRow;
    private View mInvestLogRow;
    private View mCostLogRow;
    private View mStorationLogRow;

    private View mLunchRow;

    private View mBindWxRow;

    /**
     * One listener instance serves all eight rows; it tells them apart by comparing the clicked
     * view against the row fields above.
     */
    private RowClickListener mRowClickListener;


    /**
     * Returns whether a user is logged in, and when not it also opens the login screen, so callers
     * just skip their action on false.
     */
    private boolean checkLogin() {
        if (!UserInfoManager.getInstance().isLogined()) {
            SystemUtil.jumpTo(getActivity(), LoginActivity.class);
            return false;
        }
        return true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_mine, container, false);

        mUserInfoContainer = mContentView.findViewById(R.id.user_info_container);
        mAvatar = mContentView.findViewById(R.id.avatar);
        mNameView = mContentView.findViewById(R.id.name);
        mBalanceTotalView = mContentView.findViewById(R.id.balance_total);
        mBalanceDepositView = mContentView.findViewById(R.id.balance_deposit);
        mBonusView = mContentView.findViewById(R.id.bonus);
        mBonusHintView = mContentView.findViewById(R.id.bonus_hint);

        mVerifyHint = mContentView.findViewById(R.id.verify_hint);

        mBindPhoneView = mContentView.findViewById(R.id.bind_phone);

        mArrowVerify = mContentView.findViewById(R.id.arrow_verify);
        mArrowBindPhone = mContentView.findViewById(R.id.arrow_bind_phone);

        mVerifyLabel = mContentView.findViewById(R.id.verify_label);

        mBindWx = mContentView.findViewById(R.id.bind_wx);
        mArrowBindWx = mContentView.findViewById(R.id.arrow_bind_wx);

        mVerifyRow = mContentView.findViewById(R.id.verify_row);
        mBindMobileRow = mContentView.findViewById(R.id.bind_mobile_row);
        mInvestRow = mContentView.findViewById(R.id.invest_row);
        mInvestLogRow = mContentView.findViewById(R.id.invest_log_row);
        mCostLogRow = mContentView.findViewById(R.id.cost_log);
        mStorationLogRow = mContentView.findViewById(R.id.storation_log_row);

        mLunchRow = mContentView.findViewById(R.id.lunch_row);

        mBindWxRow = mContentView.findViewById(R.id.bind_wx_row);


        mRowClickListener = new RowClickListener();


        mVerifyRow.setOnClickListener(mRowClickListener);
        mBindMobileRow.setOnClickListener(mRowClickListener);
        mInvestRow.setOnClickListener(mRowClickListener);
        mInvestLogRow.setOnClickListener(mRowClickListener);
        mCostLogRow.setOnClickListener(mRowClickListener);
        mStorationLogRow.setOnClickListener(mRowClickListener);
        mLunchRow.setOnClickListener(mRowClickListener);
        mBindWxRow.setOnClickListener(mRowClickListener);


        // Draws from whatever UserInfoManager already holds, so the page shows cached values
        // before the network refresh started from onResume returns.
        refreshView();

        return mContentView;
    }

    /**
     * Builds the total-balance line by putting the yuan amount plus the 元 unit into a string
     * resource, then enlarging that amount to 20sp and tinting it. The span range is found with
     * indexOf on the finished text, so it covers the first place where the amount appears. It
     * reads moneyResp from the cached user info, so it runs only in the logged-in branch of
     * refreshView.
     */
    private SpannableString getTotalMoney() {
        String totalWithUnit = StringUtil.getFen2YuanDisplay(UserInfoManager.getInstance().getUserInfo().moneyResp.total) + "元";
        String content = getString(R.string.mine_fragment_total_money, totalWithUnit);
        SpannableString spannableString = new SpannableString(content);
        int start = content.indexOf(totalWithUnit);
        spannableString.setSpan(new AbsoluteSizeSpan(SystemUtil.sp2px(20.0F)), start, start + totalWithUnit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_f38032)), start, start + totalWithUnit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Redraws the views from UserInfoManager's cached state. Both branches set the same views, so
     * switching between logged in and logged out leaves no values from the other state on screen.
     */
    private void refreshView() {
        if (UserInfoManager.getInstance().isLogined()) {
            final UserInfoManager.UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();

            // The listener captures the userInfo object current at this redraw, so a tap passes
            // that snapshot's nick and avatar to the edit screen.
            mUserInfoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChangeInfoActivity.go(getActivity(), userInfo.userInfoResp.nick, userInfo.userInfoResp.avatar);
                }
            });

            // The default avatar is shown both while the image loads and when the load fails.
            Glide.with(this)
                    .load(userInfo.userInfoResp.avatar)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.img_avatar_user_default)
                            .error(R.drawable.img_avatar_user_default))
                    .into(mAvatar);
            mNameView.setText(userInfo.userInfoResp.nick);
            mBalanceTotalView.setVisibility(View.VISIBLE);
            mBalanceTotalView.setText(getTotalMoney());
            mBalanceDepositView.setText(StringUtil.getFen2YuanDisplay(UserInfoManager.getInstance().getUserInfo().moneyResp.money));
            mBonusView.setText(StringUtil.getFen2YuanDisplay(UserInfoManager.getInstance().getUserInfo().moneyResp.bounty));
            mBonusHintView.setVisibility(View.VISIBLE);


            // An empty idcard means not verified: the longer label mentioning the reward, a
            // visible arrow and a grey prompt. Any other value means verified: a plain label, no
            // arrow and dark text.
            if (TextUtils.isEmpty(userInfo.userInfoResp.idcard)) {
                mVerifyLabel.setText("实名认证（认证后可得存餐奖励金）");
                mArrowVerify.setVisibility(View.VISIBLE);
                mVerifyHint.setText("去认证");
                mVerifyHint.setTextColor(getResources().getColor(R.color.color_999999));
            } else {
                mVerifyLabel.setText("实名认证");
                mArrowVerify.setVisibility(View.GONE);
                mVerifyHint.setText("已认证");
                mVerifyHint.setTextColor(getResources().getColor(R.color.color_333333));
            }

            // Whether a phone is bound is decided by an empty phone string. When bound, the number
            // itself is shown and the arrow hidden, matching RowClickListener, which does nothing
            // for a bound phone row.
            if (TextUtils.isEmpty(userInfo.userInfoResp.phone)) {
                mArrowBindPhone.setVisibility(View.VISIBLE);
                mBindPhoneView.setText("");
                mBindPhoneView.setTextColor(getResources().getColor(R.color.color_999999));
            } else {
                mArrowBindPhone.setVisibility(View.GONE);
                mBindPhoneView.setText(userInfo.userInfoResp.phone);
                mBindPhoneView.setTextColor(getResources().getColor(R.color.color_333333));
            }

            // A bind_wx of 0 means not bound; any other value is treated as bound.
            if (userInfo.userInfoResp.bind_wx == 0) {
                mArrowBindWx.setVisibility(View.VISIBLE);
                mBindWx.setText("绑定微信");
                mBindWx.setTextColor(getResources().getColor(R.color.color_999999));
            } else {
                mArrowBindWx.setVisibility(View.GONE);
                mBindWx.setText("已绑定");
                mBindWx.setTextColor(getResources().getColor(R.color.color_333333));
            }
        } else {
            // Logged out: tapping the header opens login, and every view is reset to its default.
            mUserInfoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SystemUtil.jumpTo(getActivity(), LoginActivity.class);
                }
            });

            mAvatar.setImageResource(R.drawable.img_avatar_user_default);
            mNameView.setText("登录/注册");
            mBalanceTotalView.setVisibility(View.GONE);
            // Balances show a plain 0 because there is no money data without a login.
            mBalanceDepositView.setText("0");
            mBonusView.setText("0");
            mBonusHintView.setVisibility(View.INVISIBLE);

            mVerifyHint.setText("去认证");
            mVerifyHint.setTextColor(getResources().getColor(R.color.color_999999));
            mVerifyLabel.setText("实名认证（认证后可得存餐奖励金）");
            mArrowVerify.setVisibility(View.VISIBLE);
            mVerifyHint.setText("去认证");
            mVerifyHint.setTextColor(getResources().getColor(R.color.color_999999));
            mArrowBindPhone.setVisibility(View.VISIBLE);
            mBindPhoneView.setText("");
            mBindPhoneView.setTextColor(getResources().getColor(R.color.color_999999));
            mArrowBindWx.setVisibility(View.VISIBLE);
            mBindWx.setText("绑定微信");
            mBindWx.setTextColor(getResources().getColor(R.color.color_999999));

        }
    }

    /**
     * Runs on the main thread so the redraw can touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventUserInfoUpdate event) {
        refreshView();
    }

    /**
     * Result of the WX login that RowClickListener starts for an unbound account; it is ignored
     * when no user is logged in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventWXLoginInfo event) {
        if (UserInfoManager.getInstance().isLogined()) {
            bindWx2User(event.loginData);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so events are received even while the
        // fragment is hidden or paused.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads user info. On a success code it stores the result and chains checkMoney; other codes
     * end the chain here. This method does not redraw by itself; the redraw follows the money
     * request.
     */
    private void refreshData() {
        ApiHelper
                .getInstance()
                .getService()
                .userInfo()
                .enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<UserInfoResp>>() {
                    @Override
                    public void onResponse(Call<ApiRespWrapper<UserInfoResp>> call, Response<ApiRespWrapper<UserInfoResp>> response) {
                        if (response.body().code == Constant.ApiCode.SUCCESS) {
                            UserInfoResp userInfoResp = response.body().result;
                            UserInfoManager.getInstance().updateUserInfo(userInfoResp);
                            checkMoney();
                        }
                    }
                }));

    }

    /**
     * Login is checked again because it may have changed while the user-info request was in
     * flight. On success the money figures are stored and, if the fragment is still added, the
     * page is redrawn.
     */
    private void checkMoney() {
        if (UserInfoManager.getInstance().isLogined()) {
            ApiHelper
                    .getInstance()
                    .getService()
                    .checkMoney()
                    .enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<CheckMoneyResp>>() {
                        @Override
                        public void onResponse(Call<ApiRespWrapper<CheckMoneyResp>> call, Response<ApiRespWrapper<CheckMoneyResp>> response) {
                            if (response.body().code == Constant.ApiCode.SUCCESS) {
                                CheckMoneyResp checkMoneyResp = response.body().result;
                                UserInfoManager.getInstance().updateMoneyInfo(checkMoneyResp);
                                // A fragment left before the answer keeps the money but has no
                                // view to show it.
                                if (isAdded()) {
                                    refreshView();
                                }
                            }
                        }
                    }));
        }
    }

    /**
     * Shared entry for onResume and unhiding. Logged-out users trigger no request, and the page
     * keeps what refreshView last drew.
     */
    private void onVisible() {
        if (UserInfoManager.getInstance().isLogined()) {
            refreshData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onVisible();
    }

    /**
     * Sends the WX login data to the server to attach it to the current account. The loading
     * dialog is shown before the request and dismissed on both response and failure. A success
     * shows a toast and reloads user info so bind_wx and its row update. Any other code shows a
     * dialog saying the WX account is already taken, with a button that dials the service number
     * kept in shared preferences.
     */
    private void bindWx2User(String loginData) {
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("src", "app_dak");
        // memo is derived from the login data by SystemUtil; src is a fixed value.
        params.put("memo", SystemUtil.getMemoString(loginData));
        loadingDialog.show();
        ApiHelper
                .getInstance()
                .getService()
                .bindWx2User(params)
                .enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<RespEmptyResult>>() {
                    @Override
                    public void onResponse(Call<ApiRespWrapper<RespEmptyResult>> call, Response<ApiRespWrapper<RespEmptyResult>> response) {
                        loadingDialog.dismiss();
                        if (response.body().code == Constant.ApiCode.SUCCESS) {
                            ToastUtil.showRawToast("绑定微信成功");
                            refreshData();
                        } else {
                            DialogUtil.buildNormalDialog(getActivity(), null, "当前微信号已被占用，无法绑定当前帐号，请绑定其他微信号或联系客服", "联系客服", "取消", new DialogUtil.NormalDialogConfirmButtonListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    SystemUtil.callPhone(getActivity(), SharedPreferenceHelper.getString("SP_KEY_SERVICE_PHONE"));
                                    dialog.dismiss();
                                }
                            }, new DialogUtil.NormalDialogCancelButtonListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiRespWrapper<RespEmptyResult>> call, Throwable t) {
                        loadingDialog.dismiss();
                    }
                }));
    }


    /**
     * Dispatches row taps by view identity. userInfo is read before the login check, but its
     * fields are only used after checkLogin passes.
     */
    class RowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final UserInfoManager.UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();

            if (v == mVerifyRow) {
                if (checkLogin()) {
                    // Unverified users start verification; verified users see their stored
                    // details.
                    if (TextUtils.isEmpty(userInfo.userInfoResp.idcard)) {
                        SystemUtil.jumpTo(getActivity(), VerifyBeginActivity.class);
                    } else {
                        SystemUtil.jumpTo(getActivity(), VerifiedInfoActivity.class);
                    }
                }
            } else if (v == mBindMobileRow) {
                if (checkLogin()) {
                    // A bound phone makes this row do nothing.
                    if (TextUtils.isEmpty(userInfo.userInfoResp.phone)) {
                        SystemUtil.jumpTo(getActivity(), BindMobileActivity.class);
                    }
                }
            } else if (v == mInvestRow) {
                if (checkLogin()) {

                    InvestActivity.go(getActivity());

                }
            } else if (v == mInvestLogRow) {
                if (checkLogin()) {
                    SystemUtil.jumpTo(getActivity(), InvestHistoryActivity.class);
                }
            } else if (v == mCostLogRow) {
                if (checkLogin()) {
                    SystemUtil.jumpTo(getActivity(), CostHistoryActivity.class);
                }
            } else if (v == mStorationLogRow) {
                if (checkLogin()) {
                    SystemUtil.jumpTo(getActivity(), StorationHistoryActivity.class);
                }
            } else if (v == mLunchRow) {
                // The only row that opens its screen without a login check.
                SystemUtil.jumpTo(getActivity(), LunchOrderActivity.class);
            } else if (v == mBindWxRow) {
                if (checkLogin()) {
                    // Starts WX login only for unbound accounts; the result comes back through the
                    // EventWXLoginInfo subscriber, which calls bindWx2User.
                    if (userInfo.userInfoResp.bind_wx == 0) {
                        SystemUtil.wxLogin();
                    }
                }
            }

        }
    }


    /**
     * 当Fragment的可见与不可见状态变化时会回调的方法
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Fragments switched with show and hide do not receive onResume, so coming back into view
        // is caught here and reloads the data the same way.
        if (!hidden) {
            // 可见
            onVisible();
        }
    }
}
