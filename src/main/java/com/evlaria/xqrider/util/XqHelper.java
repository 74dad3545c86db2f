/*
 * Keeps a process-wide record of which order list items have been copied, and sends two requests
 * whose replies are not acted on. Items go into a static HashSet through copiedOrderListItem and
 * are checked with ifCopiedOrderListItem. Nothing here clears the set, so entries last as long as
 * the class stays loaded. readFaq and bounty each build a form map and enqueue an asynchronous
 * call through the shared ApiHelper service, wrapped in XqApiCallback.
 */
package com.evlaria.xqrider.util;

import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.RetrofitCallbackImp;
import com.evlaria.xqrider.api.XqApiCallback;
import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.api.resp.BountyResp;
import com.evlaria.xqrider.api.resp.HomeOrderListResp;
import com.evlaria.xqrider.api.resp.RespEmptyResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

public class XqHelper {
    /**
     * Lookups go by the item's equals and hashCode, as in any HashSet, and adding an item that is
     * already present changes nothing.
     */
    private static Set<HomeOrderListResp.DeviceListItem.OrderListItem> sCopiedOrderListItem = new HashSet<>();

    public static void copiedOrderListItem(HomeOrderListResp.DeviceListItem.OrderListItem orderListItem) {
        sCopiedOrderListItem.add(orderListItem);
    }

    public static boolean ifCopiedOrderListItem(HomeOrderListResp.DeviceListItem.OrderListItem orderListItem) {
        return sCopiedOrderListItem.contains(orderListItem);
    }

    public static void readFaq(String faqId) {
        Map<String, String> params = new HashMap<>();
        params.put("id", faqId);
        // The call is queued and the method returns at once; the FAQ id is the only parameter
        // sent.
        ApiHelper.getInstance().getService().faqLog(params).enqueue(new XqApiCallback<ApiRespWrapper<RespEmptyResult>>(new RetrofitCallbackImp<ApiRespWrapper<RespEmptyResult>>() {
            @Override
            public void onResponse(Call<ApiRespWrapper<RespEmptyResult>> call, Response<ApiRespWrapper<RespEmptyResult>> response) {
                int code = response.body().code;
            }
        }));
    }

    public static void bounty() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        ApiHelper.getInstance().getService().bounty(params).enqueue(new XqApiCallback<ApiRespWrapper<BountyResp>>(new RetrofitCallbackImp<ApiRespWrapper<BountyResp>>() {
            @Override
            public void onResponse(Call<ApiRespWrapper<BountyResp>> call, Response<ApiRespWrapper<BountyResp>> response) {
                int code = response.body().code;
            }
        }));
    }
}
