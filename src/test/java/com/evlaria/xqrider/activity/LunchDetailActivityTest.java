/*
 * Covers the lunch goods detail and its purchase. openGoods opens the detail with a goods id and
 * coordinates, then waits for the name to load. deliverPay hands WXPayEntryActivity a pay response
 * as WeChat would. The first test reads the prepay id from the private mPrepayId field after
 * tapping buy. It then checks that only a paid result with that id finishes the screen and opens
 * the orders. The second test covers the sold-out and not-yet-paid answers to a buy.
 */
package com.evlaria.xqrider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlaria.xqrider.AppBase;
import com.evlaria.xqrider.Constant;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.Ui;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LunchDetailActivityTest extends AppBase {

    private LunchDetailActivity openGoods(String id) {
        // The expected distance text in the first test depends on these coordinates.
        Intent i = new Intent(app, LunchDetailActivity.class).putExtra("BUNDLE_KEY_LUNCH_ID", id)
                .putExtra("BUNDLE_KEY_LNG", 121.4737).putExtra("BUNDLE_KEY_LAT", 31.2304);
        LunchDetailActivity detail = open(LunchDetailActivity.class, i);
        TextView name = detail.findViewById(R.id.name);
        // The name fills in once the detail request answers, so waiting on it means the page has
        // loaded.
        Ui.waitFor(() -> name.getText().length() > 0);
        return detail;
    }

    /** WeChat's answer to the payment, delivered to the pay entry activity as the WeChat app would. */
    private void deliverPay(int errCode, String prepayId) {
        PayResp resp = new PayResp();
        // errCode 0 is a successful payment and -2 the SDK's user-cancel code.
        resp.errCode = errCode;
        resp.prepayId = prepayId;
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp?appid=" + Constant.WX.APP_ID;
        int sdkVersion = 0x28000000;
        open(WXPayEntryActivity.class, new Intent(app, WXPayEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdkVersion, "com.tencent.mm")));
        Ui.settle();
    }

    @Test
    public void detailShowsTheGoodsAndSellerAndAPaidPurchaseOpensTheOrders() throws Exception {
        login(RIDER_PHONE);
        LunchDetailActivity detail = openGoods("G001");
        assertEquals("黄焖鸡米饭", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertTrue(Ui.texts(detail.findViewById(R.id.content).getRootView()).containsAll(Arrays.asList("可获1元存餐奖励",
                "距离您162m左右", "12", "剩余5份", "让然生活快餐", "学三食堂一楼3号窗口", "11:00-13:30", "到店自取",
                "020-88880001", "黄焖鸡、米饭、时蔬一份")));

        detail.findViewById(R.id.seller_container).performClick();
        // Tapping the seller starts SellerDetailActivity with the seller id; it is opened by hand
        // from the captured intent.
        Intent sellerIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals("S001", sellerIntent.getStringExtra("BUNDLE_KEY_SELLER_ID"));
        SellerDetailActivity seller = open(SellerDetailActivity.class, sellerIntent);
        TextView sellerName = seller.findViewById(R.id.store_name);
        Ui.waitFor(() -> sellerName.getText().length() > 0);
        assertEquals("让然生活快餐", sellerName.getText().toString());
        assertTrue(Ui.texts(sellerName.getRootView()).containsAll(Arrays.asList("商家", "学三食堂一楼3号窗口",
                "020-88880001", "现做快餐，午市套餐")));
        // The seller's licens_rv list is expected to hold one item.
        assertEquals(1, ((RecyclerView) seller.findViewById(R.id.licens_rv)).getAdapter().getItemCount());

        detail.findViewById(R.id.buy_btn).performClick();
        // WeChat would get the prepay id from the app; here the test reads it.
        Field prepay = LunchDetailActivity.class.getDeclaredField("mPrepayId");
        prepay.setAccessible(true);
        // The buy request answers asynchronously, so the field is polled until it holds the prepay
        // id.
        Ui.waitFor(() -> get(prepay, detail) != null);
        // A cancelled payment, or another payment's result, keeps the screen.
        deliverPay(-2, (String) prepay.get(detail));
        deliverPay(0, "wx-other-payment");
        assertFalse(detail.isFinishing());
        // Only the paid result with the screen's own prepay id finishes it and opens
        // LunchOrderActivity.
        deliverPay(0, (String) prepay.get(detail));
        assertTrue(detail.isFinishing());
        assertEquals(LunchOrderActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The order list queried with type 0 must start with the goods just bought.
        Map<String, String> unused = new HashMap<>();
        unused.put("type", "0");
        assertEquals("G001", ApiHelper.getInstance().getService().lunchOrderList(unused).execute().body().result.list.get(0).gid);
    }

    @Test
    public void buyingSoldOutOrHeldGoodsShowsItsDialogAndReloads() throws Exception {
        login(RIDER_PHONE);
        // G002 is sold out: its buy button is off; a tap that still reaches the server gets 202.
        LunchDetailActivity soldOut = openGoods("G002");
        // Sold-out goods disable both the buy button and the remaining count.
        assertFalse(soldOut.findViewById(R.id.buy_btn).isEnabled());
        assertFalse(soldOut.findViewById(R.id.remain_count).isEnabled());
        soldOut.findViewById(R.id.buy_btn).performClick();
        Ui.waitFor(() -> Ui.dialogTexts().contains("套餐已抢光，可以看看其他套餐哦。"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertTrue(Ui.dialogTexts().isEmpty());

        // The five G001 left are bought in the meantime and not paid yet: 206, and the reload shows none left.
        LunchDetailActivity held = openGoods("G001");
        Map<String, String> buy = new HashMap<>();
        buy.put("id", "G001");
        buy.put("paytype", "1");
        // Five buys, each answered with code 100, use up the five left. This screen still shows
        // the old count, so its buy button stays enabled.
        for (int i = 0; i < 5; i++) {
            assertEquals(100, ApiHelper.getInstance().getService().lunchBuygoods(buy).execute().body().code);
        }
        assertTrue(held.findViewById(R.id.buy_btn).isEnabled());
        held.findViewById(R.id.buy_btn).performClick();
        Ui.waitFor(() -> Ui.dialogTexts().contains("该套餐已被拍下，但未付款。3分钟后可重新上架购买。"));
        Dialog notPaid = ShadowDialog.getLatestDialog();
        notPaid.findViewById(R.id.confirm_btn).performClick();
        assertFalse(notPaid.isShowing());
        TextView remain = held.findViewById(R.id.remain_count);
        // Confirming the dialog reloads the detail, which then shows none left and disables
        // buying.
        Ui.waitFor(() -> remain.getText().toString().equals("剩余0份"));
        assertFalse(held.findViewById(R.id.buy_btn).isEnabled());
    }

    /**
     * Field.get throws a checked exception, which a waitFor lambda cannot throw, so it is rethrown
     * as an AssertionError.
     */
    private static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
