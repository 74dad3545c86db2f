/*
 * Binds deposit history entries to rows showing the deposited and bonus amounts, plus the date. A
 * red-packet button appears only on entries whose packet_id is above 0. Tapping it copies the
 * entry's packet fields into a new RedPacketNoticeResp and passes that to
 * SystemUtil.wxShareRedPacket.
 */
package com.evlaria.xqrider.adapter;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.api.resp.DepositHistoryResp;
import com.evlaria.xqrider.api.resp.RedPacketNoticeResp;
import com.evlaria.xqrider.util.StringUtil;
import com.evlaria.xqrider.util.SystemUtil;

import java.util.List;

public class InvestHistoryAdapter extends BaseQuickAdapter<DepositHistoryResp.ListItem, BaseViewHolder> {
    public InvestHistoryAdapter(List<DepositHistoryResp.ListItem> data) {
        super(R.layout.item_invest_history, data);
    }

    /**
     * Html.fromHtml turns the font tags into colored spans, so both amounts appear highlighted
     * within one TextView.
     */
    @Override
    protected void convert(BaseViewHolder helper, final DepositHistoryResp.ListItem item) {
        ((TextView) helper.getView(R.id.money)).setText(Html.fromHtml("充值金额: <font color='#f38032'>"
                + StringUtil.yuanDisplay(item.price)
                + "元</font>, 奖励金额: <font color='#f38032'>"
                + StringUtil.yuanDisplay(item.award_bounty) + "元</font>"));

        helper.setText(R.id.time, item.date);

        // The flag passed to setGone is visibility: true shows the button and false hides it.
        if (item.packet_id > 0) {
            helper.setGone(R.id.red_package, true);

            // The listener is replaced on every bind, so a recycled row always shares the entry it
            // currently shows.
            helper.getView(R.id.red_package).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RedPacketNoticeResp redPacketNoticeResp = new RedPacketNoticeResp();
                    // Concatenation turns the numeric id into a string, for example 42 becomes
                    // "42".
                    redPacketNoticeResp.packet_id = item.packet_id + "";
                    redPacketNoticeResp.token = item.packet_token;
                    redPacketNoticeResp.share_img = item.packet_share_img;
                    redPacketNoticeResp.share_des = item.packet_share_des;

                    SystemUtil.wxShareRedPacket(redPacketNoticeResp);
                }
            });
        } else {
            // Hiding the button on the else branch stops a row recycled from a packet entry from
            // keeping the button visible.
            helper.setGone(R.id.red_package, false);
        }
    }
}
