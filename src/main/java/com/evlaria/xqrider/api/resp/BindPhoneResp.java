/*
 * Single flag: whether login signature and cache must be refreshed.
 */
package com.evlaria.xqrider.api.resp;

public class BindPhoneResp {
    public boolean need_reload;//是否需要重新登陆签名并且刷新缓存
}
