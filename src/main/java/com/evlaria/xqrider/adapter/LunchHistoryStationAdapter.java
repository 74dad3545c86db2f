/*
 * Lists stations, each with its orders in a nested five-column grid driven by
 * LunchHistoryItemAdapter. Tapping an order requests its cab use log by order id, and the host
 * activity's loading indicator shows while the call runs. On success, a CabUseLogDialog shows the
 * log together with the device info of the station that owns the order. On any other code, the
 * server's message is shown as a toast.
 */
package com.evlaria.xqrider.adapter;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evlaria.xqrider.Constant;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.XqApplication;
import com.evlaria.xqrider.activity.BaseActivity;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.RetrofitCallbackImp;
import com.evlaria.xqrider.api.XqApiCallback;
import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.api.resp.CabUseLogResp;
import com.evlaria.xqrider.api.resp.HomeOrderListResp;
import com.evlaria.xqrider.util.ToastUtil;
import com.evlaria.xqrider.view.CabUseLogDialog;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class LunchHistoryStationAdapter extends BaseQuickAdapter<HomeOrderListResp.DeviceListItem, BaseViewHolder> {

    private BaseActivity mHostActivity;
    /**
     * Holds only the most recently bound row's device info. The click handler uses the
     * item.device_info captured for each row instead, so the dialog names the right station even
     * after other rows have bound.
     */
    private HomeOrderListResp.DeviceListItem.DeviceInfo mDeviceInfo;

    public LunchHistoryStationAdapter(BaseActivity activity) {
        super(R.layout.item_store_lunch_history_station);
        mHostActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, final HomeOrderListResp.DeviceListItem item) {
        mDeviceInfo = item.device_info;
        helper.setText(R.id.station_name, mDeviceInfo.name);

        RecyclerView rv = helper.getView(R.id.rv);
        // Each bind creates a new layout manager and inner adapter, so a recycled row shows this
        // item's orders rather than the previous item's. The grid is built with the application
        // context.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(XqApplication.getInstance(), 5);
        rv.setLayoutManager(gridLayoutManager);

        LunchHistoryItemAdapter itemAdapter = new LunchHistoryItemAdapter(item.list);
        itemAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // getItem here reads from the inner grid adapter, so the position refers to an
                // order, not a station.
                HomeOrderListResp.DeviceListItem.OrderListItem orderListItem = (HomeOrderListResp.DeviceListItem.OrderListItem) adapter.getItem(position);
                showCabUseLog(orderListItem.id, item.device_info);
            }
        });
        rv.setAdapter(itemAdapter);
    }

    private void showCabUseLog(String logId, final HomeOrderListResp.DeviceListItem.DeviceInfo deviceInfo) {
        mHostActivity.showLoading();
        Map<String, String> postData = new HashMap<>(2);
        postData.put("id", logId);

        Call<ApiRespWrapper<CabUseLogResp>> call = ApiHelper.getInstance()
                .getService()
                .cabUseLog(postData);
        call.enqueue(new XqApiCallback<>(
                new RetrofitCallbackImp<ApiRespWrapper<CabUseLogResp>>() {
                    @Override
                    public void onResponse(Call<ApiRespWrapper<CabUseLogResp>> call, Response<ApiRespWrapper<CabUseLogResp>> response) {
                        // Loading is hidden in both branches and in onFailure, so the indicator
                        // never stays on screen after the call ends.
                        mHostActivity.hideLoading();
                        ApiRespWrapper<CabUseLogResp> respWrapper = response.body();
                        // Any code other than SUCCESS skips the dialog and shows the server's msg
                        // instead.
                        if (respWrapper.code == Constant.ApiCode.SUCCESS) {
                            CabUseLogResp cabUseLogResp = respWrapper.result;
                            CabUseLogDialog cabUseLogDialog = new CabUseLogDialog(mHostActivity);
                            cabUseLogDialog.show();
                            cabUseLogDialog.updateData(deviceInfo, cabUseLogResp);
                        } else {
                            ToastUtil.showRawToast(response.body().msg);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiRespWrapper<CabUseLogResp>> call, Throwable t) {
                        // A failed call only hides the loading indicator and shows no message.
                        mHostActivity.hideLoading();
                    }
                }
        ));
    }
}
