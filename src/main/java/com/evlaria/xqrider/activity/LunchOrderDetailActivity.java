/*
 * Shows the details of one lunch order. go starts it with an order id and a type; onCreate reads
 * both, binds the views, wires the navigation button and calls refreshData. refreshData requests
 * the order by id and, on a success code, stores the result in mLunchOrder and calls refreshView.
 * The type then chooses the tip text, which time rows are shown and the eat-type color. Other
 * response codes and network failures switch to the error state, and a retry from there runs
 * refreshData again.
 */
package com.evlaria.xqrider.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evlaria.xqrider.Constant;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.RetrofitCallbackImp;
import com.evlaria.xqrider.api.XqApiCallback;
import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.api.resp.LunchOrder;
import com.evlaria.xqrider.util.StringUtil;
import com.evlaria.xqrider.util.SystemUtil;
import com.evlaria.xqrider.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class LunchOrderDetailActivity extends BaseActivity {

    /**
     * Sent as the only "id" parameter of the info request.
     */
    private String mOrderId;
    // 0: not used, 1: used, 2: expired
    private int mType;

    private ImageView mImg;
    private TextView mTipView;
    private TextView mNameView;
    private TextView mDistanceView;
    private TextView mPriceView;
    private TextView mCodeView;
    private TextView mSellerView;
    private TextView mAddressView;

    private RelativeLayout mExpTimeContainer;
    private TextView mExpTimeView;

    private LinearLayout mOpenTimeContainer;

    private TextView mPhoneView;

    private RelativeLayout mFetchOverTimeContainer;
    private TextView mFetchOverTimeLabel;
    private TextView mFetchOverTime;

    private RelativeLayout mEatTypeContainer;
    private TextView mEatTypeView;

    private TextView mContentView;

    private View mNav;

    /**
     * Assigned only in the success branch of the info request; refreshView reads its fields
     * directly.
     */
    private LunchOrder mLunchOrder;

    /**
     * Writes the id and type under the same keys onCreate reads them from.
     */
    public static void go(Activity activity, String orderId, int type) {
        Intent intent = new Intent(activity, LunchOrderDetailActivity.class);
        intent.putExtra("BUNDLE_KEY_LUNCH_ORDER_ID", orderId);
        intent.putExtra("BUNDLE_KEY_LUNCH_ORDER_TYPE", type);
        activity.startActivity(intent);
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_lunch_order_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrderId = getIntent().getStringExtra("BUNDLE_KEY_LUNCH_ORDER_ID");
        // A missing type extra falls back to UNUSED, so the screen uses the unused-order layout.
        mType = getIntent().getIntExtra("BUNDLE_KEY_LUNCH_ORDER_TYPE", Constant.LunchOrderType.UNUSED);

        mImg = findViewById(R.id.img);
        mTipView = findViewById(R.id.tip);
        mNameView = findViewById(R.id.name);
        mDistanceView = findViewById(R.id.distance);
        mPriceView = findViewById(R.id.price);
        mCodeView = findViewById(R.id.code);
        mSellerView = findViewById(R.id.seller);
        mAddressView = findViewById(R.id.address);

        mExpTimeContainer = findViewById(R.id.exp_time_container);
        mExpTimeView = findViewById(R.id.exp_time);

        mOpenTimeContainer = findViewById(R.id.open_time_container);

        mPhoneView = findViewById(R.id.phone);

        mEatTypeContainer = findViewById(R.id.eat_type_container);
        mEatTypeView = findViewById(R.id.eat_type);

        mContentView = findViewById(R.id.content);

        mFetchOverTimeContainer = findViewById(R.id.fetch_over_time_container);
        mFetchOverTimeLabel = findViewById(R.id.fetch_over_time_label);
        mFetchOverTime = findViewById(R.id.fetch_over_time);

        mNav = findViewById(R.id.nav);
        mNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location string is split on the comma, and goToMap receives index 1 first
                // and index 0 second; for "120.1,30.2" it is passed "30.2" and then "120.1".
                String[] lngLat = mLunchOrder.seller.location.split(",");
                SystemUtil.goToMap(LunchOrderDetailActivity.this, lngLat[1], lngLat[0]);
            }
        });

        refreshData();
    }

    /**
     * Retrying from the error state reloads the same order id.
     */
    @Override
    protected void onErrorRetry() {
        refreshData();
    }

    /**
     * Reads mLunchOrder along with its info and seller objects; it is called only after a
     * successful response has set them.
     */
    private void refreshView() {
        setTitle(mLunchOrder.info.goodsName);
        Glide.with(this)
                .load(mLunchOrder.info.goodImg)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.default_img_1)
                        .error(R.drawable.default_img_1))
                .into(mImg);
        // Tip row per type: UNUSED gets a fixed note, USED gets the formatted reward amount, and
        // OVER_TIME gets a fixed expired note.
        if (mType == Constant.LunchOrderType.UNUSED) {
            mTipView.setText("仅单日有效");
        } else if (mType == Constant.LunchOrderType.USED) {
            // With no reward the tip is hidden; it is made visible again only when a reward is
            // present.
            if (mLunchOrder.reward == null) {
                mTipView.setVisibility(View.GONE);
            } else {
                mTipView.setVisibility(View.VISIBLE);
                mTipView.setText(getString(R.string.lunch_order_detail_reward_tip, StringUtil.yuanDisplay(mLunchOrder.reward.doubleValue())));
            }
        } else if (mType == Constant.LunchOrderType.OVER_TIME) {
            mTipView.setText("已失效");
        }

        mNameView.setText(mLunchOrder.info.goodsName);
        // The yuan sign is prefixed to total_price as formatted by yuanDisplay.
        mPriceView.setText("价格：\u00A5" + StringUtil.yuanDisplay(mLunchOrder.total_price.doubleValue()));
        mCodeView.setText(mLunchOrder.code);
        mSellerView.setText(mLunchOrder.info.sellerName);
        mAddressView.setText(mLunchOrder.info.shopAddress);

        // The expiry row shows only for unused orders; for expired orders the expiry time goes
        // into the shared time row further down.
        if (mType == Constant.LunchOrderType.UNUSED) {
            mExpTimeContainer.setVisibility(View.VISIBLE);
            mExpTimeView.setText(mLunchOrder.exp_time);
        } else {
            mExpTimeContainer.setVisibility(View.GONE);
        }

        // Clears rows from an earlier load, so a retry does not append duplicate opening-time
        // rows.
        mOpenTimeContainer.removeAllViews();
        for (String openTime : mLunchOrder.info.openTime) {
            // Inflated against the container so its layout params apply, but not attached, so the
            // addView below attaches it exactly once.
            TextView tv = (TextView) getLayoutInflater().inflate(R.layout.layout_lunch_order_detail_open_time, mOpenTimeContainer, false);
            tv.setText(openTime);
            mOpenTimeContainer.addView(tv);
        }

        mPhoneView.setText(mLunchOrder.seller.phone);

        // One shared row holds the pickup time for USED and the expiry time for OVER_TIME, with
        // the label switched to match; UNUSED hides it.
        if (mType == Constant.LunchOrderType.UNUSED) {
            mFetchOverTimeContainer.setVisibility(View.GONE);
        } else if (mType == Constant.LunchOrderType.USED) {
            mFetchOverTimeContainer.setVisibility(View.VISIBLE);
            mFetchOverTimeLabel.setText("取餐时间");
            mFetchOverTime.setText(mLunchOrder.use_time);
        } else if (mType == Constant.LunchOrderType.OVER_TIME) {
            mFetchOverTimeContainer.setVisibility(View.VISIBLE);
            mFetchOverTimeLabel.setText("过期时间");
            mFetchOverTime.setText(mLunchOrder.exp_time);
        }

        mEatTypeView.setText(mLunchOrder.info.eat_type);
        // Only unused orders get the red text color; other types keep the color set in the layout.
        if (mType == Constant.LunchOrderType.UNUSED) {
            mEatTypeView.setTextColor(getResources().getColor(R.color.color_f33432));
        }

        mContentView.setText(mLunchOrder.info.good_desc);
    }

    private void refreshData() {
        gotoLoading();
        // Sized for the single id parameter.
        Map<String, String> params = new HashMap<>(1);
        params.put("id", mOrderId);
        ApiHelper.getInstance()
                .getService()
                .lunchOrderInfo(params)
                .enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<LunchOrder>>() {
                    @Override
                    public void onResponse(Call<ApiRespWrapper<LunchOrder>> call, Response<ApiRespWrapper<LunchOrder>> response) {
                        // On a success code the screen leaves the loading state and then fills the
                        // views; any other code shows the server message as a toast and switches
                        // to error.
                        if (response.body().code == Constant.ApiCode.SUCCESS) {
                            gotoSuccess();
                            mLunchOrder = response.body().result;
                            refreshView();
                        } else {
                            ToastUtil.showRawToast(response.body().msg);
                            gotoError();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiRespWrapper<LunchOrder>> call, Throwable t) {
                        gotoError();
                    }
                }));
    }
}
