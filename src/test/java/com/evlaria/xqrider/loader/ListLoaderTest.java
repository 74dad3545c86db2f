/*
 * Each test logs in, may store orders so that costs exist, opens the screen, and watches the
 * RecyclerView, the load-state panel and the footer row. Network failure is produced by stopping
 * StandInApp.api and later starting a freshly seeded server on the same port. mStandInDown lets
 * the @After hook restart the server if a test ends while it is down, so later tests find it
 * running. A restart reseeds the data, so tests store their orders again and log in again
 * afterwards. Adapter counts include the footer row.
 */
package com.evlaria.xqrider.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evlaria.xqrider.AppBase;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.StandInApp;
import com.evlaria.xqrider.Ui;
import com.evlaria.xqrider.activity.CostHistoryActivity;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import standin.ApiStandIn;

/** The paging rules, through the cost history screen (20 rows a page) and the API stand-in. */
public class ListLoaderTest extends AppBase {

    /**
     * True between standInDown and standInUp.
     */
    private boolean mStandInDown;

    /** The network fails: the stand-in stops answering. */
    private void standInDown() {
        StandInApp.api.stop();
        mStandInDown = true;
    }

    /** A freshly seeded stand-in at the same address, with the rider logged in again. */
    private void standInUp() throws IOException {
        // Reusing the old port keeps the app's base URL valid. The new server starts from fresh
        // data, so the rider has to log in again.
        StandInApp.api = ApiStandIn.start(URI.create(StandInApp.api.url()).getPort());
        mStandInDown = false;
        login(RIDER_PHONE);
    }

    @After
    public void keepTheStandInUp() throws IOException {
        if (mStandInDown) {
            standInUp();
        }
    }

    /** 21 costs: a first page of 20 from two stations, and the oldest, at 学三食堂, alone on page 2. */
    private void storeTwoPages() {
        // The oldest cost is stored first. Then come 16 at TGW0003 and 4 at TGW0002, 1 + 16 + 4 =
        // 21 in all.
        storeOrder("TGW0001");
        for (int i = 0; i < 20; i++) {
            storeOrder(i < 16 ? "TGW0003" : "TGW0002");
        }
    }

    @Test
    public void anEmptyFirstPageShowsTheEmptyPanel() {
        login(RIDER_PHONE);
        CostHistoryActivity costs = open(CostHistoryActivity.class, new Intent());
        View panel = costs.findViewById(R.id.page_load_state_ll);
        Ui.waitFor(() -> panel.getVisibility() == View.VISIBLE);
        // An empty first page shows the no-data text, hides the reload button and hides the list.
        assertEquals(costs.getString(R.string.there_is_no_data), Ui.texts(panel).get(0));
        assertEquals(View.GONE, costs.findViewById(R.id.page_load_state_reload_btn).getVisibility());
        assertEquals(View.GONE, costs.findViewById(R.id.rv).getVisibility());
    }

    @Test
    public void aFailedFirstPageShowsTheErrorPanelWhoseReloadWorks() throws IOException {
        login(RIDER_PHONE);
        standInDown();
        CostHistoryActivity costs = open(CostHistoryActivity.class, new Intent());
        View panel = costs.findViewById(R.id.page_load_state_ll);
        Ui.waitFor(() -> panel.getVisibility() == View.VISIBLE);
        assertTrue(Ui.texts(panel).contains("数据加载失败"));

        standInUp();
        storeOrder("TGW0003");
        // With the server back, the reload fetches page 1 again, and the list replaces the panel.
        costs.findViewById(R.id.page_load_state_reload_btn).performClick();
        RecyclerView rv = costs.findViewById(R.id.rv);
        Ui.waitFor(() -> rv.getVisibility() == View.VISIBLE && rv.getChildCount() > 0);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("科技园A座外卖柜", Ui.texts(rv.getChildAt(0)).get(0));
    }

    @Test
    public void aFailedNextPageShowsTheFooterRetry() throws IOException {
        login(RIDER_PHONE);
        storeTwoPages();
        CostHistoryActivity costs = open(CostHistoryActivity.class, new Intent());
        RecyclerView rv = costs.findViewById(R.id.rv);
        // That is 20 cost rows plus the footer.
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 21);
        standInDown();
        // Scrolling to the footer asks for page 2, which fails because the server is down.
        rv.scrollToPosition(20);
        Ui.waitFor(() -> Ui.texts(rv).contains("加载失败，点击重试"));
        assertEquals("the first page stays", 21, rv.getAdapter().getItemCount());

        standInUp();
        // The restarted server holds fresh data, so the 21 costs are stored again before the
        // retry.
        storeTwoPages();
        // A tap on the fail text reaches the footer row, which takes the click.
        ((View) rv.findViewById(R.id.load_more_fail).getParent()).performClick();
        // That is 21 cost rows plus the footer.
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 22);
        rv.scrollToPosition(21);
        Ui.settle();
        List<String> end = Ui.texts(rv);
        assertTrue(end.contains("学三食堂外卖柜"));
        // Page 2 came back short, so the footer reports that there is nothing more.
        assertEquals("没有更多了", end.get(end.size() - 1));
    }

    @Test
    public void pullToRefreshReplacesTheRowsWithTheFirstPage() {
        login(RIDER_PHONE);
        storeTwoPages();
        CostHistoryActivity costs = open(CostHistoryActivity.class, new Intent());
        RecyclerView rv = costs.findViewById(R.id.rv);
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 21);
        rv.scrollToPosition(20);
        // A count of 22 shows that page 2 has loaded.
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 22);

        // This adds a 22nd cost, the newest, so page 1 now begins with it.
        storeOrder("TGW0004");
        rv.scrollToPosition(0);
        Ui.settle();
        Ui.pullToRefresh(rv);
        assertEquals("the rows stay under the spinner", View.VISIBLE, rv.getVisibility());
        // The RecyclerView sits two levels below the SwipeRefreshLayout.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) rv.getParent().getParent();
        Ui.waitFor(() -> !refresh.isRefreshing());
        Ui.settle();
        // The refresh keeps only page 1, 20 rows plus the footer, and drops the page 2 row loaded
        // earlier.
        assertEquals("page 1 again and the footer", 21, rv.getAdapter().getItemCount());
        assertEquals("东区宿舍外卖柜", Ui.texts(rv.getChildAt(0)).get(0));
        assertFalse(Ui.texts(rv).contains("没有更多了"));
    }
}
