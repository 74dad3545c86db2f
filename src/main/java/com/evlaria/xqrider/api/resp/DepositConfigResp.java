package com.evlaria.xqrider.api.resp;

import java.util.List;

public class DepositConfigResp {

    /**
     * deposit_selector : {}
     * deposit_hd_first_status : 0
     * deposit_hd_first_value : 0
     */

    public DepositSelector deposit_selector;
    public int deposit_hd_first_status;//新用户领券状态 0.未领取 1.已领取优惠券
    /**
     * A double, unlike the int prices below, so the face value may be fractional.
     */
    public double deposit_hd_first_value;//新用户免押金券面值

    /**
     * first is not repeated in normal; merge both to get every option.
     */
    public static class DepositSelector {
        public DepositOptionItem first;//首个押金金额
        public List<DepositOptionItem> normal;//除首个之外的押金金额列表

        public static class DepositOptionItem {
            public String title;//		string标题
            public String desc;//	string左下角描述
            public boolean manualInput;//boolean是否支持手动输入
            public String surprise;//	string惊喜文案
            public String tip;//	string顶部文案
            public int status;//	int是否选中 0.否 1.是
            /**
             * In fen: a value of 1000 is 10 yuan.
             */
            public int price;//	int默认金额，单位：分
        }
    }
}
