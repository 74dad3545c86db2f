/*
 * Serializable tutorial or FAQ entry with read, video, bounty and quiz status; both FaqResp and
 * TutorialResp list it.
 */
package com.evlaria.xqrider.api.resp;

import java.io.Serializable;

public class TutorialFaqListItem implements Serializable {
    public String title;//标题
    public String id;//id
    public String content;
    public String img;
    public boolean is_video;
    public boolean is_read;//是否已读
    public int bounty;
    public int quiz_status;//答题状态
    // 阅读自增id
    public int tutorialIndex;

}
