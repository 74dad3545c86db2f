/*
 * Covers the verification code screen. A code is first sent through the service as LoginActivity
 * would, then the screen is opened with the phone extra. Typing four digits into its four boxes
 * either logs in and goes to HomeActivity, shows an error tip, or routes to picking an old
 * account. The resend countdown runs on a TestScheduler installed before each test, so it moves
 * only when the test advances the clock and drains the main looper.
 */
package com.evlaria.xqrider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlaria.xqrider.AppBase;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.StandInApp;
import com.evlaria.xqrider.Ui;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.util.UserInfoManager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class InputVerificationCodeActivityTest extends AppBase {
    /**
     * Virtual clock for the countdown; it never advances on its own.
     */
    private final TestScheduler mClock = new TestScheduler();

    @Before
    public void driveTheCountdown() {
        // Every request for the computation scheduler returns mClock, so timers the screen starts
        // there wait for the test.
        RxJavaPlugins.setComputationSchedulerHandler(s -> mClock);
    }

    @After
    public void resetTheCountdown() {
        // Restoring the default handlers keeps the virtual clock from leaking into later tests.
        RxJavaPlugins.reset();
    }

    /** Has the stand-in send a code, as LoginActivity does, and opens the code screen for the phone. */
    private InputVerificationCodeActivity codeScreen(String phone) throws IOException {
        // Sending first makes StandInApp.api keep a code for the phone, which smsCode() reads
        // back.
        Map<String, String> sms = new HashMap<>();
        sms.put("phone", phone);
        sms.put("type", "CONFIRM");
        ApiHelper.getInstance().getService().sendSMS(sms).execute();
        return open(InputVerificationCodeActivity.class,
                new Intent(app, InputVerificationCodeActivity.class).putExtra("BUNDLE_KEY_PHONE", phone));
    }

    private static void type(InputVerificationCodeActivity screen, String code) {
        int[] boxes = {R.id.vf_code_input_1, R.id.vf_code_input_2, R.id.vf_code_input_3, R.id.vf_code_input_4};
        // One character goes into each box, so the code must be at least four characters or
        // substring throws.
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) screen.findViewById(boxes[i]).findViewById(R.id.input)).setText(code.substring(i, i + 1));
        }
    }

    private static String text(InputVerificationCodeActivity screen) {
        return ((TextView) screen.findViewById(R.id.refetch_hint)).getText().toString();
    }

    @Test
    public void fourDigitsLogInAndLandOnHomeWithTheUserStored() throws IOException {
        InputVerificationCodeActivity screen = codeScreen("13600000002");
        assertEquals("验证码已发送至 13600000002", ((TextView) screen.findViewById(R.id.mobile)).getText().toString());
        type(screen, StandInApp.api.smsCode("13600000002"));
        Ui.waitFor(screen::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        UserInfoManager.UserInfo user = UserInfoManager.getInstance().getUserInfo();
        assertEquals("13600000002", user.userInfoResp.phone);
        assertEquals(user.userInfoResp.token, user.token);
    }

    @Test
    public void wrongCodeShowsTheErrorTipAndStays() throws IOException {
        InputVerificationCodeActivity screen = codeScreen("13600000003");
        String code = StandInApp.api.smsCode("13600000003");
        View tip = screen.findViewById(R.id.code_error_tip);
        assertEquals(View.GONE, tip.getVisibility());
        // Only the first digit changes, so the code is wrong but still four digits: 1234 becomes
        // 9234, and 9876 becomes 0876.
        type(screen, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        Ui.waitFor(() -> tip.getVisibility() == View.VISIBLE);
        assertFalse(screen.isFinishing());
        assertFalse(UserInfoManager.getInstance().isLogined());
    }

    @Test
    public void countdownEndsInAResendLinkThatSendsAgain() throws IOException {
        InputVerificationCodeActivity screen = codeScreen("13600000004");
        // triggerActions runs what is due at time zero, giving the first tick. Idling the main
        // looper then applies the posted text update.
        mClock.triggerActions();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60秒后可重新获取验证码", text(screen));
        // Fifty-nine more seconds leave 1, and the sixtieth second ends the countdown with the
        // resend link.
        mClock.advanceTimeBy(59, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1秒后可重新获取验证码", text(screen));
        mClock.advanceTimeBy(1, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有收到验证码？重新获取", text(screen));

        TextView hint = screen.findViewById(R.id.refetch_hint);
        Spanned link = (Spanned) hint.getText();
        // The hint is expected to carry a clickable span whose range covers just the resend words.
        ClickableSpan[] spans = link.getSpans(0, link.length(), ClickableSpan.class);
        assertEquals("重新获取", link.subSequence(link.getSpanStart(spans[0]), link.getSpanEnd(spans[0])).toString());
        spans[0].onClick(hint);
        // The resend restarts the countdown on mClock, so each poll triggers due actions until the
        // text is back at 60 seconds.
        Ui.waitFor(() -> {
            mClock.triggerActions();
            return text(screen).equals("60秒后可重新获取验证码");
        });
    }

    @Test
    public void code121LeadsToPickingAnOldAccountThenHome() throws IOException {
        // For this number the login does not finish: the next screen is BindOldAccountActivity and
        // no user is stored yet.
        InputVerificationCodeActivity screen = codeScreen("13900000000");
        type(screen, StandInApp.api.smsCode("13900000000"));
        Ui.waitFor(screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BindOldAccountActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(UserInfoManager.getInstance().isLogined());

        // Robolectric only records started intents, so each next screen is opened by hand from the
        // captured intent.
        BindOldAccountActivity bind = open(BindOldAccountActivity.class, next);
        RecyclerView rv = bind.findViewById(R.id.rv);
        Ui.waitFor(() -> rv.getChildCount() == 2);
        assertTrue(Ui.texts(rv).containsAll(List.of("老用户A", "老用户B")));
        // Picking the second of the two listed accounts and binding is expected to store that
        // account's nick as the user.
        rv.getChildAt(1).performClick();
        bind.findViewById(R.id.bind_btn).performClick();
        Ui.waitFor(bind::isFinishing);
        Intent result = shadowOf(bind).getNextStartedActivity();
        assertEquals(BindOldAccountResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("老用户B", UserInfoManager.getInstance().getUserInfo().userInfoResp.nick);

        BindOldAccountResultActivity done = open(BindOldAccountResultActivity.class, result);
        done.findViewById(R.id.confirm_btn).performClick();
        assertTrue(done.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }
}
