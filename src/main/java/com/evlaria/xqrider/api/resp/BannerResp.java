/*
 * Holds a list of banner entries, each with id, title, image, link, status and type.
 */
package com.evlaria.xqrider.api.resp;

import java.util.List;

/**
 * Banner 页面返回对象
 */
public class BannerResp {

    /**
     * id : 12
     * title : 来自官方的通知
     * status : 0
     * type : 0
     */

    public List<ListItem> list;

    /**
     * Also reused as the banner element type in LunchGoodsListResp.
     */
    public static class ListItem {

        public String id;
        public String title;
        public String img;
        public String href;
        public int status;
        public int type;
    }
}
