/*
 * Holds the created order's id and its cabinet data string.
 */
package com.evlaria.xqrider.api.resp;

public class CreateInOrderResp {
    public String cabsStr;//格口数据
    public String id;//订单ID
}
