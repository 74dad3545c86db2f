/*
 * Holds service phone, order countdown and two bounty amounts.
 */
package com.evlaria.xqrider.api.resp;

public class SystemResp {
    /**
     * result : {"service_phone":"12345678889","order_countdown":"62"}
     */


    public String service_phone;//客服电话
    /**
     * Kept as a string, so numeric use needs parsing.
     */
    public String order_countdown;//订单有效时间,单位分钟
    public int complete_info_bounty;//完善资料，进行实名认证后得到的赏金数
    public int eid_verify_award;//刷身份证成功获取的赏金
}
