/*
 * Holds prepay order fields with return and result codes, plus a second signature and a numeric
 * timestamp.
 */
package com.evlaria.xqrider.api.resp;

public class PayResp {
    public String appid;
    public String mch_id;
    public String nonce_str;
    public String sign;
    public String result_code;
    public String prepay_id;
    public String trade_type;
    public String return_code;
    public String return_msg;//回调信息

    public String paySign;//重签名
    public long timeStamp;//时间块


}
