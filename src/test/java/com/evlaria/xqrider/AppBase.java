package com.evlaria.xqrider;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.resp.UserInfoResp;
import com.evlaria.xqrider.util.SharedPreferenceHelper;
import com.evlaria.xqrider.util.UserInfoManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** Every test runs the real app against a freshly seeded API stand-in, logged out, policy accepted. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppBase {
    /** Seeded rider with a bound phone, 20 yuan balance and 5 yuan bonus. */
    public static final String RIDER_PHONE = "13800000000";

    protected Application app;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        StandInApp.api.reset();
        // The user holder is a process-wide singleton that outlives each test's application.
        UserInfoManager.getInstance().clearUserInfo();
        SharedPreferenceHelper.putBoolean("SP_KEY_ACCEPT_POLICY", true);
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
