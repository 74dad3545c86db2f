/*
 * Wraps the PayResp payment data returned for a deposit.
 */
package com.evlaria.xqrider.api.resp;

public class DepositResp {

    public PayResp payInfo;
}
