/*
 * Shows a seller's profile for the id given at launch: one request fills name, address, logo,
 * phone and description, and two two-column image grids for license pictures and environment
 * pictures. The base activity's loading, success and error states wrap that request, and retrying
 * from the error state repeats it.
 */
package com.evlaria.xqrider.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evlaria.xqrider.Constant;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.RetrofitCallbackImp;
import com.evlaria.xqrider.api.XqApiCallback;
import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.api.resp.LunchSellerInfoResp;
import com.evlaria.xqrider.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class SellerDetailActivity extends BaseActivity {

    /**
     * Starts the screen for one seller; the id is the only input the screen needs.
     */
    public static void go(Activity activity, String id) {
        Intent intent = new Intent(activity, SellerDetailActivity.class);
        intent.putExtra(BUNDLE_KEY_SELLER_ID, id);
        activity.startActivity(intent);
    }

    private static final String BUNDLE_KEY_SELLER_ID = "BUNDLE_KEY_SELLER_ID";


    private TextView mNameView;
    private TextView mAddressView;
    private ImageView mLogoView;
    private TextView mPhoneView;
    private TextView mDescView;
    private RecyclerView mLicensRv;
    private RecyclerView mEnviRv;

    private LunchSellerInfoResp mLunchSellerInfoResp;


    //商家ID
    private String mSellerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; every load, including retries, sends this same id.
        mSellerId = getIntent().getStringExtra(BUNDLE_KEY_SELLER_ID);
        setTitle("商家");

        mNameView = findViewById(R.id.store_name);
        mAddressView = findViewById(R.id.address);

        mLogoView = findViewById(R.id.logo);
        mPhoneView = findViewById(R.id.phone);
        mDescView = findViewById(R.id.desc);

        mLicensRv = findViewById(R.id.licens_rv);
        // Both picture lists use two columns; their adapters are attached only after data arrives.
        mLicensRv.setLayoutManager(new GridLayoutManager(this, 2));

        mEnviRv = findViewById(R.id.env_rv);
        mEnviRv.setLayoutManager(new GridLayoutManager(this, 2));

        refreshData();

    }

    @Override
    protected void onErrorRetry() {
        refreshData();
    }

    /**
     * Switches to loading, then on a success code shows content and fills the views; a refusal
     * shows the server message and the error state, and a network failure shows only the error
     * state.
     */
    private void refreshData() {
        gotoLoading();
        Map<String, String> param = new HashMap<>(2);
        param.put("id", mSellerId);
        ApiHelper.getInstance().getService().lunchSellerinfo(param).enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<LunchSellerInfoResp>>() {
            @Override
            public void onResponse(Call<ApiRespWrapper<LunchSellerInfoResp>> call, Response<ApiRespWrapper<LunchSellerInfoResp>> response) {
                if (response.body().code == Constant.ApiCode.SUCCESS) {
                    gotoSuccess();
                    // The response is stored before `refreshView` runs, which reads every field
                    // from it.
                    mLunchSellerInfoResp = response.body().result;
                    refreshView();
                } else {
                    ToastUtil.showRawToast(response.body().msg);
                    gotoError();
                }
            }

            @Override
            public void onFailure(Call<ApiRespWrapper<LunchSellerInfoResp>> call, Throwable t) {
                gotoError();
            }
        }));
    }

    /**
     * Logo and grid pictures load through Glide with the same default image as placeholder and on
     * error; each call builds fresh adapters that replace any from a previous load.
     */
    private void refreshView() {
        mNameView.setText(mLunchSellerInfoResp.title);
        mAddressView.setText(mLunchSellerInfoResp.address);
        Glide.with(this).load(mLunchSellerInfoResp.logo).apply(new RequestOptions().placeholder(R.drawable.default_img_1).error(R.drawable.default_img_1)).into(mLogoView);
        mPhoneView.setText(mLunchSellerInfoResp.phone);
        mDescView.setText(mLunchSellerInfoResp.desc);
        PicAdapter licenseAdapter = new PicAdapter(mLunchSellerInfoResp.license);
        mLicensRv.setAdapter(licenseAdapter);
        PicAdapter envAdapter = new PicAdapter(mLunchSellerInfoResp.img);
        mEnviRv.setAdapter(envAdapter);
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_store_detail;
    }


    /**
     * Grid adapter over a list of image URLs; each cell loads its URL into the item's picture view
     * with the shared default image.
     */
    class PicAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public PicAdapter(List<String> data) {
            super(R.layout.item_seller_pic, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, String item) {
            ImageView iv = baseViewHolder.getView(R.id.pic);
            Glide.with(SellerDetailActivity.this).load(item).apply(new RequestOptions().placeholder(R.drawable.default_img_1).error(R.drawable.default_img_1)).into(iv);
        }
    }

}
