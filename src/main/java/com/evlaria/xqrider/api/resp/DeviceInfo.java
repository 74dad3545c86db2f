package com.evlaria.xqrider.api.resp;

import java.io.Serializable;

/**
 * Serializable and shared by DeviceListResp and NearDeviceResp, so field changes affect both
 * responses.
 */
public class DeviceInfo implements Serializable {
    /**
     * name : 学三
     * lat : 29.562874
     * address : 学三下面的内院
     * lng : 106.468785
     * did : TGW0001
     * distance : 6143.88768811955
     */

    public String name;
    public double lat;
    public String address;
    public double lng;
    public String did;
    public double distance;
    public String avatar;//设备头像
    public int empty_box_num;//终端空箱数量
    public int empty_sbox_num;//终端可用的小箱子数量
    public int empty_lbox_num;//终端可用的大箱子数量
}
