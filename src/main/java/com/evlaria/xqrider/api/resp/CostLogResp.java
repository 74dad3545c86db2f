/*
 * Holds a list of cost entries; each entry has an id, user id, decimal price, date string, device
 * name and a nested list of goods lines with a count and name.
 */
package com.evlaria.xqrider.api.resp;

import java.util.List;

public class CostLogResp {


    /**
     * list : [{"id":"1","uid":"1","price":18.8,"date":"13321255853","g_list":[]},{"id":"1","uid":"1","price":13.8,"date":"13321255853","g_list":[]},{"id":"1","uid":"1","price":12.8,"date":"13321255853","g_list":[]},{"id":"1","uid":"1","price":3.8,"date":"13321255853","g_list":[]},{"id":"1","uid":"1","price":5.8,"date":"13321255853","g_list":[{"count":3,"name":"书"},{"count":1,"name":"笔"}]}]
     */

    public List<ListItem> list;

    public static class ListItem {
        /**
         * id : 1
         * uid : 1
         * price : 18.8
         * date : 13321255853
         * g_list : []
         */

        public String id;
        public String uid;
        /**
         * Price is a double, so sample values like 18.8 keep their fraction.
         */
        public double price;
        /**
         * The date is kept as a string, not a number.
         */
        public String date;
        public String device_name;
        public List<GListItem> g_list;

        public static class GListItem {
            /**
             * count : 3
             * name : 书
             */

            public int count;
            public String name;
        }
    }
}
