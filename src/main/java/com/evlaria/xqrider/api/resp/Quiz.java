package com.evlaria.xqrider.api.resp;

import java.util.List;

public class Quiz {
    /**
     * answer : 1
     * title : 投放垃圾一次得到的赏金为多少？    0.5K币
     *      * 1K币
     *      * 2K币
     *      * 5K币
     * answer_des : 1K币   2K币   5K币均为活动初期的赏金，以实际结算为准！
     */

    public String title;
    /**
     * answer is an int; selector lists the option texts, four in the sample.
     */
    public int answer;
    public String answer_des;
    public List<String> selector;
}
