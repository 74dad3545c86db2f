package com.evlaria.xqrider.api.resp;

/**
 * Shared via InOrderDetailResp.info; real_pay holds whole coins as an int.
 */
public class OrderDetail {

    public String id;//订单id
    public String status_name;//状态描述（进行中/已完成/已超时）
    public String address;//终端地址
    public String cab;//格口
    public String cab_name;//格口描述
    public int status;//订单状态
    public String passwd;//投递密码
    public String did;//终端id
    public String in_date;//投递时间
    public int real_pay;//消耗口币
}
