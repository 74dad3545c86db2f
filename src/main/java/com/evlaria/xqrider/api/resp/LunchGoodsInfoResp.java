package com.evlaria.xqrider.api.resp;

import java.util.List;

public class LunchGoodsInfoResp {

    /**
     * id : 595e5b5c63cb973a6472
     * name : 潮汕肠粉【主题】66666
     * num : 0
     * add_time : 1500861022
     * update_time : 1500861240
     * type : 1
     * dist : TGW0002
     * status : 1
     * content : <p>感人七夜达啊啊啊啊啦啦啦啦啦啦啦11111222</p>
     * id_specail : 2chah9cmsAKo
     * m_price : 10
     * price : 10
     * def_num : 1
     * open_time : ["","12:00-14:00"]
     * reward : 9.9599999999999991
     * eat_type : 1
     * eat_type_name : 满减
     */

    public String id;
    public String img;
    public String name;
    public int num;
    public long add_time;
    public long update_time;
    public int type;
    public String dist;
    public int status;
    public String content;
    public String id_specail;
    public double m_price;
    public double price;
    public int def_num;
    /**
     * A double; the sample 9.9599999999999991 shows binary rounding, so round before display.
     */
    public double reward;
    public int eat_type;
    public String eat_type_name;
    public long exp_time;
    /**
     * May contain empty strings, as in the sample ["","12:00-14:00"].
     */
    public List<String> open_time;
    public String endTime;
    /**
     * This is the top-level Seller class, not LunchOrder's inner Seller.
     */
    public Seller seller;
    public double realPay;

}
