/*
 * Pairs a bounty description text with an integer price amount.
 */
package com.evlaria.xqrider.api.resp;

public class BountyResp {
    /**
     * des : 您的校园代言人订单记录奖励，投放一次奖励20分！
     * price : 20
     */

    public String des;
    public int price;
}
