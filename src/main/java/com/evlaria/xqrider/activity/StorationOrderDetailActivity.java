/*
 * Shows one stored-meal order's details, fetched by order id. Callers start it through go, which
 * puts the id in the intent. onCreate reads the id, sets a button that dials the service phone
 * saved in SharedPreferenceHelper and one that opens HomeActivity on the store fragment, then
 * calls fetchData. fetchData switches the page to its loading state. When the server answers with
 * the success code, it keeps the order in mOrderDetail and fills the views through refreshView;
 * any other code or a transport failure shows the error state.
 */
package com.evlaria.xqrider.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evlaria.xqrider.Constant;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.RetrofitCallbackImp;
import com.evlaria.xqrider.api.XqApiCallback;
import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.api.resp.InOrderDetailResp;
import com.evlaria.xqrider.api.resp.OrderDetail;
import com.evlaria.xqrider.util.SharedPreferenceHelper;
import com.evlaria.xqrider.util.StringUtil;
import com.evlaria.xqrider.util.SystemUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class StorationOrderDetailActivity extends BaseActivity {
    private static final String BUNDLE_KEY_ORDER_ID = "BUNDLE_KEY_ORDER_ID";

    /**
     * The only way shown to pass the order id. Without the extra, getStringExtra leaves mOrderId
     * null.
     */
    public static void go(Activity activity, String orderId) {
        Intent intent = new Intent(activity, StorationOrderDetailActivity.class);
        intent.putExtra(BUNDLE_KEY_ORDER_ID, orderId);
        activity.startActivity(intent);
    }

    private TextView mStatusView;
    private TextView mTimeView;
    private TextView mCabView;
    private TextView mOrderView;
    private TextView mDeviceView;
    private TextView mAddressView;
    private TextView mMoneyView;
    private TextView mServerView;
    private Button mGoOnBtn;
    private String mOrderId;
    /**
     * Null until a successful response. refreshView reads it, so it runs only after the success
     * branch has set this field.
     */
    private OrderDetail mOrderDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mOrderId = getIntent().getStringExtra(BUNDLE_KEY_ORDER_ID);

        setTitle("订单详情");

        mStatusView = findViewById(R.id.status);
        mTimeView = findViewById(R.id.in_time);
        mCabView = findViewById(R.id.cab);
        mOrderView = findViewById(R.id.order);
        mDeviceView = findViewById(R.id.device);
        mAddressView = findViewById(R.id.address);
        mMoneyView = findViewById(R.id.money);
        mGoOnBtn = findViewById(R.id.goon_btn);
        mServerView = findViewById(R.id.server);

        mServerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read at click time, so a value saved after the page opened is
                // still used.
                String phone = SharedPreferenceHelper.getString("SP_KEY_SERVICE_PHONE");
                SystemUtil.callPhone(StorationOrderDetailActivity.this, phone);
            }
        });

        mGoOnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StorationOrderDetailActivity.this, HomeActivity.class);
                // Tells HomeActivity which fragment to open. This activity is not finished, so it
                // stays on the back stack.
                intent.putExtra("BUNDLE_KEY_TARGET_FRAGMENT", "FRAGMENT_TAG_STORE");

                StorationOrderDetailActivity.this.startActivity(intent);
            }
        });

        fetchData();
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_storation_order_detail;
    }

    /**
     * Runs only after mOrderDetail is set. Each field except the status and cab name gets a fixed
     * label prefix before it is shown.
     */
    private void refreshView() {
        mStatusView.setText(mOrderDetail.status_name);
        mTimeView.setText("存餐时间 " + mOrderDetail.in_date);
        mCabView.setText("箱号：" + mOrderDetail.cab);
        mOrderView.setText("订单号：" + mOrderDetail.id);
        mDeviceView.setText(mOrderDetail.cab_name);
        mAddressView.setText("地址：" + mOrderDetail.address);
        mMoneyView.setText("本单支付金额：¥" + StringUtil.getFen2YuanDisplay(mOrderDetail.real_pay));
    }

    private void fetchData() {
        Map<String, String> params = new HashMap<>();

        params.put("id", mOrderId);

        // Puts the page into its loading state before the request. Each callback path ends in
        // gotoSuccess or gotoError, so the page always leaves it.
        gotoLoading();

        ApiHelper.getInstance().getService().inOrderDetail(params).enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<InOrderDetailResp>>() {
            @Override
            public void onResponse(Call<ApiRespWrapper<InOrderDetailResp>> call, Response<ApiRespWrapper<InOrderDetailResp>> response) {
                if (response.body().code == Constant.ApiCode.SUCCESS) {
                    // The order itself sits under result.info in the response wrapper.
                    mOrderDetail = response.body().result.info;

                    // The state switches to success before refreshView fills the content views.
                    gotoSuccess();
                    refreshView();
                } else {
                    gotoError();
                }
            }

            @Override
            public void onFailure(Call<ApiRespWrapper<InOrderDetailResp>> call, Throwable t) {
                gotoError();
            }
        }));
    }
}
