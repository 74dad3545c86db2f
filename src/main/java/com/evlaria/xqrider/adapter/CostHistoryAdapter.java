/*
 * Binds each cost log entry to an item_cost_history row. A row shows the device name, the date,
 * the price as a negative yuan amount, and a one-line summary of the entry's g_list counts built
 * by constructOperationInfo.
 */
package com.evlaria.xqrider.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.api.resp.CostLogResp;
import com.evlaria.xqrider.util.StringUtil;

import java.util.List;

public class CostHistoryAdapter extends BaseQuickAdapter<CostLogResp.ListItem, BaseViewHolder> {
    public CostHistoryAdapter(List<CostLogResp.ListItem> data) {
        super(R.layout.item_cost_history, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CostLogResp.ListItem item) {
        helper.setText(R.id.device_name, item.device_name);
        helper.setText(R.id.operation_info, constructOperationInfo(item));
        helper.setText(R.id.time, item.date);
        // The price is formatted by StringUtil.yuanDisplay and then prefixed with a minus sign,
        // because these rows record spending.
        helper.setText(R.id.money, "-" + StringUtil.yuanDisplay(item.price) + "元");
    }

    /**
     * Joins the entries as "name: count次" separated by ", ". For example, A with count 2 and B
     * with count 1 give "A: 2次, B: 1次". A null item or a null list gives an empty string.
     */
    private String constructOperationInfo(CostLogResp.ListItem item) {
        StringBuilder infoSb = new StringBuilder();
        if ((item != null) && (item.g_list != null)) {
            for (CostLogResp.ListItem.GListItem gListItem : item.g_list) {
                // The separator goes only before the second and later entries, so the text never
                // starts with a comma.
                if (infoSb.length() != 0) {
                    infoSb.append(", ");
                }
                infoSb.append(gListItem.name + ": " + gListItem.count + "次");
            }
        }

        return infoSb.toString();
    }
}
