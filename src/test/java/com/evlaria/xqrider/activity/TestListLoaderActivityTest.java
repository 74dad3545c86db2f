/*
 * Checks that TestListLoaderActivity, whose list load fails with "list fail", moves from the list
 * to the error panel. The failure is seen as a toast three times: on opening, after a
 * pull-to-refresh on the list, and after the panel's reload button.
 */
package com.evlaria.xqrider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evlaria.xqrider.AppBase;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.Ui;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TestListLoaderActivityTest extends AppBase {

    @Test
    public void pullToRefreshRunsTheFailingModelToTheErrorPanel() {
        TestListLoaderActivity screen = open(TestListLoaderActivity.class, new Intent());
        View rv = screen.findViewById(R.id.rv);
        assertEquals("the first load runs on opening", "list fail", ShadowToast.getTextOfLatestToast());
        // Clearing the first toast makes the next assertion prove that the refresh raised its own.
        ShadowToast.reset();

        Ui.pullToRefresh(rv);
        assertEquals("list fail", ShadowToast.getTextOfLatestToast());
        View panel = screen.findViewById(R.id.page_load_state_ll);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, rv.getVisibility());
        assertTrue(Ui.texts(panel).contains("数据加载失败"));
        // The refresh layout sits two parents above the list, and it must stop spinning once the
        // load fails.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) rv.getParent().getParent();
        assertFalse(refresh.isRefreshing());

        ShadowToast.reset();
        // The reload button fails the same way and leaves the error panel in place.
        screen.findViewById(R.id.page_load_state_reload_btn).performClick();
        assertEquals("list fail", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, panel.getVisibility());
    }
}
