package com.evlaria.xqrider.api.resp;

/**
 * 用户资料
 */

public class UserInfoResp {
    public String uid;//用户ID
    public String name;//用户名称
    public String avatar;//用户头像

    public String nick;//用户昵称
    public String phone;//手机号
    public String idcard;//身份证
    public String real_name;// 真实姓名
    public String dak_code;// 快递柜验证码



    /**
     * Bounty and money are separate int balances; they are never summed here.
     */
    public int bounty;//用户赏金，可做现金使用
    public int money;//用户余额，是第三方支付
    public String token;// 登录token
    public int bind_wx;// 0 未绑定 1 已经绑定
    /**
     * -1 means no deposit opened, so check it before treating the value as an amount.
     */
    public int debt_value;// 快递柜押金（-1:没有开通快递柜押金）
    public int debt_lock;// 0不锁定（未逾期），1锁定
}
