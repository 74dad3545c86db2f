/*
 * Holds a count plus a list of order entries, each with status, cost, text dates and a nested
 * device name and address.
 */
package com.evlaria.xqrider.api.resp;

import java.util.List;

public class InOrderListResp {
    public int count;
    public List<ListItem> list;

    public static class ListItem {
        public String id;
        public String status_name;
        public String did;
        public String cab_des;
        public String in_date;
        public int real_pay;
        public String uid;
        public int status;
        public Device device;

        public static class Device {
            public String name;
            public String address;
        }
    }
}
