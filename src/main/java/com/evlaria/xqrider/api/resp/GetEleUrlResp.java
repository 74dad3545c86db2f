/*
 * Holds one url string and nothing else.
 */
package com.evlaria.xqrider.api.resp;

public class GetEleUrlResp {

    public String url;
}
