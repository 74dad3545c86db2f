/*
 * Shows one cabinet's storage record: the cabinet, counts of stored and collected orders, the
 * current password and a list of pickup records. Views are found in onCreate, which runs on the
 * first show. updateData then supplies the device info and log response and fills the views, so
 * show must come before updateData, and updateData must come before any button is pressed. The
 * open-box button queues a reopen request for the log's id and closes at once. The copy button
 * puts a storage message, built from the device address, cabinet and password, on the clipboard.
 */
package com.evlaria.xqrider.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evlaria.xqrider.Constant;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.XqApplication;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.RetrofitCallbackImp;
import com.evlaria.xqrider.api.XqApiCallback;
import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.api.resp.CabUseLogResp;
import com.evlaria.xqrider.api.resp.HomeOrderListResp;
import com.evlaria.xqrider.api.resp.ReopenResp;
import com.evlaria.xqrider.util.StringUtil;
import com.evlaria.xqrider.util.SystemUtil;
import com.evlaria.xqrider.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class CabUseLogDialog extends BaseFullScreenDialog {
    /**
     * Kept as an Activity because the row adapter needs one to start a phone call.
     */
    private Activity mContext;

    // 存餐信息
    private TextView mCabView;
    private View mCloseBtn;
    private TextView mOrderCountView;
    private TextView mPasswordView;
    private TextView mOpenBoxBtn;
    private TextView mCopyInfoBtn;
    private FlatRecyclerView mHistoryRv;
    private CabUseLogAdapter mAdapter;

    private HomeOrderListResp.DeviceListItem.DeviceInfo mDeviceInfo;
    private CabUseLogResp mData;

    public CabUseLogDialog(Activity context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCabView = findViewById(R.id.cab);
        mCloseBtn = findViewById(R.id.close_btn);
        mOrderCountView = findViewById(R.id.order_count);
        mPasswordView = findViewById(R.id.password);
        mOpenBoxBtn = findViewById(R.id.open_box_btn);
        mCopyInfoBtn = findViewById(R.id.copy_info_btn);
        mHistoryRv = findViewById(R.id.fetch_record_rv);
        mHistoryRv.setLayoutManager(new LinearLayoutManager(XqApplication.getInstance()));
        mAdapter = new CabUseLogAdapter(mContext);
        mHistoryRv.setAdapter(mAdapter);

        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mOpenBoxBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reopen is queued before dismiss, so its reply still arrives and toasts after the
                // dialog has closed.
                reopen();
                dismiss();
            }
        });
        mCopyInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads mDeviceInfo and mData, which only updateData sets.
                SystemUtil.copyToClipBoard(StringUtil.buildStorationMsg(mDeviceInfo.address, mData
                        .cab, mData.passwd));
                ToastUtil.actionSuccess("已复制存餐信息");
                dismiss();
            }
        });
    }

    private void reopen() {
        Map<String, String> params = new HashMap<>(1);
        // Only the log's id is sent, and the map is sized for that single entry.
        params.put("id", mData.id);
        ApiHelper.getInstance().getService().reopen(params).enqueue(new XqApiCallback<ApiRespWrapper<ReopenResp>>(new RetrofitCallbackImp<ApiRespWrapper<ReopenResp>>() {
            @Override
            public void onResponse(Call<ApiRespWrapper<ReopenResp>> call, Response<ApiRespWrapper<ReopenResp>> response) {
                // A SUCCESS code shows a fixed success toast; any other code shows the server's
                // msg as it is.
                if (response.body().code == Constant.ApiCode.SUCCESS) {
                    ToastUtil.actionSuccess("开箱成功");
                } else {
                    ToastUtil.showRawToast(response.body().msg);
                }
            }

            @Override
            public void onFailure(Call<ApiRespWrapper<ReopenResp>> call, Throwable t) {
            }
        }));
    }

    /**
     * Replaces both fields and redraws. It must follow show, since the views it writes to are
     * found in onCreate.
     */
    public void updateData(HomeOrderListResp.DeviceListItem.DeviceInfo deviceInfo, CabUseLogResp resp) {
        mDeviceInfo = deviceInfo;
        mData = resp;

        refrshView();
    }

    private void refrshView() {
        mCabView.setText(mData.cab);

        // Html.fromHtml turns the font tags into colored spans. With base 5 and already 2, the
        // line reads 共存5单，已取出2单, and both numbers take the tag's color.
        String orderCountStr = "共存<font color='#f38032'>" + mData.base + "</font>单，已取出<font color='#f38032'>" + mData.already + "</font>单";
        mOrderCountView.setText(Html.fromHtml(orderCountStr));

        // An empty or null passwd shows 无 instead of a blank.
        String passwordStr = "当前密码 <font color='#f33432'>" + (TextUtils.isEmpty(mData.passwd) ? "无" : mData.passwd) + "</font>";
        mPasswordView.setText(Html.fromHtml(passwordStr));

        // setNewData swaps the adapter's whole list for the list in the response.
        mAdapter.setNewData(mData.list);
    }

    @Override
    protected int contentLayout() {
        return R.layout.dialog_cab_use_log;
    }

    /**
     * Binds each pickup record to a row showing the nickname, phone and pickup time, plus a call
     * button for that row.
     */
    class CabUseLogAdapter extends BaseQuickAdapter<CabUseLogResp.ListItem, BaseViewHolder> {
        private Activity mContext;

        public CabUseLogAdapter(Activity context) {
            super(R.layout.item_cab_use_log);
            this.mContext = context;
        }

        @Override
        protected void convert(BaseViewHolder helper, CabUseLogResp.ListItem item) {
            helper.setText(R.id.name, item.user_nick);
            helper.setText(R.id.phone, item.user_phone);
            helper.setText(R.id.time, item.out_date);
            helper.getView(R.id.call).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item captured here belongs to this row, so each button dials its own
                    // record's number.
                    SystemUtil.callPhone(mContext, item.user_phone);
                }
            });
        }
    }
}
