/*
 * Holds banners, type filter options and goods entries for a listing.
 */
package com.evlaria.xqrider.api.resp;

import java.util.List;

public class LunchGoodsListResp {

    /**
     * Reuses BannerResp.ListItem, so field changes there affect this list too.
     */
    public List<BannerResp.ListItem> banner;
    public List<TypeListItem> type;
    public List<ListItem> list;

    public static class TypeListItem {

        /**
         * Value and label pair, one option per type.
         */
        public int value;
        public String label;

    }

    public static class ListItem {

        public String id;
        public String img;
        public String name;
        public String e_type;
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
        public double reward;
        public int eat_type;
        /**
         * Seller is a plain string here, whereas LunchGoodsInfoResp holds a Seller object.
         */
        public String seller;
        public List<String> open_time;
    }
}
