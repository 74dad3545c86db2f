/*
 * Exercises the recharge screen with a rider logged in and a device set on
 * StoreFragment.sCurDevice. The screen shows a first-recharge offer and five amount options, the
 * last being a manual input field. A deposit types an amount, taps the button and reads the PayReq
 * back from the intent sent to WeChat. payResult then feeds a pay response into WXPayEntryActivity
 * the way WeChat answers. A paid result carrying the screen's own prepay id brings up the red
 * packet dialog; cancelled or foreign results do not.
 */
package com.evlaria.xqrider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlaria.xqrider.AppBase;
import com.evlaria.xqrider.Constant;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.Ui;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.resp.DepositHistoryResp;
import com.evlaria.xqrider.api.resp.DeviceInfo;
import com.evlaria.xqrider.fragment.StoreFragment;
import com.evlaria.xqrider.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvestActivityTest extends AppBase {

    @After
    public void forgetDevice() {
        // sCurDevice is static and outlives the test, so it is cleared to keep one test's device
        // from reaching the next.
        StoreFragment.sCurDevice = null;
    }

    /** Logged in, a station chosen on the store tab, the recharge screen open with its options. */
    private InvestActivity openWithOptions() {
        login(RIDER_PHONE);
        DeviceInfo device = new DeviceInfo();
        device.did = "TGW0001";
        // The screen reads the chosen device from this static field; with null it shows a toast
        // instead, as the last test checks.
        StoreFragment.sCurDevice = device;
        InvestActivity invest = open(InvestActivity.class, new Intent());
        RecyclerView normal = invest.findViewById(R.id.choose_invest_money_rv);
        // Five children are the four preset amounts plus the manual input row at index 4.
        Ui.waitFor(() -> normal.getChildCount() == 5);
        return invest;
    }

    private static View option(InvestActivity invest, int index) {
        return ((RecyclerView) invest.findViewById(R.id.choose_invest_money_rv)).getChildAt(index).findViewById(R.id.option);
    }

    /** Types an amount, taps deposit and returns the pay request WeChat receives. */
    private PayReq deposit(InvestActivity invest, String amount) {
        installSignedWeChat();
        EditText input = ((RecyclerView) invest.findViewById(R.id.choose_invest_money_rv)).getChildAt(4)
                .findViewById(R.id.manual_input);
        // The field is focused before typing; afterwards the picked option is expected to be
        // cleared, as the first test checks.
        input.requestFocus();
        input.setText(amount);
        invest.findViewById(R.id.deposit_btn).performClick();
        Ui.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent toWechat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
        PayReq req = new PayReq();
        // The pay request travels as intent extras, so fromBundle rebuilds it to read the prepay
        // id.
        req.fromBundle(toWechat.getExtras());
        return req;
    }

    /** The deposits the stand-in keeps for the rider, newest first. */
    private static List<DepositHistoryResp.ListItem> deposits() throws IOException {
        // Page 1 with limit 20 is enough here, since each test makes at most one deposit.
        Map<String, String> page = new HashMap<>();
        page.put("page", "1");
        page.put("limit", "20");
        return ApiHelper.getInstance().getService().depositLog(page).execute().body().result.list;
    }

    /** What WeChat does after paying: answers the app's pay entry activity (BUILD.md). */
    private void payResult(int errCode, String prepayId) {
        PayResp resp = new PayResp();
        // errCode 0 is a successful payment; the tests also send -2, the SDK's user-cancel code.
        resp.errCode = errCode;
        resp.prepayId = prepayId;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The extras mimic the message the WeChat app sends, carrying its package and the appid
        // from Constant.WX.APP_ID.
        String content = "weixin://sendresp?appid=" + Constant.WX.APP_ID;
        Intent intent = new Intent(app, WXPayEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 1, "com.tencent.mm"));
        open(WXPayEntryActivity.class, intent);
        Ui.settle();
    }

    @Test
    public void pickOrTypeAnAmountAndDepositThroughWeChatPay() throws IOException {
        InvestActivity invest = openWithOptions();
        assertEquals(View.VISIBLE, invest.findViewById(R.id.first_invest_container).getVisibility());
        assertTrue(Ui.texts(invest.findViewById(R.id.first_invest_rv)).contains("首充10元"));
        assertTrue(Ui.texts(invest.findViewById(R.id.choose_invest_money_rv)).containsAll(
                Arrays.asList("20元", "50元", "100元", "200元")));
        assertFalse(Ui.texts(invest.findViewById(R.id.choose_invest_money_rv)).contains("null null"));
        TextView amount = invest.findViewById(R.id.invest_money);

        // A rebind (a scroll or a refresh) leaves one watcher on the amount field.
        ((RecyclerView) invest.findViewById(R.id.choose_invest_money_rv)).getAdapter().notifyDataSetChanged();
        Ui.settle();
        option(invest, 0).performClick();
        assertTrue(option(invest, 0).isSelected());
        // Tapping the first preset selects it and copies its 20 into the amount label.
        assertEquals("20", amount.getText().toString());

        PayReq req = deposit(invest, "12.5");
        assertFalse(option(invest, 0).isSelected());
        assertEquals("12.5", amount.getText().toString());
        assertNotNull(req.prepayId);
        // A typed 12.5 reaches the deposit log unchanged, compared with zero tolerance.
        assertEquals(12.5, deposits().get(0).price, 0);
    }

    @Test
    public void aPaidResultShowsTheRedPacket() {
        InvestActivity invest = openWithOptions();
        PayReq req = deposit(invest, "30");
        payResult(0, req.prepayId);
        Ui.waitFor(() -> Ui.dialogTexts().contains("发红包"));
        assertFalse(invest.isFinishing());
    }

    @Test
    public void unpaidOrForeignResultsKeepTheScreen() {
        InvestActivity invest = openWithOptions();
        PayReq req = deposit(invest, "30");
        payResult(-2, req.prepayId);
        // A successful result with another order's prepay id must be ignored, just like the
        // cancelled one.
        payResult(0, "wx-another-order");
        // No dialog at all has been shown.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(invest.isFinishing());
    }

    @Test
    public void noAmountOrDisabledOptionIsNotDeposited() throws IOException {
        InvestActivity invest = openWithOptions();
        // The second preset is disabled. With nothing typed or picked, the button only shows a
        // toast and no deposit is made.
        assertFalse(option(invest, 1).isEnabled());
        invest.findViewById(R.id.deposit_btn).performClick();
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        Ui.settle();
        assertTrue(deposits().isEmpty());
    }

    @Test
    public void noDeviceChosenShowsTheToast() {
        StoreFragment.sCurDevice = null;
        login(RIDER_PHONE);
        open(InvestActivity.class, new Intent());
        assertEquals("未选择操作设备", ShadowToast.getTextOfLatestToast());
    }
}
