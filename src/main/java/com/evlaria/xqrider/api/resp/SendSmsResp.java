package com.evlaria.xqrider.api.resp;

/**
 * 发送短信验证码 响应
 */
@SuppressWarnings("unused")
public class SendSmsResp {
}
