/*
 * Checks the lunch order screen for the logged-in rider. Its three tabs list unused, used and
 * expired orders. Tapping an expired order opens its detail with the order id and tab type. The
 * purchase process tip shows on each open until its top-right button is tapped. tab() switches the
 * pager and waits for order rows, and rows() counts only children that have a name view.
 */
package com.evlaria.xqrider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evlaria.xqrider.AppBase;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.Ui;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.util.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A 1200dp-tall screen lets each list lay out more children at once, and rows() counts only
 * laid-out children.
 */
@Config(qualifiers = "h1200dp")
public class LunchOrderActivityTest extends AppBase {
    /**
     * Matches a four-digit year, month and day, then hours and minutes with optional seconds.
     */
    private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d(:\\d\\d)?";

    private LunchOrderActivity openOrders() {
        return open(LunchOrderActivity.class, new Intent(app, LunchOrderActivity.class));
    }

    /** The rows of the tab at position, once its list has loaded. */
    private static RecyclerView tab(LunchOrderActivity orders, int position) {
        ViewPager pager = orders.findViewById(R.id.view_pager);
        // The tab switches without animation. The wait then lasts until the first child has a name
        // view, so an order row is read and not some other child.
        pager.setCurrentItem(position, false);
        RecyclerView rv = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(R.id.rv);
        Ui.waitFor(() -> rv.getChildCount() > 0 && rv.getChildAt(0).findViewById(R.id.name) != null);
        return rv;
    }

    private static int rows(RecyclerView rv) {
        int n = 0;
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Children without a name view are not counted as orders.
            n += rv.getChildAt(i).findViewById(R.id.name) != null ? 1 : 0;
        }
        return n;
    }

    @Test
    public void threeTabsListUnusedUsedAndExpiredOrdersAndOpenTheDetail() throws Exception {
        login(RIDER_PHONE);
        Map<String, String> buy = new HashMap<>();
        buy.put("id", "G003");
        buy.put("paytype", "1");
        // Buying G003 gives the unused tab an order; the used and expired orders are expected to
        // exist for the rider already.
        ApiHelper.getInstance().getService().lunchBuygoods(buy).execute();

        LunchOrderActivity orders = openOrders();
        assertEquals(Arrays.asList("未使用", "已使用", "已过期"), Ui.texts(orders.findViewById(R.id.tab_layout)));
        View unused = tab(orders, 0).getChildAt(0);
        assertTrue(Ui.texts(unused).containsAll(Arrays.asList("潮汕肠粉", "南门商业街8号", "07:30-10:00", "11:30-14:00", "9.9")));
        // The pickup code is six digits and the expiry a formatted time.
        assertTrue(((TextView) unused.findViewById(R.id.fetch_code)).getText().toString().matches("\\d{6}"));
        assertTrue(((TextView) unused.findViewById(R.id.exp_time)).getText().toString().matches(TIME));

        // Used orders show the reward and the use time, expired ones the expiry time with a grey code.
        RecyclerView used = tab(orders, 1);
        assertEquals(2, rows(used));
        List<String> texts = Ui.texts(used.getChildAt(0));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("已获1元存餐奖励", "800001", "用餐时间")));
        assertTrue(texts.get(texts.size() - 1).matches(TIME));
        assertEquals(View.GONE, used.getChildAt(1).findViewById(R.id.tip).getVisibility());
        // Used orders show their code in #333333 and expired ones in #999999.
        assertEquals(Color.parseColor("#333333"), ((TextView) used.getChildAt(0).findViewById(R.id.code)).getCurrentTextColor());
        RecyclerView expired = tab(orders, 2);
        assertEquals(2, rows(expired));
        View first = expired.getChildAt(0);
        assertTrue(Ui.texts(first).containsAll(Arrays.asList("已过期", "800003", "过期时间")));
        assertEquals(Color.parseColor("#999999"), ((TextView) first.findViewById(R.id.code)).getCurrentTextColor());

        first.performClick();
        Intent detail = shadowOf(orders).getNextStartedActivity();
        assertEquals(LunchOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("L003", detail.getStringExtra("BUNDLE_KEY_LUNCH_ORDER_ID"));
        // The type extra is 2, the expired tab's position.
        assertEquals(2, detail.getIntExtra("BUNDLE_KEY_LUNCH_ORDER_TYPE", -1));
    }

    @Test
    public void purchaseTipShowsOnEveryOpenUntilNotRemindAgain() {
        openOrders();
        assertTrue(Ui.dialogTexts().contains("购买流程"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // Confirming closes the tip without storing the flag, so it shows again on the next open;
        // only the top-right button sets the flag.
        assertFalse(SharedPreferenceHelper.getBoolean("SP_KEY_SEEN_LUNCH_PURCHASE_PROCESS"));

        openOrders();
        assertTrue(Ui.dialogTexts().contains("购买流程"));
        ShadowDialog.getLatestDialog().findViewById(R.id.top_right).performClick();
        assertTrue(Ui.dialogTexts().isEmpty());
        assertTrue(SharedPreferenceHelper.getBoolean("SP_KEY_SEEN_LUNCH_PURCHASE_PROCESS"));

        openOrders();
        assertTrue(Ui.dialogTexts().isEmpty());
    }
}
