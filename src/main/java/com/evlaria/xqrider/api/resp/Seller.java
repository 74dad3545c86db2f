package com.evlaria.xqrider.api.resp;

import java.util.List;

public class Seller {
    public String id;//商铺ID
    public String phone;//商铺电话
    public String address;//商铺地址
    public String title;//名字
    public int status;//1、让然生活，2、美味不用等，3、我有饭腔
    public double fee;//配送费
    public String id_specail;
    /**
     * Index 0 is longitude and index 1 is latitude, the reverse of DeviceInfo's lat, lng field
     * order.
     */
    public List<String> location;//商铺位置 [经度,纬度]
}
