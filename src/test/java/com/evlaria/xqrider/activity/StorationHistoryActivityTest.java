/*
 * Tests StorationHistoryActivity, its two StorationHistoryFragment tabs, and the screens a row
 * leads to. storeOrder from AppBase creates orders, and the history screen loads both tabs.
 * loadedList waits for a count in both tab titles, then returns the RecyclerView of the fragment
 * whose mOrderListType matches. One test follows a row into StorationOrderDetailActivity, and its
 * continue button back into a running HomeActivity. The other follows the retry-open button into
 * QuickStoreActivity, then checks that a retry started on a screen that is then destroyed shows no
 * toast.
 */
package com.evlaria.xqrider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evlaria.xqrider.AppBase;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.StandInApp;
import com.evlaria.xqrider.Ui;
import com.evlaria.xqrider.api.resp.CreateInOrderResp;
import com.evlaria.xqrider.fragment.StorationHistoryFragment;
import com.flyco.tablayout.SlidingTabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class StorationHistoryActivityTest extends AppBase {

    /** Waits until both tabs show their counts and returns the list of the tab of the given type. */
    private static RecyclerView loadedList(StorationHistoryActivity history, int type) {
        SlidingTabLayout tabs = history.findViewById(R.id.tab_layout);
        // A title holds "(" only once its count has been written, so both tabs have loaded before
        // the fragments are searched.
        Ui.waitFor(() -> tabs.getTitleView(0).getText().toString().contains("(")
                && tabs.getTitleView(1).getText().toString().contains("("));
        // The fragment is matched by mOrderListType, not by tab position. Type 1 is used below as
        // the waiting list and type 0 as the full list.
        for (Fragment f : history.getSupportFragmentManager().getFragments()) {
            if (f instanceof StorationHistoryFragment && ((StorationHistoryFragment) f).mOrderListType == type) {
                return f.getView().findViewById(R.id.rv);
            }
        }
        // Throwing here reports a missing tab at once, instead of as a later NullPointerException.
        throw new AssertionError("no tab of type " + type);
    }

    @Test
    public void tabsCountTheOrdersAndTheDetailContinuesToTheStoreTab() {
        login(RIDER_PHONE);
        // Two orders at two different devices; the one created later is expected in the first row.
        storeOrder("TGW0001");
        CreateInOrderResp latest = storeOrder("TGW0003");
        StorationHistoryActivity history = open(StorationHistoryActivity.class, new Intent());
        RecyclerView waiting = loadedList(history, 1);
        SlidingTabLayout tabs = history.findViewById(R.id.tab_layout);
        assertEquals("待取餐(2)", tabs.getTitleView(0).getText().toString());
        assertEquals("全部(2)", tabs.getTitleView(1).getText().toString());
        // Rows are laid out after the counts appear, so the test waits for both rows before
        // indexing them.
        Ui.waitFor(() -> waiting.getChildCount() >= 2);
        // The first text of the newest row is the box string returned when the order was created.
        assertEquals(latest.cabsStr, Ui.texts(waiting.getChildAt(0)).get(0));
        assertTrue(Ui.texts(waiting.getChildAt(0)).contains("科技园A座外卖柜"));
        assertTrue(Ui.texts(waiting.getChildAt(1)).contains("学三食堂外卖柜"));

        waiting.getChildAt(0).performClick();
        // The row click starts the detail screen with an intent, which is opened by hand here.
        Intent detailIntent = shadowOf(history).getNextStartedActivity();
        assertEquals(StorationOrderDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        StorationOrderDetailActivity detail = open(StorationOrderDetailActivity.class, detailIntent);
        TextView money = detail.findViewById(R.id.money);
        // The money line fills only after the detail loads, so the test waits for it.
        Ui.waitFor(() -> money.getText().length() > 0);
        assertEquals("本单支付金额：¥1", money.getText().toString());
        assertEquals("箱号：" + latest.cabsStr, ((TextView) detail.findViewById(R.id.cab)).getText().toString());
        assertEquals("订单号：" + latest.id, ((TextView) detail.findViewById(R.id.order)).getText().toString());

        // HomeActivity is singleTask: "continue storing" reaches the running one through onNewIntent.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The controller is torn down in finally, so a failed assertion leaves no live
        // HomeActivity behind.
        try {
            // Switching to the mine tab first makes the store tab's later selection a result of
            // the new intent alone.
            home.get().findViewById(R.id.mine_btn).performClick();
            assertFalse(home.get().findViewById(R.id.store_label).isSelected());
            detail.findViewById(R.id.goon_btn).performClick();
            Intent back = shadowOf(detail).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
            // newIntent hands the intent to the existing HomeActivity instead of building a new
            // one.
            home.newIntent(back);
            assertTrue(home.get().findViewById(R.id.store_label).isSelected());
        } finally {
            home.pause().stop().destroy();
        }
    }

    @Test
    public void retryOpenReopensTheBoxInQuickStore() {
        login(RIDER_PHONE);
        CreateInOrderResp order = storeOrder("TGW0002");
        StorationHistoryActivity history = open(StorationHistoryActivity.class, new Intent());
        RecyclerView all = loadedList(history, 0);
        Ui.waitFor(() -> all.getChildCount() >= 1);
        all.getChildAt(0).findViewById(R.id.try_reopen).performClick();
        // The retry goes through the API first, so the start appears later. peek leaves it queued
        // for the get below.
        Ui.waitFor(() -> shadowOf(history).peekNextStartedActivity() != null);
        Intent quick = shadowOf(history).getNextStartedActivity();
        assertEquals(QuickStoreActivity.class.getName(), quick.getComponent().getClassName());
        assertEquals(order.id, quick.getStringExtra("BUNDLE_KEY_ORDER_ID"));
        assertEquals("TGW0002", quick.getStringExtra("BUNDLE_KEY_DEVICE_ID"));

        // A reopen that lands after the screen has closed is no failure.
        ActivityController<StorationHistoryActivity> left = Robolectric.buildActivity(StorationHistoryActivity.class).setup();
        // A second history screen, built with its own controller so the test can destroy it
        // mid-request.
        RecyclerView list = loadedList(left.get(), 0);
        Ui.waitFor(() -> list.getChildCount() >= 1);
        // The click and the teardown both run inside a block synchronized on StandInApp.api. Any
        // code locking the same object waits until the screen is destroyed.
        synchronized (StandInApp.api) {
            list.getChildAt(0).findViewById(R.id.try_reopen).performClick();
            left.pause().stop().destroy();
        }
        // After pending work runs, no toast may have come from the destroyed screen.
        Ui.settle();
        assertNull(ShadowToast.getLatestToast());
    }
}
