package com.evlaria.xqrider.api.resp;

/**
 * 是否距离太远判定
 */
public class CheckDistanceResp {
    /**
     * distance : 3091
     * toofar : 1
     * msg : 你好，附近3公里内暂时没有终端了，我们会尽快建设哥
     */

    public int distance;
    /**
     * Int flag, not boolean; in the sample, distance 3091 with toofar 1 matches the 3 km message.
     */
    public int toofar;
    public String msg;
}
