/*
 * Wraps the WeChat SDK's pay result, not the app's api PayResp, in a PayResultMsg holder.
 */
package com.evlaria.xqrider.util;

import com.tencent.mm.opensdk.modelpay.PayResp;

public class WxPayHelper {

    public static class PayResultMsg {
        public PayResp mPayResp;

        public PayResultMsg(PayResp resp) {
            this.mPayResp = resp;
        }
    }

}
