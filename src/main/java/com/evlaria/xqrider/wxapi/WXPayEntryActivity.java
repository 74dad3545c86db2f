package com.evlaria.xqrider.wxapi;

import com.evlaria.xqrider.util.WxPayHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives WeChat's pay result and posts it as WxPayHelper.PayResultMsg; it takes WeChat's intent
 * as WXEntryActivity does.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(new WxPayHelper.PayResultMsg((PayResp) resp));
        }
        finish();
    }
}
