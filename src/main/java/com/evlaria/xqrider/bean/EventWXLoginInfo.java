/*
 * Holds one public string field and nothing else.
 */
package com.evlaria.xqrider.bean;

public class EventWXLoginInfo {
    /**
     * 微信登录信息
     */
    public String loginData;
}
