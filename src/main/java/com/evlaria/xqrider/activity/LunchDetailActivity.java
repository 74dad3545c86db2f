/*
 * Shows one lunch set and lets the user buy it. go passes the set id and a pair of coordinates as
 * extras. onCreate reads them, binds views and listeners, registers for payment results and calls
 * refreshData, which fetches the set info and, on success, keeps it in mLunchGoodsInfoResp and
 * fills the views through refreshView. Buying asks the server for a prepay order, starts payment
 * and remembers the prepay id; a later PayResultMsg with that id and a zero error code opens the
 * lunch order list. Sold-out and unpaid answers show dialogs whose confirm button reloads the
 * data.
 */
package com.evlaria.xqrider.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evlaria.xqrider.Constant;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.RetrofitCallbackImp;
import com.evlaria.xqrider.api.XqApiCallback;
import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.api.resp.LunchGoodsInfoResp;
import com.evlaria.xqrider.api.resp.PayResp;
import com.evlaria.xqrider.util.DialogUtil;
import com.evlaria.xqrider.util.StringUtil;
import com.evlaria.xqrider.util.SystemUtil;
import com.evlaria.xqrider.util.ToastUtil;
import com.evlaria.xqrider.util.WxPayHelper;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class LunchDetailActivity extends BaseActivity {

    @Override
    protected int contentLayout() {
        return R.layout.activity_lunch_detail;
    }


    private ImageView mImageView;
    private TextView mRewardView;

    private TextView mNameView;
    private TextView mDistanceView;
    private TextView mPriceView;
    private TextView mRemainView;


    private TextView mSellerView;
    private TextView mAddressView;
    private LinearLayout mTimeContainer;
    private TextView mEatTypeView;
    private TextView mPhoneView;

    private TextView mContentView;
    private Button mBuyBtn;
    private View mSellerContainer;
    private View mNav;

    /**
     * Set id and coordinates come from the launching intent; missing coordinates read as 0, and
     * all three go into every info request.
     */
    private String mId;
    private double mLng;
    private double mLat;

    /**
     * Filled only by a successful refreshData; the seller, navigation and buy handlers all read
     * from it.
     */
    private LunchGoodsInfoResp mLunchGoodsInfoResp;

    /**
     * Prepay id of the order most recently started by buyGoods, used to match payment results to
     * this screen's purchase.
     */
    private String mPrepayId;

    public static void go(Activity activity, String eatId, double lng, double lat) {
        Intent intent = new Intent(activity, LunchDetailActivity.class);
        intent.putExtra("BUNDLE_KEY_LUNCH_ID", eatId);
        intent.putExtra("BUNDLE_KEY_LNG", lng);
        intent.putExtra("BUNDLE_KEY_LAT", lat);

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mId = getIntent().getStringExtra("BUNDLE_KEY_LUNCH_ID");
        mLng = getIntent().getDoubleExtra("BUNDLE_KEY_LNG", 0);
        mLat = getIntent().getDoubleExtra("BUNDLE_KEY_LAT", 0);
        mImageView = findViewById(R.id.img);
        mRewardView = findViewById(R.id.reward);

        mNameView = findViewById(R.id.name);
        mDistanceView = findViewById(R.id.distance);
        mPriceView = findViewById(R.id.price);
        mRemainView = findViewById(R.id.remain_count);


        mSellerView = findViewById(R.id.seller);
        mAddressView = findViewById(R.id.address);
        mTimeContainer = findViewById(R.id.time_container);
        mEatTypeView = findViewById(R.id.eat_type);
        mPhoneView = findViewById(R.id.phone);

        mContentView = findViewById(R.id.content);
        mBuyBtn = findViewById(R.id.buy_btn);

        mSellerContainer = findViewById(R.id.seller_container);

        mNav = findViewById(R.id.nav);

        // Empties the time container as laid out in XML; refreshView repeats this before adding
        // the real opening times.
        mTimeContainer.removeAllViews();

        mSellerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SellerDetailActivity.go(LunchDetailActivity.this, mLunchGoodsInfoResp.seller.id);
            }
        });

        mBuyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyGoods();
            }
        });

        mNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtil.goToMap(LunchDetailActivity.this, mLunchGoodsInfoResp.seller.location.get(1), mLunchGoodsInfoResp.seller.location.get(0));
            }
        });

        EventBus.getDefault().register(this);

        refreshData();
    }

    @Override
    protected void onErrorRetry() {
        refreshData();
    }

    private void refreshView() {
        setTitle(mLunchGoodsInfoResp.name);
        // The same default image covers both the wait and a failed load.
        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.default_img_2).error(R.drawable.default_img_2);
        Glide.with(this).load(mLunchGoodsInfoResp.img).apply(requestOptions).into(mImageView);

        // Rewards below 0.01 count as none: 0.005 hides the line, while 0.01 shows it with the
        // amount formatted by yuanDisplay.
        if (mLunchGoodsInfoResp.reward < 0.01) {
            mRewardView.setVisibility(View.GONE);
        } else {
            mRewardView.setVisibility(View.VISIBLE);
            mRewardView.setText("可获" + StringUtil.yuanDisplay(mLunchGoodsInfoResp.reward) + "元存餐奖励");
        }

        mNameView.setText(mLunchGoodsInfoResp.name);
        mDistanceView.setText("距离您" + mLunchGoodsInfoResp.dist + "左右");
        mPriceView.setText(StringUtil.yuanDisplay(mLunchGoodsInfoResp.price));
        mRemainView.setText(getString(R.string.remain_lunch_count, mLunchGoodsInfoResp.num));
        mSellerView.setText(mLunchGoodsInfoResp.seller.title);
        mAddressView.setText(mLunchGoodsInfoResp.seller.address);

        // Removes rows from a previous load so a refresh does not duplicate opening times; each
        // time string gets its own row, inflated unattached and then added.
        mTimeContainer.removeAllViews();

        for (String time : mLunchGoodsInfoResp.open_time) {
            TextView timeView = (TextView) getLayoutInflater().inflate(R.layout.view_lunch_detial_time, mTimeContainer, false);
            timeView.setText(time);
            mTimeContainer.addView(timeView);
        }

        mEatTypeView.setText(mLunchGoodsInfoResp.eat_type_name);
        mPhoneView.setText(mLunchGoodsInfoResp.seller.phone);
        mContentView.setText(mLunchGoodsInfoResp.content);

        // A count of zero or less disables the remaining-count view and the buy button; for
        // example, num 0 leaves the set visible but unbuyable.
        if (mLunchGoodsInfoResp.num <= 0) {
            mRemainView.setEnabled(false);
            mBuyBtn.setEnabled(false);
        }
    }

    private void refreshData() {
        // Switches the screen to its loading state; the callback then moves it to success or
        // error.
        gotoLoading();
        Map<String, String> query = new HashMap<>(2);
        query.put("lng", mLng + "");
        query.put("lat", mLat + "");
        query.put("id", mId);
        ApiHelper.getInstance().getService().lunchGoodsinfo(query).
                enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<LunchGoodsInfoResp>>() {
                    @Override
                    public void onResponse(Call<ApiRespWrapper<LunchGoodsInfoResp>> call, Response<ApiRespWrapper<LunchGoodsInfoResp>> response) {
                        if (response.body().code == Constant.ApiCode.SUCCESS) {
                            // A success code marks the load done, stores the result and redraws
                            // the views. Any other code shows the server message and the error
                            // state, as does a network failure.
                            gotoSuccess();
                            mLunchGoodsInfoResp = response.body().result;
                            refreshView();
                        } else {
                            ToastUtil.showRawToast(response.body().msg);
                            gotoError();
                        }

                    }

                    @Override
                    public void onFailure(Call<ApiRespWrapper<LunchGoodsInfoResp>> call, Throwable t) {
                        gotoError();
                    }
                }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WxPayHelper.PayResultMsg event) {
        // Ignores results with a nonzero errCode or another prepay id; a match opens the lunch
        // orders and closes this screen.
        if (event.mPayResp.errCode == 0 && TextUtils.equals(mPrepayId, event.mPayResp.prepayId)) {
            SystemUtil.jumpTo(LunchDetailActivity.this, LunchOrderActivity.class);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate so the destroyed activity stops receiving payment
        // results.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Orders the loaded set with paytype 1. On success the prepay id is saved before payment
     * starts, so the result event can be matched to it. SELL_OUT and NOT_PAIED codes get their own
     * dialogs, and any other code shows the server message.
     */
    private void buyGoods() {
        Map<String, String> query = new HashMap<>(2);
        query.put("id", mLunchGoodsInfoResp.id);
        query.put("paytype", "1");
        ApiHelper.getInstance().getService().lunchBuygoods(query).
                enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<PayResp>>() {
                    @Override
                    public void onResponse(Call<ApiRespWrapper<PayResp>> call, Response<ApiRespWrapper<PayResp>> response) {
                        if (response.body().code == Constant.ApiCode.SUCCESS) {
                            mPrepayId = response.body().result.prepay_id;
                            SystemUtil.wxPay(response.body().result);
                        } else if (response.body().code == Constant.ApiCode.SELL_OUT) {
                            showSellOutDialog();
                        } else if (response.body().code == Constant.ApiCode.NOT_PAIED) {
                            showNotPaidDialog();
                        } else {
                            ToastUtil.showRawToast(response.body().msg);
                        }
                    }
                }));
    }

    private void showNotPaidDialog() {
        DialogUtil.showNormalDialog(this, "温馨提示", "该套餐已被拍下，但未付款。3分钟后可重新上架购买。", "确认",
                null, new DialogUtil.NormalDialogConfirmButtonListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        // Confirm reloads the set so the screen shows its current stock and state,
                        // then closes the dialog.
                        refreshData();
                        dialog.dismiss();
                    }
                }, null);
    }

    private void showSellOutDialog() {
        DialogUtil.showNormalDialog(this, "套餐已抢光", "套餐已抢光，可以看看其他套餐哦。", "确认",
                null, new DialogUtil.NormalDialogConfirmButtonListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        // Confirm reloads the set, so the remaining count and buy button reflect
                        // the new stock, then closes the dialog.
                        refreshData();
                        dialog.dismiss();
                    }
                }, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
