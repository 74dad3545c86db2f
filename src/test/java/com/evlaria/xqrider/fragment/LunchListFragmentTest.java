/*
 * Follows the lunch tab from a located rider to the detail screen. After locate(), the home screen
 * builds the pager of lunch tabs once the store tab's station arrives, and rebuilds it on later
 * answers. The test waits out those rebuilds, shows the lunch fragment through reflection and
 * reads the first page's RecyclerView. It checks the default price order and the row contents. It
 * then shrinks the list model's page size through reflection so that the distance sort has to
 * page, and checks the extras sent to LunchDetailActivity.
 */
package com.evlaria.xqrider.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evlaria.xqrider.AppBase;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.Ui;
import com.evlaria.xqrider.activity.HomeActivity;
import com.evlaria.xqrider.activity.LunchDetailActivity;
import com.evlaria.xqrider.loader.model.impl.BaseListModel;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A tall screen matters because names() reads only the RecyclerView children that are laid out.
 */
@Config(qualifiers = "h1200dp")
public class LunchListFragmentTest extends AppBase {

    @Test
    public void lunchTabListsGoodsSortsPagesAndOpensTheDetail() throws Exception {
        locate();
        HomeActivity home = open(HomeActivity.class, new Intent(app, HomeActivity.class));
        Fragment lunch = home.getSupportFragmentManager().findFragmentByTag(HomeActivity.FRAGMENT_TAG_LUNCH);
        ViewPager pager = lunch.getView().findViewById(R.id.view_pager);
        // StoreFragment's station fix reaches LunchFragment as EventLunchFragmentDeviceLocationInfo.
        Ui.waitFor(() -> pager.getAdapter() != null);
        waitForLastRebuild(pager);
        // showLunchFragment is private, so it is invoked reflectively to bring the lunch tab
        // forward.
        Method show = HomeActivity.class.getDeclaredMethod("showLunchFragment");
        show.setAccessible(true);
        show.invoke(home);
        assertEquals(Arrays.asList("午餐", "派送"), Ui.texts(lunch.getView().findViewById(R.id.tab_layout)));

        // Position 0 is the first tab listed above.
        LunchListFragment list = (LunchListFragment) ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
        Ui.waitFor(() -> list.getView() != null);
        RecyclerView rv = list.getView().findViewById(R.id.rv);
        // The first load sorts by price.
        Ui.waitFor(() -> names(rv).size() == 3);
        assertEquals(Arrays.asList("潮汕肠粉", "黄焖鸡米饭", "番茄牛腩饭"), names(rv));
        // Child 0 is that header, so the first good is child 1.
        View first = rv.getChildAt(1);
        assertTrue(Ui.texts(first).containsAll(Arrays.asList("9.9", "剩余8份", "07:30-10:00", "11:30-14:00", "到店自取")));
        // A good with no reward keeps its label INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.reward).getVisibility());
        assertEquals("可获1.5元存餐奖励", ((TextView) rv.getChildAt(3).findViewById(R.id.reward)).getText().toString());

        // Two goods a page: sorting by distance reloads from page 1 and the footer fetches page 2.
        Field model = LunchListFragment.class.getDeclaredField("mListModel");
        model.setAccessible(true);
        ((BaseListModel<?>) model.get(list)).pageSize = 2;
        TextView distance = rv.findViewById(R.id.distance_sort);
        distance.performClick();
        List<String> byDistance = Arrays.asList("黄焖鸡米饭", "番茄牛腩饭", "潮汕肠粉");
        Ui.waitFor(() -> names(rv).equals(byDistance));
        // page reads 2 once the third good has arrived.
        assertEquals(2, ((BaseListModel<?>) model.get(list)).page);
        assertTrue(distance.isSelected());
        assertFalse(rv.findViewById(R.id.price_sort).isSelected());

        rv.getChildAt(1).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(LunchDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("G001", detail.getStringExtra("BUNDLE_KEY_LUNCH_ID"));
        // The detail intent also carries a latitude and a longitude, which are compared to four
        // decimal places.
        assertEquals(31.2304, detail.getDoubleExtra("BUNDLE_KEY_LAT", 0), 0.0001);
        assertEquals(121.4737, detail.getDoubleExtra("BUNDLE_KEY_LNG", 0), 0.0001);
    }

    /**
     * Collects name texts in screen order from laid-out children only; rows scrolled out of view
     * are not counted.
     */
    private static List<String> names(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(R.id.name);
            if (name != null) {
                out.add(name.getText().toString());
            }
        }
        return out;
    }

    /** The store tab sends its station again on resume, and each answer rebuilds the lunch tabs. */
    private static void waitForLastRebuild(ViewPager pager) {
        // Compares adapter identity before and after one settle. The loop ends only when a settle
        // passes without a new adapter, which means the last rebuild is done.
        Object last;
        do {
            last = pager.getAdapter();
            Ui.settle();
        } while (last != pager.getAdapter());
    }
}
