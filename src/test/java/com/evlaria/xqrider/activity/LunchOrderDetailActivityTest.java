/*
 * Drives LunchOrderDetailActivity under Robolectric against the API service reached through
 * ApiHelper. It checks how each order type fills the detail screen and how the navigation button
 * picks a map app. openOrder puts an order id and type into the intent, then blocks until the code
 * field has text, so every assertion after it reads loaded data. Both tests log in as RIDER_PHONE
 * before making any call.
 */
package com.evlaria.xqrider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.evlaria.xqrider.AppBase;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.Ui;
import com.evlaria.xqrider.api.ApiHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LunchOrderDetailActivityTest extends AppBase {
    /**
     * A four-digit year, two-digit month and day, then hours and minutes, with seconds optional.
     * Time fields are checked by shape only, so the test does not depend on the clock.
     */
    private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d(:\\d\\d)?";

    private LunchOrderDetailActivity openOrder(String id, int type) {
        LunchOrderDetailActivity detail = open(LunchOrderDetailActivity.class, new Intent(app, LunchOrderDetailActivity.class)
                .putExtra("BUNDLE_KEY_LUNCH_ORDER_ID", id).putExtra("BUNDLE_KEY_LUNCH_ORDER_TYPE", type));
        TextView code = detail.findViewById(R.id.code);
        // The code field is empty until the detail has been bound. Waiting for non-empty text puts
        // the callers' assertions after loading.
        Ui.waitFor(() -> code.getText().length() > 0);
        return detail;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * screen has no view with that id.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void eachOrderTypeShowsItsTipAndTimeRows() throws Exception {
        login(RIDER_PHONE);
        // Buying goods G003 with paytype 1 gives the rider a new order. Its id is read back as the
        // first entry of the type 0 order list.
        Map<String, String> buy = new HashMap<>();
        buy.put("id", "G003");
        buy.put("paytype", "1");
        ApiHelper.getInstance().getService().lunchBuygoods(buy).execute();
        Map<String, String> list = new HashMap<>();
        list.put("type", "0");
        String id = ApiHelper.getInstance().getService().lunchOrderList(list).execute().body().result.list.get(0).id;

        // Type 0 layout: the expiry row is shown, the fetch-over-time row is hidden, and the
        // eat-type text is drawn in #f33432.
        View unused = openOrder(id, 0).findViewById(R.id.content).getRootView();
        assertEquals("潮汕肠粉", text(unused, R.id.title));
        assertTrue(Ui.texts(unused).containsAll(Arrays.asList("仅单日有效", "价格：¥9.9", "美味不用等粉面馆", "南门商业街8号",
                "07:30-10:00", "11:30-14:00", "020-88880002", "到店自取", "鲜虾肠粉一份")));
        assertTrue(text(unused, R.id.exp_time).matches(TIME));
        assertEquals(View.VISIBLE, unused.findViewById(R.id.exp_time_container).getVisibility());
        assertEquals(View.GONE, unused.findViewById(R.id.fetch_over_time_container).getVisibility());
        assertEquals(Color.parseColor("#f33432"), ((TextView) unused.findViewById(R.id.eat_type)).getCurrentTextColor());

        // Type 1 (L001) swaps the rows: tip, pickup code and fetch label are filled, and the
        // expiry row is hidden.
        View used = openOrder("L001", 1).findViewById(R.id.content).getRootView();
        assertEquals(Arrays.asList("本单已获得1元存餐奖励", "800001", "取餐时间"),
                Arrays.asList(text(used, R.id.tip), text(used, R.id.code), text(used, R.id.fetch_over_time_label)));
        assertTrue(text(used, R.id.fetch_over_time).matches(TIME));
        assertEquals(View.GONE, used.findViewById(R.id.exp_time_container).getVisibility());

        // Type 2 (L003) keeps the fetch-over-time row but gives it a different label and tip.
        View expired = openOrder("L003", 2).findViewById(R.id.content).getRootView();
        assertEquals(Arrays.asList("已失效", "过期时间"), Arrays.asList(text(expired, R.id.tip), text(expired, R.id.fetch_over_time_label)));
        assertTrue(text(expired, R.id.fetch_over_time).matches(TIME));
    }

    @Test
    public void navigationOpensAnInstalledMapAtTheSeller() {
        login(RIDER_PHONE);
        LunchOrderDetailActivity detail = openOrder("L002", 1);
        detail.findViewById(R.id.nav).performClick();
        // With no supported map app installed, the click only toasts, and no activity is started.
        assertEquals("未安装支持的地图应用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        // The seller's location is "lng,lat"; the map gets latitude first. S002 sits 800 m south, 600 m east.
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        // Registering the package in the shadow package manager is enough for the next click to
        // find the app.
        shadowOf(app.getPackageManager()).installPackage(baidu);
        detail.findViewById(R.id.nav).performClick();
        String route = shadowOf(detail).getNextStartedActivity().getDataString();
        // The route is passed as the failure message, so a mismatch prints the whole URI.
        assertTrue(route, route.matches("baidumap://map/direction\\?.*destination=31\\.22\\d*,121\\.48\\d*"));
    }
}
