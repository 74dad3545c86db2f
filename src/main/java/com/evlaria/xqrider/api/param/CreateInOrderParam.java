package com.evlaria.xqrider.api.param;

/**
 * Request to open a delivery order, with separate counts for large and small boxes.
 */
public class CreateInOrderParam {
    public String did;//终端ID
    public String passwd;//密码
    public int base;//基础价格
    public int t;//投放类型 0：直投，1：充电
    public int l_num;//大框使用数量
    public int s_num;//小框使用数量

}
