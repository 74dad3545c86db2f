/*
 * Tests BindMobileActivity for a rider signed in through thirdLogin without a phone. Setup swaps
 * RxJava's computation scheduler for a TestScheduler, so the verification-code countdown moves
 * only when the test advances mClock. The After step restores the real schedulers for later tests.
 * One test runs a countdown and then a correct bind, checked on the server, including the bounty.
 * The other sends a malformed number and a wrong code, and checks that the screen and the server
 * phone stay unchanged.
 */
package com.evlaria.xqrider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.evlaria.xqrider.AppBase;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.StandInApp;
import com.evlaria.xqrider.Ui;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.resp.CheckMoneyResp;
import com.evlaria.xqrider.api.resp.UserInfoResp;
import com.evlaria.xqrider.util.UserInfoManager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BindMobileActivityTest extends AppBase {
    private final TestScheduler mClock = new TestScheduler();
    private BindMobileActivity mScreen;
    private TextView mFetch;

    /** Logs in a WeChat-only rider (no phone) through the app's API client and opens the screen. */
    @Before
    public void openAsRiderWithoutPhone() throws IOException {
        // Installed before the screen opens, so any computation-scheduled timer the screen builds
        // runs on mClock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> mClock);
        Map<String, String> wx = new HashMap<>();
        wx.put("src", "app_dak");
        // memo is a JSON string. This unionId yields a user without a phone, as the assert below
        // confirms.
        wx.put("memo", "{\"unionId\":\"u-no-phone\",\"screen_name\":\"无手机骑手\"}");
        UserInfoResp user = ApiHelper.getInstance().getService().thirdLogin(wx).execute().body().result;
        // The server reports a missing phone as "", not null. That is the precondition for the
        // bind screen.
        assertEquals("", user.phone);
        // Stores the rider so the app's later API calls run as this user.
        UserInfoManager.getInstance().resetOnLogin(user);
        mScreen = open(BindMobileActivity.class, new Intent());
        mFetch = mScreen.findViewById(R.id.fetch_code_btn);
    }

    @After
    public void resetTheCountdown() {
        RxJavaPlugins.reset();
    }

    private void type(int id, String text) {
        ((EditText) mScreen.findViewById(id)).setText(text);
    }

    @Test
    public void codeCountdownThenBindPhone() throws IOException {
        type(R.id.phone_input, "13600000009");
        mFetch.performClick();
        // The code request answers on an OkHttp thread. Each pass idles the main looper and runs
        // mClock's due actions until the button reads 60s.
        Ui.waitFor(() -> {
            mClock.triggerActions();
            return "60s".contentEquals(mFetch.getText());
        });
        assertFalse(mFetch.isEnabled());
        // Jumping 60 s fires every pending tick at once. Idling the looper then lets the last
        // tick's UI update land before the checks.
        mClock.advanceTimeBy(60, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("获取验证码", mFetch.getText().toString());
        assertTrue(mFetch.isEnabled());

        // Reads the code the test server issued for this phone, as a rider would from the SMS.
        type(R.id.code_input, StandInApp.api.smsCode("13600000009"));
        mScreen.findViewById(R.id.confirm_btn).performClick();
        Ui.waitFor(mScreen::isFinishing);
        // Checked on the server, not on the screen, so the phone was really stored.
        assertEquals("13600000009", ApiHelper.getInstance().getService().userInfo().execute().body().result.phone);
        // The bound phone earns the complete-info bounty (XqHelper.bounty, fire and forget).
        Ui.waitFor(() -> {
            try {
                // Polled because the bounty call is not awaited by the screen. The loop ends once
                // checkMoney reports a bounty of 200.
                CheckMoneyResp money = ApiHelper.getInstance().getService().checkMoney().execute().body().result;
                return money.bounty == 200;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void refusedCodeRequestOrWrongCodeToastsAndKeepsTheScreen() throws IOException {
        // Seven digits, so the code request is refused with a toast.
        type(R.id.phone_input, "1360000");
        mFetch.performClick();
        Ui.waitFor(() -> "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast()));
        // Advancing 1 s shows no countdown started: the button stays enabled with its idle label.
        mClock.advanceTimeBy(1, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mFetch.isEnabled());
        assertEquals("获取验证码", mFetch.getText().toString());

        type(R.id.phone_input, "13600000009");
        mFetch.performClick();
        Ui.waitFor(() -> StandInApp.api.smsCode("13600000009") != null);
        String code = StandInApp.api.smsCode("13600000009");
        // Replaces only the first digit with a different one: '9' becomes '0' and any other digit
        // becomes '9'. For example, 912345 becomes 012345 and 123456 becomes 923456.
        type(R.id.code_input, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        mScreen.findViewById(R.id.confirm_btn).performClick();
        Ui.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(mScreen.isFinishing());
        // The failed bind leaves the server's phone as "".
        assertEquals("", ApiHelper.getInstance().getService().userInfo().execute().body().result.phone);
    }
}
