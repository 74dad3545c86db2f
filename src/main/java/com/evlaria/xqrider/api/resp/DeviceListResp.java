package com.evlaria.xqrider.api.resp;

import java.util.List;

/**
 * Nearby device list whose entries use the shared DeviceInfo type.
 */
public class DeviceListResp {
    /**
     * name : 学三
     * lat : 29.562874
     * address : 学三下面的内院
     * lng : 106.468785
     * did : TGW0001
     * distance : 6143.88768811955
     */

    public List<DeviceInfo> list;
}
