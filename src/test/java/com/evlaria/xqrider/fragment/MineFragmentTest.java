/*
 * Checks the mine tab of HomeActivity for three users: a logged-in rider with a phone, nobody
 * logged in, and a verified rider without a phone. openMineTab opens home, taps the mine button,
 * keeps the fragment's view and clears any started intents. opened() then taps a single row and
 * reports which activity class it started, so each row's routing reads as one assertion. Balance
 * and verification texts arrive from network calls, which is why the tests wait before reading
 * them.
 */
package com.evlaria.xqrider.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evlaria.xqrider.AppBase;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.Ui;
import com.evlaria.xqrider.activity.BindMobileActivity;
import com.evlaria.xqrider.activity.ChangeInfoActivity;
import com.evlaria.xqrider.activity.CostHistoryActivity;
import com.evlaria.xqrider.activity.HomeActivity;
import com.evlaria.xqrider.activity.InvestActivity;
import com.evlaria.xqrider.activity.InvestHistoryActivity;
import com.evlaria.xqrider.activity.LoginActivity;
import com.evlaria.xqrider.activity.LunchOrderActivity;
import com.evlaria.xqrider.activity.StorationHistoryActivity;
import com.evlaria.xqrider.activity.VerifiedInfoActivity;
import com.evlaria.xqrider.activity.VerifyBeginActivity;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.resp.UserInfoResp;
import com.evlaria.xqrider.util.UserInfoManager;

import org.junit.Test;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MineFragmentTest extends AppBase {
    /**
     * home and mine are set by openMineTab and read by opened and text, so each test must open the
     * tab before using those helpers.
     */
    private HomeActivity home;
    private View mine;

    @Test
    public void showsTheRiderAndBalanceAndEachRowOpensItsScreen() {
        UserInfoResp user = login(RIDER_PHONE);
        openMineTab();
        // The total of 25元 is the deposit of 20 plus the bonus of 5 checked below.
        Ui.waitFor(() -> text(R.id.balance_total).equals("总余额 25元"));
        assertEquals("骑手小王", text(R.id.name));
        assertEquals("20", text(R.id.balance_deposit));
        assertEquals("5", text(R.id.bonus));
        assertEquals(RIDER_PHONE, text(R.id.bind_phone));
        assertEquals("去认证", text(R.id.verify_hint));

        mine.findViewById(R.id.user_info_container).performClick();
        Intent info = shadowOf(home).getNextStartedActivity();
        assertEquals(ChangeInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(user.nick, info.getStringExtra("BUNDLE_KEY_USER_NAME"));
        assertEquals(user.avatar, info.getStringExtra("BUNDLE_KEY_USER_AVATAR"));
        // An unverified rider goes from the verify row to VerifyBeginActivity.
        assertEquals(VerifyBeginActivity.class.getName(), opened(R.id.verify_row));
        // With a phone already bound, the bind row starts nothing, so opened returns null.
        assertNull(opened(R.id.bind_mobile_row));
        assertEquals(InvestActivity.class.getName(), opened(R.id.invest_row));
        assertEquals(InvestHistoryActivity.class.getName(), opened(R.id.invest_log_row));
        assertEquals(CostHistoryActivity.class.getName(), opened(R.id.cost_log));
        assertEquals(StorationHistoryActivity.class.getName(), opened(R.id.storation_log_row));
        assertEquals(LunchOrderActivity.class.getName(), opened(R.id.lunch_row));
    }

    @Test
    public void loggedOutRowsLeadToLoginExceptLunchOrders() {
        openMineTab();
        assertEquals("登录/注册", text(R.id.name));
        assertEquals(View.GONE, mine.findViewById(R.id.balance_total).getVisibility());
        // With nobody logged in, every row except the lunch orders row leads to LoginActivity.
        for (int row : new int[]{R.id.user_info_container, R.id.verify_row, R.id.bind_mobile_row, R.id.invest_row,
                R.id.invest_log_row, R.id.cost_log, R.id.storation_log_row}) {
            assertEquals(LoginActivity.class.getName(), opened(row));
        }
        assertEquals(LunchOrderActivity.class.getName(), opened(R.id.lunch_row));
    }

    @Test
    public void verifiedRiderWithoutPhoneGoesToVerifiedInfoAndToBindPhone() throws IOException {
        // The seeded WeChat rider has no phone; its seeded token stands for a WeChat login.
        UserInfoResp wx = new UserInfoResp();
        wx.token = "seed-token-wx";
        UserInfoManager.getInstance().resetOnLogin(wx);
        Map<String, String> params = new HashMap<>();
        params.put("real_name", "李四");
        params.put("idcard", "110101199003071234");
        // The verification request runs synchronously, so the account is already verified when the
        // tab loads.
        ApiHelper.getInstance().getService().eIDVerify(params).execute();

        openMineTab();
        // Both texts come from asynchronous loads, so the test waits for them together.
        Ui.waitFor(() -> text(R.id.verify_hint).equals("已认证") && text(R.id.balance_total).equals("总余额 3元"));
        assertEquals("", text(R.id.bind_phone));
        assertEquals(VerifiedInfoActivity.class.getName(), opened(R.id.verify_row));
        assertEquals(BindMobileActivity.class.getName(), opened(R.id.bind_mobile_row));
        // Without a phone, the invest row leads to binding a phone rather than to InvestActivity.
        assertEquals(BindMobileActivity.class.getName(), opened(R.id.invest_row));
    }

    private void openMineTab() {
        home = open(HomeActivity.class, null);
        home.findViewById(R.id.mine_btn).performClick();
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(HomeActivity.FRAGMENT_TAG_MINE);
        assertFalse(fragment.isHidden());
        mine = fragment.getView();
        // Without this clear, intents started while home opened would be mistaken for the result
        // of the first tap.
        shadowOf(home).clearNextStartedActivities();
    }

    /** Taps a view and returns the class name of the screen it started, or null. */
    private String opened(int id) {
        mine.findViewById(id).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // Each call removes one intent, so a tap that started two activities would leave the
        // second one for the next call.
        return started == null ? null : started.getComponent().getClassName();
    }

    private String text(int id) {
        // Any id used here must be a TextView in the mine view, or the cast throws.
        return ((TextView) mine.findViewById(id)).getText().toString();
    }
}
