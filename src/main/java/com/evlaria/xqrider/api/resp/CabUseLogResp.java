/*
 * Holds one record's summary fields, such as totals, status, password and remaining count, plus a
 * list of per-user entries.
 */
package com.evlaria.xqrider.api.resp;

import java.util.List;

public class CabUseLogResp {

    public String id;
    public String did;
    public int total;
    public int already;
    public int status;
    public String cab;
    public String passwd;
    public int base;
    public String uid;
    public int remain;

    public List<ListItem> list;

    /**
     * Each entry carries user, channel and cabinet, with both a text date and a numeric dateline.
     */
    public static class ListItem {
        public String uid;
        public String id;
        public String user_nick;
        public int channel;
        public String user_phone;
        public String out_date;
        public long dateline;
        public String did;
        public String cab;
    }
}
