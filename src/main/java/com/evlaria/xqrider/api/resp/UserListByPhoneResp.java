/*
 * Holds a list of user entries with identity, avatar and integer money, bounty and debt values.
 */
package com.evlaria.xqrider.api.resp;

import java.util.List;

public class UserListByPhoneResp {

    public List<Item> list;

    public static class Item {
        public String uid;
        public String phone;
        public String nick;
        public String avatar;
        public int money;
        public int bounty;
        public int debt_value;
    }
}
