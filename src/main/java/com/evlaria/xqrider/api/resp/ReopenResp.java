/*
 * Holds one cabinet string field, cab_str, and nothing else.
 */
package com.evlaria.xqrider.api.resp;

public class ReopenResp {

    /**
     * cab_str : 3-7-3-1-17-1-0-0-2-1-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0-0
     */

    public String cab_str;
}
