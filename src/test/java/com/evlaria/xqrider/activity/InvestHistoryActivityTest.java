/*
 * Checks the deposit history paging and red packet sharing. 21 unpaid deposits are made through
 * the service, and the list shows 20 rows plus a footer. Scrolling loads the last row, and that
 * row's red packet button sends a share request to WeChat.
 */
package com.evlaria.xqrider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evlaria.xqrider.AppBase;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.Ui;
import com.evlaria.xqrider.api.ApiHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvestHistoryActivityTest extends AppBase {

    /** Asks for a deposit as the recharge screen does; WeChat never pays it. */
    private static void deposit(int fen) throws IOException {
        // Amounts are in fen, so 1234 shows as 12.34元 and 5000 as 50元.
        Map<String, String> p = new HashMap<>();
        p.put("price", "" + fen);
        p.put("paytype", "1");
        ApiHelper.getInstance().getService().deposit(p).execute();
    }

    @Test
    public void pagesThroughTheDepositsAndSharesARedPacket() throws IOException {
        login(RIDER_PHONE);
        deposit(1234);
        for (int i = 0; i < 20; i++) {
            deposit(5000);
        }
        InvestHistoryActivity history = open(InvestHistoryActivity.class, new Intent());
        RecyclerView rv = history.findViewById(R.id.rv);
        Ui.waitFor(() -> rv.getChildCount() > 0);
        // The newest deposit comes first. A 50元 deposit shows a 5元 reward, while the 12.34元 one
        // shows none.
        assertEquals("充值金额: 50元, 奖励金额: 5元", Ui.texts(rv.getChildAt(0)).get(0));
        assertEquals("the first page and the footer", 21, rv.getAdapter().getItemCount());

        rv.scrollToPosition(20);
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 22);
        rv.scrollToPosition(21);
        Ui.settle();
        List<String> end = Ui.texts(rv);
        assertTrue(end.contains("充值金额: 12.34元, 奖励金额: 0元"));
        assertEquals("没有更多了", end.get(end.size() - 1));

        installSignedWeChat();
        // The last child is the footer, so the one before it is the oldest deposit's row.
        View packet = rv.getChildAt(rv.getChildCount() - 2).findViewById(R.id.red_package);
        assertEquals(View.VISIBLE, packet.getVisibility());
        packet.performClick();
        Ui.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent toWechat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
        // The share request is rebuilt from the intent extras to check its description.
        SendMessageToWX.Req share = new SendMessageToWX.Req(toWechat.getExtras());
        assertEquals("充值送红包，快来领取", share.message.description);
    }
}
