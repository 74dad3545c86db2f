/*
 * Holds a seller's contact, location, description and lists of image and license strings.
 */
package com.evlaria.xqrider.api.resp;

import java.util.List;

public class LunchSellerInfoResp {

    public String address;
    public String phone;
    public List<String> img;
    public int status;
    public String logo;
    public String desc;
    public String location;
    public List<String> license;
    public String title;

}
