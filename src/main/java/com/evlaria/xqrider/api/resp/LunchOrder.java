/*
 * Describes one lunch order with display info, seller, pricing and timing fields.
 */
package com.evlaria.xqrider.api.resp;

import java.util.List;

public class LunchOrder {

    public Info info;
    /**
     * Resolves to the inner LunchOrder.Seller below, not the top-level Seller class, whose
     * location is a list.
     */
    public Seller seller;
    public String exp_time;
    public String id;
    public String code;
    public String use_time;
    public String id_specail;
    public String gid;
    /**
     * Boxed Double fields may be null, so unboxing needs a check.
     */
    public Double total_price;
    public Double real_pay;
    public long pay_time;
    public Double reward;

    public static class Info {

        public int fee;
        public String eat_type;
        public String sellerName;
        public String shopAddress;
        public String goodsName;
        public String goodImg;
        public String good_desc;
        public String userName;
        public List<String> openTime;
    }

    /**
     * Non-static, so each instance is tied to an enclosing LunchOrder.
     */
    public class Seller {
        public String id;
        public String phone;
        public String address;
        public String title;
        public int status;
        public double fee;
        public String id_specail;
        public String location;
    }
}
