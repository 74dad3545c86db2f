/*
 * Holds a list of LunchOrder entries with no other fields.
 */
package com.evlaria.xqrider.api.resp;

import java.util.List;

public class LunchOrderListResp {

    public List<LunchOrder> list;

}
