/*
 * Wraps one boolean flag returned by the tutorial check.
 */
package com.evlaria.xqrider.api.resp;

public class CheckTutorialResp {

    /**
     * flag : true
     */

    public boolean flag;
}
