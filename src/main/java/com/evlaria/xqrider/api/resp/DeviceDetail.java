package com.evlaria.xqrider.api.resp;

import java.util.List;

public class DeviceDetail {

    /**
     * All device data sits under info; the outer object has nothing else.
     */
    public Info info;

    public static class Info {

        public String did;//终端ID
        public String name;//终端名称
        /**
         * is_ele and is_meituan are int switches, not booleans.
         */
        public int is_ele;//是否开关饿了么
        public int is_meituan;//是否开关美团
        public String address;//终端详细地址
        public String service_phone;//客服电话
        public String avatar;//终端logo地址
        public int empty_box_num;//空箱数量
        public List<Box> box;//格口数据
        public static class Box {
    
            /**
             * cost : 2
             * 每次投放消耗的分数
             */
            public int cost;
            /**
             * order_max : 2
             * 每次订单最多使用的格口数
             */
            public int order_max;
            /**
             * 尺寸  1 大箱 2 小箱
             */
            public int size;
            /**
             * Only 1 means usable; treat any other value, including the default 0, as unavailable.
             */
            public int empty;//格口是否可用 1为可用
            public int discount;//无价格
        }
    }
}
