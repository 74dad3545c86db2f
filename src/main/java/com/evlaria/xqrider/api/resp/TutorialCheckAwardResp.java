package com.evlaria.xqrider.api.resp;

public class TutorialCheckAwardResp {

    /**
     * id : 1
     * quiz : {"title":"投放垃圾一次得到的赏金为多少？","answer":1,"answer_des":"1K币   2K币   5K币均为活动初期的赏金，以实际结算为准！","selector":["0.5K币","1K币","2K币","5K币"]}
     * quiz_status : 0
     * bounty : 22
     * title : 关于赏金
     * content : <p>​abc1234</p>
     * type : 0
     * update_admin : 0
     * update_time : 1314659360
     */

    public String id;
    public Quiz quiz;
    public int quiz_status;
    /**
     * A boxed Double that may be null, whereas TutorialFaqListItem.bounty is a primitive int
     * defaulting to 0.
     */
    public Double bounty;
    public String title;
    public String img;
    public String content;
    public int type;
    public int update_admin;
    public long update_time;
    public boolean award_chance;//是否有答题机会
}
