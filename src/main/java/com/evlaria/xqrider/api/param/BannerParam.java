package com.evlaria.xqrider.api.param;

/**
 * Request body for the banner query; src picks the client platform by number.
 */
public class BannerParam {

    public int src;//用户来源 1-Android端 2-IOS端
    public String did;
}
