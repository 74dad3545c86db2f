/*
 * Exercises WeChat sign-in and binding. installWeChat makes the package manager list WeChat, and
 * assertWeChatAsked checks that one of its activities was started. deliverAuth plays WeChat's
 * reply by opening WXEntryActivity with a serialized SendAuth.Resp. The auth code decides the
 * outcome: wx-demo signs in as a WeChat user and is refused when bound to the phone rider, while
 * wx-rider binds successfully.
 */
package com.evlaria.xqrider.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.evlaria.xqrider.AppBase;
import com.evlaria.xqrider.Constant;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.Ui;
import com.evlaria.xqrider.activity.HomeActivity;
import com.evlaria.xqrider.activity.LoginActivity;
import com.evlaria.xqrider.util.UserInfoManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WXEntryActivityTest extends AppBase {
    private static final String WECHAT = "com.tencent.mm";

    private void installWeChat() {
        // Only the package name is set; that is enough for the shadow package manager to list the
        // package as installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WECHAT;
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    /** The next started activity is WeChat's, asked for a sign-in. */
    private void assertWeChatAsked() {
        Intent i = shadowOf(app).getNextStartedActivity();
        // An intent may name WeChat by component or, with no component, by package. Earlier
        // started activities that target other apps are skipped.
        while (i != null && !WECHAT.equals(i.getComponent() == null ? i.getPackage() : i.getComponent().getPackageName())) {
            i = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("WeChat was not opened", i);
    }

    /** WeChat's answer to a sign-in, delivered to the entry activity as the WeChat app would. */
    private WXEntryActivity deliverAuth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "wechat_sdk_demo_test";
        Bundle b = new Bundle();
        // toBundle writes errCode, code and state into the bundle that becomes the intent's
        // extras.
        resp.toBundle(b);
        String content = "weixin://sendresp?appid=" + Constant.WX.APP_ID;
        // content, sdkVersion and WECHAT each go into their own extra and also into the checksum
        // extra, so a change to one of them must reach both places.
        int sdkVersion = 0x28000000;
        Intent intent = new Intent(app, WXEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", WECHAT)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdkVersion, WECHAT));
        return open(WXEntryActivity.class, intent);
    }

    @Test
    public void weChatLoginEndsLoggedInOnHomeAsTheWeChatUser() {
        installWeChat();
        LoginActivity login = open(LoginActivity.class, new Intent());
        login.findViewById(R.id.wx).performClick();
        assertWeChatAsked();

        WXEntryActivity entry = deliverAuth(BaseResp.ErrCode.ERR_OK, "wx-demo");
        // The login screen finishing marks the end of sign-in; by then the entry activity must be
        // finishing too.
        Ui.waitFor(login::isFinishing);
        assertTrue(entry.isFinishing());
        // HomeActivity is started from the login screen, so its intent is read from that
        // activity's shadow.
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        UserInfoManager.UserInfo user = UserInfoManager.getInstance().getUserInfo();
        assertEquals("微信骑手", user.userInfoResp.nick);
        assertEquals(1, user.userInfoResp.bind_wx);
        assertNotNull(user.moneyResp);
    }

    @Test
    public void weChatBindingFromTheMineTabShowsItBound() {
        login(RIDER_PHONE);
        installWeChat();
        HomeActivity home = open(HomeActivity.class, new Intent());
        home.findViewById(R.id.mine_btn).performClick();
        TextView bindWx = home.findViewById(R.id.bind_wx);
        // Waits for wallet data to arrive before the label is read.
        Ui.waitFor(() -> UserInfoManager.getInstance().getUserInfo().moneyResp.total > 0);
        assertEquals("绑定微信", bindWx.getText().toString());
        home.findViewById(R.id.bind_wx_row).performClick();
        assertWeChatAsked();

        deliverAuth(BaseResp.ErrCode.ERR_OK, "wx-rider");
        Ui.waitFor(() -> "已绑定".contentEquals(bindWx.getText()));
        assertEquals("绑定微信成功", ShadowToast.getTextOfLatestToast());
        // The nick stays the phone account's, not the WeChat user's nick from the login test, so
        // binding does not switch accounts.
        assertEquals("骑手小王", UserInfoManager.getInstance().getUserInfo().userInfoResp.nick);
    }

    @Test
    public void bindingAWeChatOfAnotherAccountShowsTheInUseDialog() {
        login(RIDER_PHONE);
        installWeChat();
        HomeActivity home = open(HomeActivity.class, new Intent());
        home.findViewById(R.id.mine_btn).performClick();
        home.findViewById(R.id.bind_wx_row).performClick();
        // wx-demo is the code the login test signs in with, so binding it here meets the in-use
        // reply.
        deliverAuth(BaseResp.ErrCode.ERR_OK, "wx-demo");
        Ui.waitFor(() -> Ui.dialogTexts().contains("当前微信号已被占用，无法绑定当前帐号，请绑定其他微信号或联系客服"));
        // Runs pending work after the dialog, so a late label change would show before the check.
        Ui.settle();
        assertEquals("绑定微信", ((TextView) home.findViewById(R.id.bind_wx)).getText().toString());
    }

    @Test
    public void withoutWeChatOrWhenCancelledNobodyLogsIn() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        login.findViewById(R.id.wx).performClick();
        // WeChat is not installed here, so the button only shows the not-installed toast and
        // starts nothing.
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A cancelled reply with no code: the entry activity still finishes, but the login screen
        // stays open and nobody is logged in.
        WXEntryActivity entry = deliverAuth(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertTrue(entry.isFinishing());
        Ui.settle();
        assertFalse(login.isFinishing());
        assertFalse(UserInfoManager.getInstance().isLogined());
    }
}
