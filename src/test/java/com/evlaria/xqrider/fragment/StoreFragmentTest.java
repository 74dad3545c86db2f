/*
 * Exercises HomeActivity's store tab against the API server reached through ApiHelper. startHome
 * builds a new home and records its controller, and the @After hook pauses, stops and destroys
 * every recorded controller. controller and home always point at the latest home, and v and text
 * look up views in that home's store fragment. Tests usually call locate() and login() before
 * show(), which waits for the station name. pick() drives ChooseDeviceActivity and hands its
 * result back. detail() reads the created order from the API, so price, box kind and password are
 * checked on the server side.
 */
package com.evlaria.xqrider.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evlaria.xqrider.AppBase;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.StandInApp;
import com.evlaria.xqrider.Ui;
import com.evlaria.xqrider.activity.BindMobileActivity;
import com.evlaria.xqrider.activity.ChooseDeviceActivity;
import com.evlaria.xqrider.activity.HomeActivity;
import com.evlaria.xqrider.activity.InvestActivity;
import com.evlaria.xqrider.activity.LoginActivity;
import com.evlaria.xqrider.activity.QuickStoreActivity;
import com.evlaria.xqrider.activity.WebViewActivity;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.resp.OrderDetail;
import com.evlaria.xqrider.api.resp.UserInfoResp;
import com.evlaria.xqrider.util.UserInfoManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreFragmentTest extends AppBase {
    /**
     * This is the station the store tab shows after locate(); pick(1) switches to a different
     * station.
     */
    private static final String NEAREST = "学三食堂外卖柜";

    /**
     * Every home started in a test is recorded here, so closeHomes also ends earlier homes that a
     * later startHome replaced.
     */
    private final List<ActivityController<HomeActivity>> homes = new ArrayList<>();
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Test
    public void storeTabShowsNearestStationBoxesBalanceBannerAndStoredCells() throws IOException {
        locate();
        login(RIDER_PHONE);
        Map<String, String> order = new HashMap<>();
        order.put("did", "TGW0001");
        order.put("s_num", "1");
        order.put("l_num", "0");
        order.put("base", "2");
        // Synchronously creates an inbound order for one small box at TGW0001. Its cabsStr must
        // then appear among the stored cells.
        String cab = ApiHelper.getInstance().getService().createInOrder(order).execute().body().result.cabsStr;
        show(NEAREST);
        RecyclerView cells = v(R.id.lunch_store_history);
        Ui.waitFor(() -> cells.getChildCount() > 0);

        // At this station the small box shows two prices and the big box shows one, which leaves
        // big_box_price_disable empty.
        assertEquals("空闲7个", text(R.id.small_box_remain));
        assertEquals("0.8元/次", text(R.id.small_box_price_enable));
        assertEquals("1元/次", text(R.id.small_box_price_disable));
        assertEquals("空闲4个", text(R.id.big_box_remain));
        assertEquals("2元/次", text(R.id.big_box_price_enable));
        assertEquals("", text(R.id.big_box_price_disable));
        assertTrue(v(R.id.small_box).isSelected());
        assertEquals(View.VISIBLE, v(R.id.btn_fn).getVisibility());
        // 20 yuan + 5 yuan bonus, less 2 x 0.8 yuan for the stored order.
        assertEquals("可用余额 23.4元 去充值 >> ", text(R.id.balance_tv));
        // The banner's first child is a ViewPager, so a count of three means three banner items
        // have loaded.
        Ui.waitFor(() -> ((ViewPager) ((ViewGroup) v(R.id.banner)).getChildAt(0)).getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, v(R.id.storation_history_container).getVisibility());
        assertTrue(Ui.texts(cells).contains(NEAREST));
        assertTrue(Ui.texts(cells).contains(cab));
    }

    @Test
    public void locationNotPermittedOrSwitchedOffShowsTheSettingsDialog() {
        startHome();
        // Before grantPermissions is called, starting home shows the location-settings dialog.
        assertTrue(Ui.dialogTexts().contains("检测到您的定位服务异常，请检测相关设置。"));
        ShadowDialog.getLatestDialog().dismiss();

        grantPermissions();
        LocationManager lm = app.getSystemService(LocationManager.class);
        // Permission is now granted but both providers are off. The same dialog shows, and the box
        // operation area stays hidden.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        startHome();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Ui.dialogTexts().contains("检测到您的定位服务异常，请检测相关设置。"));
        assertEquals(View.GONE, v(R.id.box_operation_area).getVisibility());
        // Confirming starts the system settings screen and closes the dialog.
        dialog.findViewById(R.id.confirm_btn).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pickedStationShowsForOneMinuteThenLocationWinsAgain() throws Exception {
        locate();
        show(NEAREST);
        pick(1);
        Ui.waitFor(() -> "图书馆北门外卖柜".equals(text(R.id.cur_station_address)));

        ((TextView) v(R.id.cur_station_address)).setText("");
        controller.pause().resume();
        Ui.waitFor(() -> text(R.id.cur_station_address).length() > 0);
        assertEquals("图书馆北门外卖柜", text(R.id.cur_station_address));

        // mSelectedDeviceTime records when the station was picked. Moving it back a full minute,
        // 60 * 1000 ms, makes the pick stale, so the next resume returns to the located nearest
        // station.
        Field time = StoreFragment.class.getDeclaredField("mSelectedDeviceTime");
        time.setAccessible(true);
        Object fragment = home.getSupportFragmentManager().findFragmentByTag(HomeActivity.FRAGMENT_TAG_STORE);
        time.setLong(fragment, System.currentTimeMillis() - 60 * 1000);
        controller.pause().resume();
        Ui.waitFor(() -> NEAREST.equals(text(R.id.cur_station_address)));
    }

    @Test
    public void boxTilesFollowFreeBoxesAndDiscountsAndKeepTheChosenCount() throws IOException {
        locate();
        login(RIDER_PHONE);
        show(NEAREST);
        pick(1);
        Ui.waitFor(() -> "图书馆北门外卖柜".equals(text(R.id.cur_station_address)));

        // No big box is free here: the tile and its counts are disabled, the small box is chosen.
        assertFalse(v(R.id.big_box).isEnabled());
        ViewGroup bigCounts = v(R.id.bbox_order_wrapper);
        for (int i = 0; i < bigCounts.getChildCount(); i++) {
            assertFalse(bigCounts.getChildAt(i).isEnabled());
        }
        assertTrue(v(R.id.small_box).isSelected());
        // At this station the small box shows one price of 1元, and the big box shows 1.5元 and 2元.
        assertEquals("1元/次", text(R.id.small_box_price_enable));
        assertEquals("", text(R.id.small_box_price_disable));
        assertEquals("1.5元/次", text(R.id.big_box_price_enable));
        assertEquals("2元/次", text(R.id.big_box_price_disable));

        ViewGroup smallCounts = v(R.id.sbox_order_wrapper);
        // countView counts TextView children only, so 3 selects the third count choice.
        View three = countView(smallCounts, 3);
        three.performClick();
        // Tapping the small tile again after choosing 3 must keep that count.
        v(R.id.small_box).performClick();
        assertTrue(three.isSelected());
        assertFalse(countView(smallCounts, 1).isSelected());
        v(R.id.open_box_btn).performClick();
        OrderDetail detail = detail(startedQuickStore());
        // real_pay is in fen: three small boxes at 1元 each come to 300.
        assertEquals(300, detail.real_pay);
        assertTrue(detail.cab_name.contains("小格口"));
    }

    @Test
    public void openingABoxCreatesTheOrderAndLeadsToQuickStore() throws IOException {
        locate();
        login(RIDER_PHONE);
        show(NEAREST);
        v(R.id.big_box).performClick();
        countView(v(R.id.bbox_order_wrapper), 2).performClick();
        // Answers that redraw the tab keep the choice.
        controller.pause().resume();
        Ui.settle();
        v(R.id.open_box_btn).performClick();

        Intent quick = startedQuickStore();
        // The device id travels in the intent, and the order was created at the same device.
        assertEquals("TGW0001", quick.getStringExtra("BUNDLE_KEY_DEVICE_ID"));
        OrderDetail detail = detail(quick);
        assertEquals("TGW0001", detail.did);
        assertTrue(detail.cab_name.contains("大格口"));
        // Two big boxes at 2元 each come to 400 fen.
        assertEquals(400, detail.real_pay);
    }

    @Test
    public void openingABoxNeedsALoginAndABoundPhone() {
        locate();
        show(NEAREST);
        // With nobody logged in, opening a box leads to LoginActivity.
        v(R.id.open_box_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        UserInfoResp noPhone = new UserInfoResp();
        noPhone.token = "seed-token-wx";
        UserInfoManager.getInstance().resetOnLogin(noPhone);
        show(NEAREST);
        // A rider without a phone sees the unbound notice on the tab itself.
        assertEquals(View.VISIBLE, v(R.id.unbinded_container).getVisibility());
        v(R.id.open_box_btn).performClick();
        assertTrue(Ui.dialogTexts().contains("当前账户未绑定手机号，无法使用此功能，请绑定手机号。"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertEquals(BindMobileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void encryptionAsksForAPasswordThatGoesWithTheOrder() throws IOException {
        locate();
        login(RIDER_PHONE);
        show(NEAREST);
        Ui.settle();
        CheckBox encrypt = v(R.id.encrypt_btn);

        encrypt.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.confirm_btn).performClick();
        // Confirming with an empty password shows the hint toast and keeps the dialog open.
        assertEquals(home.getString(R.string.password_empty_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.cancel_btn).performClick();
        Ui.settle();
        // Cancelling unticks the box and hides the password row.
        assertFalse(encrypt.isChecked());
        assertEquals(View.GONE, v(R.id.password_row).getVisibility());

        encrypt.performClick();
        ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.password_input)).setText("2580");
        ask.findViewById(R.id.confirm_btn).performClick();
        assertFalse(ask.isShowing());
        assertEquals(View.VISIBLE, v(R.id.password_row).getVisibility());
        assertEquals("2580", text(R.id.password_input));

        v(R.id.open_box_btn).performClick();
        assertEquals("2580", detail(startedQuickStore()).passwd);

        // Unticking turns encryption off for the next order and the next refresh, keeping the password.
        encrypt.performClick();
        v(R.id.open_box_btn).performClick();
        // The order's passwd is empty once encryption is off, even though the field still holds
        // the text.
        assertEquals("", detail(startedQuickStore()).passwd);
        controller.pause().resume();
        Ui.settle();
        assertFalse(encrypt.isChecked());
        encrypt.performClick();
        // Ticking the box again brings back the password entered before.
        assertEquals("2580", text(R.id.password_input));
    }

    @Test
    public void deliveryChannelChecksThePhoneThenOpensTheWebView() {
        locate();
        login(RIDER_PHONE);
        show(NEAREST);
        v(R.id.btn_fn).performClick();
        // The first tap finds no delivery-channel identity for this rider. Cancelling that dialog
        // then opens the phone verification dialog.
        Ui.waitFor(() -> Ui.dialogTexts().contains("未匹配到蜂鸟身份，无法专享饿了么通道"));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();

        Dialog fn = ShadowDialog.getLatestDialog();
        assertTrue(Ui.dialogTexts().contains("验证蜂鸟手机号"));
        ((EditText) fn.findViewById(R.id.et_phone)).setText("13600000000");
        fn.findViewById(R.id.btn_count_douwn).performClick();
        Ui.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) fn.findViewById(R.id.et_code)).setText(StandInApp.api.smsCode("13600000000"));
        fn.findViewById(R.id.btn_ok).performClick();
        Ui.waitFor(() -> !fn.isShowing());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

        v(R.id.btn_fn).performClick();
        Intent web = waitForStarted(WebViewActivity.class);
        // Once the phone is bound, the same button opens WebViewActivity with the device id and
        // the bound phone in the URL query.
        assertTrue(web.getStringExtra("BUNDLE_KEY_URL").contains("/h5/ele?did=TGW0001&phone=13600000000"));
    }

    @Test
    public void debtLockLeadsToTheRechargeDialog() {
        locate();
        // The rider with this phone has a balance that shows the debt lock.
        login("13700000000");
        show(NEAREST);
        Ui.waitFor(() -> text(R.id.balance_tv).contains("您已欠费，无法开箱"));
        // While the lock holds, the delivery button opens the recharge dialog, and its confirm
        // button leads to InvestActivity.
        v(R.id.btn_fn).performClick();
        assertTrue(Ui.dialogTexts().contains("您的余额不足，无法使用外卖柜，请及时充值"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertEquals(InvestActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @After
    public void closeHomes() {
        for (ActivityController<HomeActivity> c : homes) {
            // This runs the rest of the lifecycle that setup() started, in order, for each
            // recorded home.
            c.pause().stop().destroy();
        }
    }

    private void startHome() {
        // setup() carries the new activity through create, start and resume, so the store tab
        // begins loading at once.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        homes.add(controller);
        home = controller.get();
    }

    /** Starts the home screen and waits until the store tab shows the station. */
    private void show(String station) {
        startHome();
        // The station name appears only after a location is known, so callers run locate() first.
        Ui.waitFor(() -> station.equals(text(R.id.cur_station_address)));
    }

    /** Opens the station chooser from the store tab, picks a row and hands its result back. */
    private void pick(int position) {
        v(R.id.cur_station_wrapper).performClick();
        Intent choose = shadowOf(home).getNextStartedActivity();
        assertEquals(ChooseDeviceActivity.class.getName(), choose.getComponent().getClassName());
        // The chooser receives the current latitude; the check only shows that the value was
        // filled in from the location.
        assertTrue(choose.getDoubleExtra(ChooseDeviceActivity.BUNDLE_KEY_LAT, 0) > 31);
        // Home is paused before the chooser opens and resumed after the result arrives, so the
        // result is delivered before onResume, as in a real return.
        controller.pause();
        ChooseDeviceActivity chooser = open(ChooseDeviceActivity.class, choose);
        RecyclerView rv = chooser.findViewById(R.id.rv);
        Ui.waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The chooser's result code and intent are delivered to home against the original request
        // intent.
        shadowOf(home).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        controller.resume();
    }

    private Intent startedQuickStore() {
        return waitForStarted(QuickStoreActivity.class);
    }

    private Intent waitForStarted(Class<? extends Activity> target) {
        Intent[] started = new Intent[1];
        // The assignment inside the lambda keeps the first intent seen. Only that intent is
        // checked, so an unrelated earlier start would fail the class check.
        Ui.waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(target.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private OrderDetail detail(Intent quickStore) throws IOException {
        Map<String, String> id = new HashMap<>();
        id.put("id", quickStore.getStringExtra("BUNDLE_KEY_ORDER_ID"));
        // This is a synchronous call and throws IOException when the network fails.
        return ApiHelper.getInstance().getService().inOrderDetail(id).execute().body().result.info;
    }

    /** The count choice n (1 to 4) of a box's wrapper. */
    private static View countView(ViewGroup wrapper, int n) {
        for (int i = 0; i < wrapper.getChildCount(); i++) {
            // --n counts down only on TextView children, so n = 3 returns the third TextView. With
            // fewer than n TextViews the AssertionError fails the test.
            if (wrapper.getChildAt(i) instanceof TextView && --n == 0) {
                return wrapper.getChildAt(i);
            }
        }
        throw new AssertionError("no count view");
    }

    private <T extends View> T v(int id) {
        // Searches only the store fragment's view. The generic return type is an unchecked cast,
        // and a missing id gives null.
        return home.getSupportFragmentManager().findFragmentByTag(HomeActivity.FRAGMENT_TAG_STORE).getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }
}
