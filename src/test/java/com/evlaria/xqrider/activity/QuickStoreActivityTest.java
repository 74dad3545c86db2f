/*
 * Runs one rider flow through QuickStoreActivity. It creates a storing order on device TGW0002
 * through the API and opens the screen with the order and device ids. It then copies the notice,
 * reopens the box, stores into another box through the box-type dialog, and completes. After the
 * UI steps, it reads the device's order list and the use log back from the API to confirm what the
 * dialog submitted. clipboard() and toast() read back what the screen showed the rider.
 */
package com.evlaria.xqrider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlaria.xqrider.AppBase;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.Ui;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.resp.CabUseLogResp;
import com.evlaria.xqrider.api.resp.HomeOrderListResp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickStoreActivityTest extends AppBase {

    @Test
    public void showsTheBoxCopiesReopensStoresAnotherAndCompletes() throws IOException {
        login(RIDER_PHONE);
        // One small box, no big box, base 1. The returned id ties the screen to this order.
        Map<String, String> order = new HashMap<>();
        order.put("did", "TGW0002");
        order.put("s_num", "1");
        order.put("l_num", "0");
        order.put("base", "1");
        String id = ApiHelper.getInstance().getService().createInOrder(order).execute().body().result.id;
        Intent intent = new Intent(app, QuickStoreActivity.class);
        intent.putExtra("BUNDLE_KEY_ORDER_ID", id);
        intent.putExtra("BUNDLE_KEY_DEVICE_ID", "TGW0002");
        QuickStoreActivity quick = open(QuickStoreActivity.class, intent);
        TextView cab = quick.findViewById(R.id.cab);
        // The box number arrives asynchronously, so the test waits for it before reading it.
        Ui.waitFor(() -> cab.getText().length() > 0);
        // TGW0002 has 3 of its 10 small boxes busy, so the first free one is number 4.
        assertEquals("4", cab.getText().toString());
        assertEquals("立即电话告知用户，外卖存放在4号箱", ((TextView) quick.findViewById(R.id.notify_customer_tip)).getText().toString());

        quick.findViewById(R.id.copy).performClick();
        // The copied text embeds the device's location name and the box number from the screen.
        assertEquals("您的外卖已存入图书馆北门台阶左侧 4号柜，请尽快取餐。", clipboard());
        assertEquals("已复制存餐信息", toast());
        // Reopening answers through a custom toast that arrives later, so toast() is polled rather
        // than read once.
        quick.findViewById(R.id.reopen).performClick();
        Ui.waitFor(() -> "开箱成功".equals(toast()));

        quick.findViewById(R.id.continue_store).performClick();
        Ui.waitFor(() -> Ui.dialogTexts().contains("选择箱型"));
        Dialog choose = ShadowDialog.getLatestDialog();
        // No big box is free at TGW0002: its tile and counts are disabled and the small box is chosen.
        assertFalse(choose.findViewById(R.id.big_box).isEnabled());
        ViewGroup bigCounts = choose.findViewById(R.id.bbox_order_wrapper);
        for (int i = 0; i < bigCounts.getChildCount(); i++) {
            assertFalse(bigCounts.getChildAt(i).isEnabled());
        }
        assertTrue(choose.findViewById(R.id.small_box).isSelected());
        assertEquals("1.5元/次", ((TextView) choose.findViewById(R.id.big_box_price_enable)).getText().toString());
        ((ViewGroup) choose.findViewById(R.id.sbox_order_wrapper)).getChildAt(1).performClick();
        // The second small-box count option (index 1) was clicked just above. Opening closes the
        // dialog, and the cab field moves to the new box.
        choose.findViewById(R.id.open_box_btn).performClick();
        assertFalse(choose.isShowing());
        // Box 4 is now taken by the first order, so the next free small box is 5.
        Ui.waitFor(() -> "5".equals(cab.getText().toString()));

        List<HomeOrderListResp.DeviceListItem.OrderListItem> stored = ApiHelper.getInstance().getService()
                .homeOrderList().execute().body().result.list.get(0).list;
        // The device's list now holds both orders, and get(0) is taken as the newest.
        assertEquals(2, stored.size());
        Map<String, String> newest = new HashMap<>();
        newest.put("id", stored.get(0).id);
        CabUseLogResp log = ApiHelper.getInstance().getService().cabUseLog(newest).execute().body().result;
        assertEquals("5", log.cab);
        // Base 2 comes from picking the child at index 1, where the first order used base 1.
        assertEquals(2, log.base);

        quick.findViewById(R.id.complete).performClick();
        // Complete only ends the screen; no API result is checked after it.
        assertTrue(quick.isFinishing());
    }

    private String clipboard() {
        // Reads the first clip item, and fails with NullPointerException if nothing was copied.
        return app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The text of the latest toast, including the custom action-success toast. */
    private static String toast() {
        // Plain toasts have no custom view, so the shadow's recorded text is used. The custom
        // toast keeps its message in R.id.msg.
        if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString();
    }
}
