/*
 * Declares the server endpoints as Retrofit methods; ApiHelper turns this interface into a live
 * implementation whose calls all carry its token header. Every method returns
 * Call<ApiRespWrapper<…>>, which is what lets XqApiCallback cast each body to ApiRespWrapper and
 * check its code. Form-encoded POSTs send their map in the body, while GET methods and
 * depositConfig put theirs in the query string. Methods with no parameter send a POST with an
 * empty body. A leading slash makes each path absolute, so only the host of the base URL is kept.
 */
package com.evlaria.xqrider.api;

import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.api.resp.BannerResp;
import com.evlaria.xqrider.api.resp.BindPhoneResp;
import com.evlaria.xqrider.api.resp.BountyResp;
import com.evlaria.xqrider.api.resp.CabUseLogResp;
import com.evlaria.xqrider.api.resp.CheckDistanceResp;
import com.evlaria.xqrider.api.resp.CheckMoneyResp;
import com.evlaria.xqrider.api.resp.CheckTutorialResp;
import com.evlaria.xqrider.api.resp.CompleteOrderResp;
import com.evlaria.xqrider.api.resp.CostLogResp;
import com.evlaria.xqrider.api.resp.CreateInOrderResp;
import com.evlaria.xqrider.api.resp.DepositConfigResp;
import com.evlaria.xqrider.api.resp.DepositHistoryResp;
import com.evlaria.xqrider.api.resp.DepositResp;
import com.evlaria.xqrider.api.resp.DeviceDetail;
import com.evlaria.xqrider.api.resp.DeviceListResp;
import com.evlaria.xqrider.api.resp.FaqResp;
import com.evlaria.xqrider.api.resp.GetEleUrlResp;
import com.evlaria.xqrider.api.resp.GetOssConfResp;
import com.evlaria.xqrider.api.resp.HomeOrderListResp;
import com.evlaria.xqrider.api.resp.InOrderDetailResp;
import com.evlaria.xqrider.api.resp.InOrderListResp;
import com.evlaria.xqrider.api.resp.LunchGoodsInfoResp;
import com.evlaria.xqrider.api.resp.LunchGoodsListResp;
import com.evlaria.xqrider.api.resp.LunchOrder;
import com.evlaria.xqrider.api.resp.LunchOrderListResp;
import com.evlaria.xqrider.api.resp.LunchSellerInfoResp;
import com.evlaria.xqrider.api.resp.NearDeviceResp;
import com.evlaria.xqrider.api.resp.PayResp;
import com.evlaria.xqrider.api.resp.RedPacketNoticeResp;
import com.evlaria.xqrider.api.resp.ReopenResp;
import com.evlaria.xqrider.api.resp.RespEmptyResult;
import com.evlaria.xqrider.api.resp.SendSmsResp;
import com.evlaria.xqrider.api.resp.SystemResp;
import com.evlaria.xqrider.api.resp.TutorialCheckAwardResp;
import com.evlaria.xqrider.api.resp.TutorialResp;
import com.evlaria.xqrider.api.resp.UserInfoResp;
import com.evlaria.xqrider.api.resp.UserListByPhoneResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Retrofit builds a request from these annotations only when the returned Call is executed or
 * enqueued. A Call can run only once, so a retry needs call.clone(). Editing an annotation changes
 * the request sent for every caller of that method, so any path or encoding change must match what
 * the server expects.
 */
public interface XqApiService {

    //用户自定义登录，获取用户信息
    @POST("/api/user-info")
    Call<ApiRespWrapper<UserInfoResp>> userInfo();

    //第三方登录获取用户信息；
    //仅第一次调用时检测用户手机号是否存在，若已存在未绑定用户，则返回用户id，提交手机号验证码后，调用ergodic接口完成绑定操作。
    //根据性别、年龄、省份、城市判断是否要提交用户基础信息
    @FormUrlEncoded
    @POST("/api/auth-thirdLogin")
    Call<ApiRespWrapper<UserInfoResp>> thirdLogin(@FieldMap Map<String, String> map);

    //微信授权跳转页面后，微信绑定接口
    @FormUrlEncoded
    @POST("/api/auth-bindWx2User")
    Call<ApiRespWrapper<RespEmptyResult>> bindWx2User(@FieldMap Map<String, String> map);

    /**
     * 短信验证码登录
     *
     * @param param 参数：sms_code验证码 phone手机号
     */
    @FormUrlEncoded
    @POST("/api/auth-SMSCodeLogin")
    Call<ApiRespWrapper<UserInfoResp>> smsCodeLogin(@FieldMap Map<String, String> param);

    //发送短信验证码 不用token
    @FormUrlEncoded
    @POST("/api/auth-sendSMS")
    Call<ApiRespWrapper<SendSmsResp>> sendSMS(@FieldMap Map<String, String> param);


    //查询手机号是否存在
    @FormUrlEncoded
    @POST("/api/auth-bindPhone")
    Call<ApiRespWrapper<BindPhoneResp>> bindPhone(@FieldMap Map<String, String> param);

    //第三方登录后绑定手机号
    @FormUrlEncoded
    @POST("/api/auth-bindPhone2User")
    Call<ApiRespWrapper<UserInfoResp>> bindPhone2User(@FieldMap Map<String, String> param);

    //查找用户不用token
    @FormUrlEncoded
    @POST("/api/auth-getUserListByPhone")
    Call<ApiRespWrapper<UserListByPhoneResp>> getUserListByPhone(@FieldMap Map<String, String> param);

    //基础信息提交（昵称、头像、性别等）
    @FormUrlEncoded
    @POST("/api/user-saveBaseInfo")
    Call<ApiRespWrapper<RespEmptyResult>> saveBaseInfo(@FieldMap Map<String, String> param);

    //身份验证提交
    @FormUrlEncoded
    @POST("/api/user-eIDVerify")
    Call<ApiRespWrapper<RespEmptyResult>> eIDVerify(@FieldMap Map<String, String> param);

    //系统超时设置等
    @POST("/dak/api-system")
    Call<ApiRespWrapper<SystemResp>> apiSystem();

    //单车列表接口列表为空时，提示附近暂时没有可用的单车
    @FormUrlEncoded
    @POST("/dak/api-deviceList")
    Call<ApiRespWrapper<DeviceListResp>> deviceList(@FieldMap Map<String, String> param);

    //返回精确到米的距离：x km 。小于200m时，返回 200 m
    //满足要求后，点按钮提交，确认扫码开锁（手机震动一声、开锁“咔嗒”一声）
    //不亮绿灯，震动一声，并提示请将单车上锁
    @FormUrlEncoded
    @POST("/dak/api-checkDistance")
    Call<ApiRespWrapper<CheckDistanceResp>> checkDistance(@FieldMap Map<String, String> param);

    //创建骑行订单申请接口
    //开启定位，10s提交，调相关硬件开锁
    @FormUrlEncoded
    @POST("/dak/api-createInOrder")
    Call<ApiRespWrapper<CreateInOrderResp>> createInOrder(@FieldMap Map<String, String> param);

    //骑行结束，锁车后调用记录结束时位置并提交
    @FormUrlEncoded
    @POST("/dak/api-cabUseLog")
    Call<ApiRespWrapper<CabUseLogResp>> cabUseLog(@FieldMap Map<String, String> param);

    //骑行结束，锁车后提交。计算分钟数，判定是否为0。
    //若无结束时位置信息（10分钟内），提示联系客服返还押金。
    //若骑行分钟为0，押金将立刻返还，提示已退押金；若骑行分钟不为0，需要调用电子发票接口。
    @FormUrlEncoded
    @POST("/dak/api-completeOrder")
    Call<ApiRespWrapper<CompleteOrderResp>> completeOrder(@FieldMap Map<String, String> param);

    //启动轮循： 订单提交同时，启动计时器，3-5s不断轮循，每30s提交时间戳对比
    @FormUrlEncoded
    @POST("/dak/api-inOrderDetail")
    Call<ApiRespWrapper<InOrderDetailResp>> inOrderDetail(@FieldMap Map<String, String> param);

    //定时在 轮循接口内 提交
    @FormUrlEncoded
    @POST("/dak/api-bounty")
    Call<ApiRespWrapper<BountyResp>> bounty(@FieldMap Map<String, String> param);

    //当波动early为1时，调用。多返回的时间会随结束单车时间累加。
    @FormUrlEncoded
    @POST("/dak/api-reopen")
    Call<ApiRespWrapper<ReopenResp>> reopen(@FieldMap Map<String, String> param);

    // 单车详情
    @FormUrlEncoded
    @POST("/dak/api-deviceDetail")
    Call<ApiRespWrapper<DeviceDetail>> deviceDetail(@FieldMap Map<String, String> param);

    // 查询是否开启教程,仅判断
    @GET("/dak/api-checkTutorial")
    Call<ApiRespWrapper<CheckTutorialResp>> checkTutorial(@QueryMap Map<String, String> param);

    // 对应新手引导接口 领取积分
    @FormUrlEncoded
    @POST("/dak/api-tutorialCheckAward")
    Call<ApiRespWrapper<TutorialCheckAwardResp>> tutorialCheckAward(@FieldMap Map<String, String> param);

    /**
     * A GET, so the map entries become URL query parameters; Retrofit encodes them because the map
     * is not marked encoded, and an empty map requests the bare path.
     */
    @GET("/dak/api-banner")
    Call<ApiRespWrapper<BannerResp>> banner(@QueryMap Map<String, String> param);

    //骑行记录
    @FormUrlEncoded
    @POST("/dak/api-inOrderList")
    Call<ApiRespWrapper<InOrderListResp>> inOrderList(@FieldMap Map<String, String> param);

    /**
     * Form fields follow the map's iteration order: a LinkedHashMap holding a=1 and then b=2
     * yields the body a=1&b=2.
     */
    @FormUrlEncoded
    @POST("/dak/api-deposit")
    Call<ApiRespWrapper<DepositResp>> deposit(@FieldMap Map<String, String> param);

    //押金配置
    @POST("/dak/api-depositConfig")
    Call<ApiRespWrapper<DepositConfigResp>> depositConfig(@QueryMap Map<String, String> param);

    //get page，pageSize
    @GET("/dak/api-depositLog")
    Call<ApiRespWrapper<DepositHistoryResp>> depositLog(@QueryMap Map<String, String> param);

    /**
     * A null map, or an entry with a null key or value, stops the request from being built:
     * execute throws IllegalArgumentException, while enqueue reports it to onFailure, which
     * XqApiCallback forwards.
     */
    @FormUrlEncoded
    @POST("/dak/api-nearDevice")
    Call<ApiRespWrapper<NearDeviceResp>> nearDevice(@FieldMap Map<String, String> param);

    /**
     * Like depositLog, a GET whose map goes into the query string, with nothing sent in a body.
     */
    @GET("/dak/api-costLog")
    Call<ApiRespWrapper<CostLogResp>> costLog(@QueryMap Map<String, String> param);

    /**
     * Returns RespEmptyResult, so a caller gets no typed payload and acts on the wrapper alone,
     * such as its code.
     */
    @FormUrlEncoded
    @POST("/dak/api-faqLog")
    Call<ApiRespWrapper<RespEmptyResult>> faqLog(@FieldMap Map<String, String> param);

    /**
     * A different path from tutorialCheckAward, which returns TutorialCheckAwardResp; this one
     * yields only RespEmptyResult.
     */
    @FormUrlEncoded
    @POST("/dak/api-tutorialAward")
    Call<ApiRespWrapper<RespEmptyResult>> tutorialAward(@FieldMap Map<String, String> param);

    /**
     * Takes no parameters, so Retrofit sends this POST with an empty body, and the server gets no
     * input beyond the path and the token header from ApiHelper's interceptor.
     */
    @POST("/dak/api-faq")
    Call<ApiRespWrapper<FaqResp>> faq();

    /**
     * Lives under /api rather than /dak, like the auth and user calls above, and takes no input
     * apart from the token header.
     */
    @POST("/api/auth-getOssConf")
    Call<ApiRespWrapper<GetOssConfResp>> getOssConf();

    /**
     * Takes no input; its result comes back as TutorialResp, separate from the checkTutorial and
     * award calls.
     */
    @POST("/dak/api-tutorial")
    Call<ApiRespWrapper<TutorialResp>> tutorial();

    // 订单时间轮询
    @POST("/dak/api-homeOrderList")
    Call<ApiRespWrapper<HomeOrderListResp>> homeOrderList();

    /**
     * Retrofit builds the URL from the annotation path alone, so renaming the Java method leaves
     * the request unchanged, while editing the path string changes it.
     */
    @FormUrlEncoded
    @POST("/dak/api-sendelephonecode")
    Call<ApiRespWrapper<RespEmptyResult>> sendelephonecode(@FieldMap Map<String, String> param);

    //lat lng type(1=开始位置,2=结束位置)
    @FormUrlEncoded
    @POST("/dak/api-getEleUrl")
    Call<ApiRespWrapper<GetEleUrlResp>> getEleUrl(@FieldMap Map<String, String> param);

    /**
     * Like faq, a parameterless POST with an empty body; the request carries nothing but the path
     * and the token header.
     */
    @POST("/dak/api-checkMoney")
    Call<ApiRespWrapper<CheckMoneyResp>> checkMoney();

    //微信授权绑定手机号
    @FormUrlEncoded
    @POST("/dak/api-bindelephone")
    Call<ApiRespWrapper<RespEmptyResult>> bindelephone(@FieldMap Map<String, String> param);

    //点击 4 首页7.一键开门左侧 图标 返回balance <=5 提示余额不足， >5判定用户是否有订单，有订单不可一键开门。反向 直接扫码： 判定用户是否有订单。
    //扫码成功 获取动态系统消息 会弹一个活动dialog , 点击 会弹一个优惠券页面，用户填手机号，onelt注册发短信，input卡密 ，提交成功 倒计时关闭并 跳转登录   3，提交后返回错误弹toast
    @POST("/dak/api-rpRedPacketNotice")
    Call<ApiRespWrapper<RedPacketNoticeResp>> rpRedPacketNotice();

    //lat lng 约定时间 type(1=午餐，2=派送)
    @FormUrlEncoded
    @POST("/dak/lunch-sellerinfo")
    Call<ApiRespWrapper<LunchSellerInfoResp>> lunchSellerinfo(@FieldMap Map<String, String> param);


    //page page_size
    @FormUrlEncoded
    @POST("/dak/lunch-orderlist")
    Call<ApiRespWrapper<LunchOrderListResp>> lunchOrderList(@FieldMap Map<String, String> param);

    //lunch_id
    @FormUrlEncoded
    @POST("/dak/lunch-orderinfo")
    Call<ApiRespWrapper<LunchOrder>> lunchOrderInfo(@FieldMap Map<String, String> param);

    /**
     * All six lunch calls share the /dak/lunch- prefix and are form-encoded POSTs, so each needs a
     * map; an empty one sends an empty body.
     */
    @FormUrlEncoded
    @POST("/dak/lunch-goodslist")
    Call<ApiRespWrapper<LunchGoodsListResp>> lunchGoodslist(@FieldMap Map<String, String> param);

    //lunch_id
    @FormUrlEncoded
    @POST("/dak/lunch-buygoods")
    Call<ApiRespWrapper<PayResp>> lunchBuygoods(@FieldMap Map<String, String> param);


    //id
    @FormUrlEncoded
    @POST("/dak/lunch-goodsinfo")
    Call<ApiRespWrapper<LunchGoodsInfoResp>> lunchGoodsinfo(@FieldMap Map<String, String> param);

}
