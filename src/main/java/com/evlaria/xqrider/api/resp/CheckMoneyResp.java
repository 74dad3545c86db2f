package com.evlaria.xqrider.api.resp;

/**
 * Bounty, money and total are separate int amounts, not one balance.
 */
public class CheckMoneyResp {
    public int bounty;//当前用户赏金
    public int money;//当前用户余额
    public int total;//总信用值
}
