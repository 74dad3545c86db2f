/*
 * Holds a list of deposit records combining payment details, red packet sharing data and bounty
 * awards.
 */
package com.evlaria.xqrider.api.resp;

import java.util.List;

public class DepositHistoryResp {

    public List<ListItem> list;

    public static class ListItem {
        /**
         * id : 1
         * price : 89
         * status : 0
         * date : 2018-08-21 00:00:00
         * dateline : 1534841279
         */

        public String id;
        public String uid;
        /**
         * Stored as a double although the sample shows an integer value such as 89.
         */
        public double price;//价格，单位可以是分
        public int status;//状态转换，如果有需要，可以进行转换
        public String date;
        /**
         * Numeric timestamp kept alongside the textual date field above.
         */
        public long dateline;
        public long packet_id;//红包id
        public String packet_share_img;//分享红包图片
        public String packet_token;//红包领取条件
        public String packet_share_des;//分享红包描述
        public String out_trade_no;//支付流水号
        public String transaction_id;//微信支付流水号
        public double award_bounty;//赏金
        public long complete_time;//提交完成时间
    }
}
