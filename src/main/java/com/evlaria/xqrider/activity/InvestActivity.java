/*
 * Lets a logged-in user with a bound phone pick a preset deposit amount or type one, then starts
 * payment for it. onCreate sets up two two-column InvestOptionAdapter grids and loads the deposit
 * configuration for StoreFragment.sCurDevice, appending a manual-input item to the normal options.
 * The public methods selectOption and manualInputMoney keep mSelectedOption and mInvestMoney (in
 * fen) consistent and refresh the shown amount. deposit sends the amount, stores the prepay id and
 * hands the pay info to SystemUtil.wxPay. An EventBus pay result matching that id then triggers
 * the red packet notice, which either shows a share dialog or closes the screen.
 */
package com.evlaria.xqrider.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlaria.xqrider.Constant;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.adapter.InvestOptionAdapter;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.RetrofitCallbackImp;
import com.evlaria.xqrider.api.XqApiCallback;
import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.api.resp.DepositConfigResp;
import com.evlaria.xqrider.api.resp.DepositResp;
import com.evlaria.xqrider.api.resp.RedPacketNoticeResp;
import com.evlaria.xqrider.fragment.StoreFragment;
import com.evlaria.xqrider.util.StringUtil;
import com.evlaria.xqrider.util.SystemUtil;
import com.evlaria.xqrider.util.ToastUtil;
import com.evlaria.xqrider.util.UserInfoManager;
import com.evlaria.xqrider.util.WxPayHelper;
import com.evlaria.xqrider.view.RedPacketDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class InvestActivity extends BaseActivity {
    private TextView mNormalOptionTitle;// 普通选项
    private TextView mInvestMoneyView;//投资（充值）金额

    private View mFirstInvestArea;// 首单活动布局
    private RecyclerView mFirstInvestRv;// 首单活动选择
    private InvestOptionAdapter mFirstInvestAdapter;

    private RecyclerView mChooseInvestRv;//普通充值选择
    private InvestOptionAdapter mNormalInvestAdapter;
    private EditText mManualInput;//手动输入充值金额
    private Button mDepositBtn;//充值按钮

    private DepositConfigResp mDepositConfig;

    /**
     * The single first-deposit offer, shown only when the config's deposit_hd_first_status is
     * nonzero.
     */
    private DepositConfigResp.DepositSelector.DepositOptionItem mFirstDepositConfig;
    /**
     * Normal options from the server, with one manualInput item appended after each successful
     * fetch.
     */
    private List<DepositConfigResp.DepositSelector.DepositOptionItem> mNormalDepositConfig;

    /**
     * Amount to pay in fen, as sent in the price parameter; for example, a typed 12.3 becomes
     * 1230.
     */
    private int mInvestMoney/*单位分*/;

    /**
     * Null after a manual amount is entered, so neither grid shows a preset as selected.
     */
    private DepositConfigResp.DepositSelector.DepositOptionItem mSelectedOption;

    /**
     * Prepay id of the latest started payment; onMessageEvent ignores pay results whose id
     * differs.
     */
    private String mPrepayId;


    /**
     * Routes by account state: not logged in goes to LoginActivity, and loaded user info with an
     * empty phone goes to BindMobileActivity. Every other case, including no loaded user info,
     * opens this screen.
     */
    public static void go(Activity from) {
        if (!UserInfoManager.getInstance().isLogined()) {
            SystemUtil.jumpTo(from, LoginActivity.class);
        } else if (UserInfoManager.getInstance().getUserInfo() != null && TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().userInfoResp.phone)) {
            SystemUtil.jumpTo(from, BindMobileActivity.class);
        } else {
            SystemUtil.jumpTo(from, InvestActivity.class);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("充值");

        mNormalOptionTitle = findViewById(R.id.normal_option_title);
        mInvestMoneyView = findViewById(R.id.invest_money);

        mFirstInvestArea = findViewById(R.id.first_invest_container);
        mFirstInvestRv = findViewById(R.id.first_invest_rv);
        mFirstInvestRv.setLayoutManager(new GridLayoutManager(this, 2));
        mFirstInvestAdapter = new InvestOptionAdapter(this);
        mFirstInvestRv.setAdapter(mFirstInvestAdapter);

        mChooseInvestRv = findViewById(R.id.choose_invest_money_rv);
        mChooseInvestRv.setLayoutManager(new GridLayoutManager(this, 2));
        mNormalInvestAdapter = new InvestOptionAdapter(this);
        mChooseInvestRv.setAdapter(mNormalInvestAdapter);
        mDepositBtn = findViewById(R.id.deposit_btn);

        mNormalOptionTitle.setText(Html.fromHtml("选择充值金额"));

        mDepositBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deposit();
            }
        });

        // Registration lets onMessageEvent receive pay results; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        fetchDepositConfig();


    }

    /**
     * Sets the selection before refreshing both adapters and takes the amount from the option's
     * price. It then clears the manual input text and hides the keyboard, so a preset and a typed
     * amount are never both shown.
     */
    public void selectOption(DepositConfigResp.DepositSelector.DepositOptionItem option) {
        mSelectedOption = option;
        mFirstInvestAdapter.refreshOptionSelectView();
        mNormalInvestAdapter.refreshOptionSelectView();
        mInvestMoney = mSelectedOption.price;

        mNormalInvestAdapter.setManualInputDisplayStr("");
        SystemUtil.hideSoftInput(this,true);
        updateInvestMoneyDisplay();
    }

    public DepositConfigResp.DepositSelector.DepositOptionItem getSelectOption() {
        return mSelectedOption;
    }

    /**
     * Input that is empty or fails to parse leaves manualMoney at 0, so deposit later rejects it.
     * The yuan value is rounded to whole fen: "12.3" gives 1230.
     */
    public void manualInputMoney(String money) {
        double manualMoney = 0;
        try {
            manualMoney = Double.valueOf(money);
        } catch (Exception e) {

        }
        mSelectedOption = null;
        mFirstInvestAdapter.refreshOptionSelectView();
        mNormalInvestAdapter.refreshOptionSelectView();
        mInvestMoney = (int) Math.round(manualMoney * 100);
        updateInvestMoneyDisplay();
    }

    /**
     * Renders the fen amount as yuan through StringUtil.
     */
    public void updateInvestMoneyDisplay() {
        String display = StringUtil.getFen2YuanDisplay(mInvestMoney);
        mInvestMoneyView.setText(display);
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_invest;
    }

    /**
     * A retry from the error state repeats the config fetch.
     */
    @Override
    protected void onErrorRetry() {
        fetchDepositConfig();
    }

    /**
     * Shows the first-deposit area as a one-item list unless its status is 0, then rebinds the
     * normal list.
     */
    private void refreshView() {
        if (mDepositConfig.deposit_hd_first_status == 0) {
            mFirstInvestArea.setVisibility(View.GONE);
        } else {
            mFirstInvestArea.setVisibility(View.VISIBLE);
            mFirstInvestAdapter.setNewData(Arrays.asList(mFirstDepositConfig));
        }
        mNormalInvestAdapter.setNewData(mNormalDepositConfig);
    }

    /**
     * Without a current device it only toasts and returns, before gotoLoading, so the page state
     * is not changed.
     */
    private void fetchDepositConfig() {
        if (StoreFragment.sCurDevice == null) {
            ToastUtil.showRawToast("未选择操作设备");
            return;
        }
        Map<String, String> params = new HashMap<>(1);
        params.put("did", StoreFragment.sCurDevice.did);

        gotoLoading();

        ApiHelper.getInstance().getService().depositConfig(params)
                .enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<DepositConfigResp>>() {
                    @Override
                    public void onResponse(Call<ApiRespWrapper<DepositConfigResp>> call, Response<ApiRespWrapper<DepositConfigResp>> response) {
                        if (response.body().code == Constant.ApiCode.SUCCESS) {
                            gotoSuccess();
                            mDepositConfig = response.body().result;
                            mFirstDepositConfig = mDepositConfig.deposit_selector.first;
                            mNormalDepositConfig = mDepositConfig.deposit_selector.normal;

                            // The appended item, flagged manualInput, gives the normal grid an
                            // extra entry after the presets.
                            DepositConfigResp.DepositSelector.DepositOptionItem manualInputOption = new DepositConfigResp.DepositSelector.DepositOptionItem();
                            manualInputOption.manualInput = true;
                            mNormalDepositConfig.add(manualInputOption);

                            refreshView();
                        } else {
                            ToastUtil.showRawToast(response.body().msg);
                            gotoError();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiRespWrapper<DepositConfigResp>> call, Throwable t) {
                        gotoError();
                    }
                }));
    }

    /**
     * Rejects a zero or negative amount. Otherwise it sends the price in fen with paytype "1" and,
     * on success, records the prepay id before starting payment.
     */
    private void deposit() {
        if (mInvestMoney <= 0) {
            ToastUtil.showRawToast("请输入充值金额");
            return;
        }

        Map<String, String> params = new HashMap<>(1);
        params.put("price", "" + mInvestMoney);
        params.put("paytype", "1");

        ApiHelper.getInstance().getService().deposit(params)
                .enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<DepositResp>>() {
                    @Override
                    public void onResponse(Call<ApiRespWrapper<DepositResp>> call, Response<ApiRespWrapper<DepositResp>> response) {
                        if (response.body().code == Constant.ApiCode.SUCCESS) {
                            mPrepayId = response.body().result.payInfo.prepay_id;
                            SystemUtil.wxPay(response.body().result.payInfo);
                        } else {
                            ToastUtil.showRawToast(response.body().msg);
                        }
                    }
                }));
    }

    /**
     * Asks whether a red packet can be shared: a true flag shows the dialog, while any other code,
     * a false flag or a failure closes the activity.
     */
    private void redPacketNotice() {
        ApiHelper.getInstance().getService().rpRedPacketNotice()
                .enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<RedPacketNoticeResp>>() {
                    @Override
                    public void onResponse(Call<ApiRespWrapper<RedPacketNoticeResp>> call, Response<ApiRespWrapper<RedPacketNoticeResp>> response) {
                        if (response.body().code == Constant.ApiCode.SUCCESS) {
                            if (response.body().result.flag) {
                                showRedPacketDialog(response.body().result);
                            } else {
                                finish();// 不展示分享
                            }
                        } else {
                            finish();// 不展示分享
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiRespWrapper<RedPacketNoticeResp>> call, Throwable t) {
                        finish();// 不展示分享
                    }
                }));
    }

    /**
     * The send button shares the returned packet and dismisses the dialog; the activity stays
     * open.
     */
    private void showRedPacketDialog(RedPacketNoticeResp resp) {
        final RedPacketDialog redPacketDialog = new RedPacketDialog(InvestActivity.this);
        redPacketDialog.show();

        redPacketDialog.mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtil.wxShareRedPacket(resp);
                redPacketDialog.dismiss();
            }
        });
    }

    /**
     * Runs on the main thread. Only errCode 0 for the payment this screen started leads to the red
     * packet notice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WxPayHelper.PayResultMsg msg) {
        if (msg.mPayResp.errCode == 0 && TextUtils.equals(mPrepayId, msg.mPayResp.prepayId)) {
            redPacketNotice();
        }
    }


    /**
     * 手动输入金额输入框
     */
    public EditText getMaualInput() {
        return mManualInput;
    }

    /**
     * Stores the box that getMaualInput returns.
     */
    public void setMaualInput(EditText maualInput) {
        mManualInput = maualInput;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
