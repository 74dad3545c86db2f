package com.evlaria.xqrider;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.resp.CreateInOrderResp;
import com.evlaria.xqrider.api.resp.UserInfoResp;
import com.evlaria.xqrider.util.SharedPreferenceHelper;
import com.evlaria.xqrider.util.UserInfoManager;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;

/** Every test runs the real app against a freshly seeded API stand-in, logged out, policy accepted. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppBase {
    /** Seeded rider with a bound phone, 20 yuan balance and 5 yuan bonus. */
    public static final String RIDER_PHONE = "13800000000";

    /** WeChat's signing certificate, which the WeChat SDK checks before it sends a pay or share request. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302"
            + "383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355"
            + "040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564"
            + "313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f"
            + "706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a17"
            + "0d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f"
            + "6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f"
            + "6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e742047"
            + "75616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e06035504"
            + "03130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb13"
            + "23670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859"
            + "e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c37355"
            + "0ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c"
            + "8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad"
            + "341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93e"
            + "ce5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    protected Application app;
    private final List<ActivityController<?>> mOpened = new ArrayList<>();

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        StandInApp.api.reset();
        // The user holder is a process-wide singleton that outlives each test's application.
        UserInfoManager.getInstance().clearUserInfo();
        SharedPreferenceHelper.putBoolean("SP_KEY_ACCEPT_POLICY", true);
    }

    /**
     * Starts an activity as the system would and destroys it after the test, so its EventBus
     * subscriptions (LoginActivity, MineFragment) don't answer later tests' events.
     */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        mOpened.add(c);
        return c.get();
    }

    @After
    public void destroyOpened() throws Exception {
        for (ActivityController<?> c : mOpened) {
            c.pause().stop().destroy();
        }
        // Answers still on their way belong to this test: they land now, before the next test
        // reseeds the stand-in, where a stale token's 101 would log that test out.
        Field retrofit = ApiHelper.class.getDeclaredField("mRetrofit");
        retrofit.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) ((Retrofit) retrofit.get(ApiHelper.getInstance())).callFactory()).dispatcher();
        Ui.waitFor(() -> calls.runningCallsCount() == 0);
    }

    /**
     * Installs a WeChat app signed as the real one and naming its pay entry in its manifest, as the
     * SDK's signature-checking share and pay requests need.
     */
    protected void installSignedWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.wallet.PayEntryUI");
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    protected void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
    }

    /** Grants the permissions and gives the device a location fix, as a phone would. */
    protected void locate() {
        grantPermissions();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
    }

    /** Stores one delivery in a small box of the station through the app's API client, as the store tab's open box does. */
    protected CreateInOrderResp storeOrder(String did) {
        Map<String, String> order = new HashMap<>();
        order.put("did", did);
        order.put("s_num", "1");
        order.put("l_num", "0");
        order.put("base", "1");
        try {
            return ApiHelper.getInstance().getService().createInOrder(order).execute().body().result;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Logs in by SMS code through the app's own API client and stores the user as the code screen does. */
    protected UserInfoResp login(String phone) {
        try {
            Map<String, String> sms = new HashMap<>();
            sms.put("phone", phone);
            sms.put("type", "CONFIRM");
            ApiHelper.getInstance().getService().sendSMS(sms).execute();
            Map<String, String> login = new HashMap<>();
            login.put("phone", phone);
            login.put("code", StandInApp.api.smsCode(phone));
            UserInfoResp user = ApiHelper.getInstance().getService().smsCodeLogin(login).execute().body().result;
            UserInfoManager.getInstance().resetOnLogin(user);
            return user;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
