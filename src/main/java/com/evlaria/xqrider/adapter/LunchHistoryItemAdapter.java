/*
 * Shows one device's orders as grid cells, each with its cab description and a copy button.
 * Copying puts a storage message built from address, cab_des and passwd on the clipboard, shows a
 * toast, and records the item as copied through XqHelper. It then redraws so the button becomes
 * disabled. The button is enabled only for items with status 0 that have not been copied yet.
 */
package com.evlaria.xqrider.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.api.resp.HomeOrderListResp;
import com.evlaria.xqrider.util.StringUtil;
import com.evlaria.xqrider.util.SystemUtil;
import com.evlaria.xqrider.util.ToastUtil;
import com.evlaria.xqrider.util.XqHelper;

import java.util.List;

public class LunchHistoryItemAdapter extends BaseQuickAdapter<HomeOrderListResp.DeviceListItem.OrderListItem, BaseViewHolder> {

    public LunchHistoryItemAdapter(List<HomeOrderListResp.DeviceListItem.OrderListItem> data) {
        super(R.layout.item_store_lunch_history, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final HomeOrderListResp.DeviceListItem.OrderListItem item) {
        helper.setText(R.id.number, item.cab_des);
        helper.setEnabled(R.id.copy_btn, isEnable(item));


        helper.getView(R.id.copy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtil.copyToClipBoard(StringUtil.buildStorationMsg(item.address, item.cab_des, item.passwd));
                ToastUtil.actionSuccess("已复制存餐信息");

                XqHelper.copiedOrderListItem(item);
                // Rebinding every cell makes isEnable read the new copied state, which disables
                // this button.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The copied check comes first, so a copied item stays disabled whatever its status.
     */
    private boolean isEnable(HomeOrderListResp.DeviceListItem.OrderListItem item) {
        if (XqHelper.ifCopiedOrderListItem(item)) {
            return false;
        }

        return item.status == 0;
    }
}
