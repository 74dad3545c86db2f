/*
 * Lets the user pick one of the existing accounts tied to a phone number and bind to it. go passes
 * the phone in the intent. onCreate reads it, sets up the list and fetches the accounts for that
 * phone, showing the base loading and error pages around the request. The first account is
 * preselected, a tap changes mSelectedUser and redraws the list, and the bind button sends the
 * phone and the chosen uid. On success, the returned user becomes the logged-in state and the
 * result screen replaces this one.
 */
package com.evlaria.xqrider.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.evlaria.xqrider.api.resp.UserInfoResp;
import com.evlaria.xqrider.api.resp.UserListByPhoneResp;
import com.evlaria.xqrider.util.StringUtil;
import com.evlaria.xqrider.util.SystemUtil;
import com.evlaria.xqrider.util.ToastUtil;
import com.evlaria.xqrider.util.UserInfoManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class BindOldAccountActivity extends BaseActivity {
    private View mBindBtn;
    private String mPhone;
    private RecyclerView mRv;
    private UserListAdapter mAdapter;
    /**
     * The chosen account. The adapter marks the row whose item is this same object (reference
     * equality), so it must come from the adapter's current list.
     */
    private UserListByPhoneResp.Item mSelectedUser;

    public static void go(Activity activity, String phone) {
        Intent intent = new Intent(activity, BindOldAccountActivity.class);
        intent.putExtra(Constant.BUNDLE_KEY_PHONE, phone);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPhone = getIntent().getStringExtra(Constant.BUNDLE_KEY_PHONE);

        setTitle("绑定微信");
        mBindBtn = findViewById(R.id.bind_btn);
        mRv = findViewById(R.id.rv);
        mAdapter = new UserListAdapter();

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                mSelectedUser = (UserListByPhoneResp.Item)adapter.getData().get(position);
                // Redraws every row, so the old selection loses its check mark and the new one
                // gains it.
                mAdapter.notifyDataSetChanged();
            }
        });

        mRv.setLayoutManager(new LinearLayoutManager(this));
        mRv.setAdapter(mAdapter);

        mBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone2User();
            }
        });

        refreshData();
    }

    private void refreshData() {
        fetchUserListByPhone();
    }

    /**
     * Called by the base reload button after a failed fetch, and fetches the list again.
     */
    @Override
    protected void onErrorRetry() {
        refreshData();
    }

    private void bindPhone2User() {
        // Nothing is sent until an account is selected, which stays the case when the fetch
        // returned no accounts.
        if (mSelectedUser == null) {
            return;
        }

        Map<String, String> params = new HashMap<>(1);
        params.put("phone", mPhone);
        params.put("uid", mSelectedUser.uid);

        // The modal dialog blocks further taps while the request runs. Both callbacks hide it.
        showLoading();
        ApiHelper.getInstance().getService().bindPhone2User(params).enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<UserInfoResp>>() {
            @Override
            public void onResponse(Call<ApiRespWrapper<UserInfoResp>> call, Response<ApiRespWrapper<UserInfoResp>> response) {
                hideLoading();
                if (response.body().code == Constant.ApiCode.SUCCESS) {
                    // The returned user info goes to UserInfoManager.resetOnLogin before the
                    // result screen opens. This screen is then finished, so back does not return
                    // to it.
                    UserInfoManager.getInstance().resetOnLogin(response.body().result);
                    SystemUtil.jumpTo(BindOldAccountActivity.this, BindOldAccountResultActivity.class);
                    finish();
                } else {
                    ToastUtil.showRawToast(response.body().msg);
                }
            }

            @Override
            public void onFailure(Call<ApiRespWrapper<UserInfoResp>> call, Throwable t) {
                hideLoading();
            }
        }));
    }

    private void fetchUserListByPhone() {
        Map<String, String> params = new HashMap<>(1);
        params.put("phone", mPhone);

        gotoLoading();
        ApiHelper.getInstance().getService().getUserListByPhone(params).enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<UserListByPhoneResp>>() {
            @Override
            public void onResponse(Call<ApiRespWrapper<UserListByPhoneResp>> call, Response<ApiRespWrapper<UserListByPhoneResp>> response) {
                // The content is shown for any response that arrives, even with a non-SUCCESS
                // code. In that case, or with an empty list, the list and selection are left as
                // they were.
                gotoSuccess();

                if (response.body().code == Constant.ApiCode.SUCCESS) {
                    List<UserListByPhoneResp.Item> items = response.body().result.list;
                    if (items != null && items.size() > 0) {
                        // The first account is preselected, so the user can bind with a single
                        // tap.
                        mSelectedUser = items.get(0);
                        mAdapter.setNewData(items);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiRespWrapper<UserListByPhoneResp>> call, Throwable t) {
                // A failed request shows the error page, whose reload button leads back here
                // through onErrorRetry.
                gotoError();
            }
        }));
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_bind_old_account;
    }

    /**
     * Each row shows the avatar, the nickname, and the balance and bounty formatted by
     * StringUtil.getFen2YuanDisplay. The check icon shows whether the row's item is mSelectedUser.
     */
    class UserListAdapter extends BaseQuickAdapter<UserListByPhoneResp.Item, BaseViewHolder> {

        public UserListAdapter() {
            super(R.layout.item_user_list, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, UserListByPhoneResp.Item item) {
            ImageView avatar = helper.getView(R.id.avatar);
            // The default avatar is shown while the image loads and if loading fails.
            Glide.with(BindOldAccountActivity.this).load(item.avatar).apply(new RequestOptions().placeholder(R.drawable.img_avatar_user_default).error(R.drawable.img_avatar_user_default)).into(avatar);

            helper.setText(R.id.name, item.nick);
            helper.setText(R.id.money, "账户余额：" + StringUtil.getFen2YuanDisplay(item.money) + "元，奖励金：" + StringUtil.getFen2YuanDisplay(item.bounty) + "元");

            if (item == mSelectedUser) {
                helper.setImageResource(R.id.check_btn, R.drawable.ic_checkcircle);
            } else {
                helper.setImageResource(R.id.check_btn, R.drawable.ic_checkcircle_unselect);
            }
        }
    }
}
