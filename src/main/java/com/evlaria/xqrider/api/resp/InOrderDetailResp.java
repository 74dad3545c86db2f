/*
 * Wraps a single OrderDetail in its info field; status, password, cabinet and cost live there.
 */
package com.evlaria.xqrider.api.resp;

public class InOrderDetailResp {
    /**
     * info : {"id":"11","status_name":"进行中","status":1,"passwd":"1234","in_date":"2018-08-27 17:57:12","cab":"4-4-3-5-0-1-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0","cab_name":"格口","real_pay":6}
     */

    public OrderDetail info;
}
