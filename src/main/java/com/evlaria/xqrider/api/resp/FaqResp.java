package com.evlaria.xqrider.api.resp;

import java.util.List;

/**
 * Uses the same item type as TutorialResp, so both lists share one shape.
 */
public class FaqResp {

    /**
     * id : 10000000001
     * title : 常见问题
     * content : <p>​忘记密码</p>
     * img : [""]
     * is_read : false
     * is_video : false
     * quiz_status : 0
     * bounty : 0
     */


    public List<TutorialFaqListItem> list;
}
