/*
 * Checks that the spending history lists the newest order first and pages through the rest. 21
 * stored orders fill a first page of 20 rows plus a footer. Scrolling to the footer loads the one
 * remaining row and ends with the no-more footer.
 */
package com.evlaria.xqrider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.evlaria.xqrider.AppBase;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.Ui;

import org.junit.Test;

import java.util.List;

public class CostHistoryActivityTest extends AppBase {

    @Test
    public void pagesThroughTheCostsToNoMore() {
        login(RIDER_PHONE);
        storeOrder("TGW0001");
        // The first order (TGW0001) is the oldest of 21, so it falls to the second page. The last
        // four stored are TGW0002, so the newest row comes from TGW0002.
        for (int i = 0; i < 20; i++) {
            storeOrder(i < 16 ? "TGW0003" : "TGW0002");
        }
        CostHistoryActivity costs = open(CostHistoryActivity.class, new Intent());
        RecyclerView rv = costs.findViewById(R.id.rv);
        Ui.waitFor(() -> rv.getChildCount() > 0);
        List<String> newest = Ui.texts(rv.getChildAt(0));
        assertEquals("图书馆北门外卖柜", newest.get(0));
        assertEquals("小格口: 1次", newest.get(1));
        assertEquals("-1元", newest.get(3));
        assertEquals("the first page and the footer", 21, rv.getAdapter().getItemCount());

        rv.scrollToPosition(20);
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 22);
        rv.scrollToPosition(21);
        Ui.settle();
        List<String> end = Ui.texts(rv);
        assertTrue(end.contains("学三食堂外卖柜"));
        assertTrue(end.contains("-0.8元"));
        assertEquals("没有更多了", end.get(end.size() - 1));
    }
}
