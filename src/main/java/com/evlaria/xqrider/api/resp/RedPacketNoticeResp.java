package com.evlaria.xqrider.api.resp;

public class RedPacketNoticeResp {
    /**
     * flag : true
     * packet_id : 1
     * share_des : share_des
     * token : token
     */

    public boolean flag;//领取结果
    /**
     * A string here, while DepositHistoryResp.packet_id is a long.
     */
    public String packet_id;//红包id
    public String share_img;//分享红包图片
    public String share_des;//分享红包描述
    public String token;//红包领取条件
}
