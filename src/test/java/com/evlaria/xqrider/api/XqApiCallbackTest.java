/*
 * Checks the two failure paths of XqApiCallback. The first seeds UserInfoManager with a token the
 * server rejects, lets the mine tab make a call, and expects the callback to log the user out and
 * restart at login in a cleared task. The second feeds a raw HTTP error response straight into
 * onResponse and expects the wrapped RetrofitCallbackImp to receive onFailure.
 */
package com.evlaria.xqrider.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evlaria.xqrider.AppBase;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.Ui;
import com.evlaria.xqrider.activity.HomeActivity;
import com.evlaria.xqrider.activity.LoginActivity;
import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.api.resp.RespEmptyResult;
import com.evlaria.xqrider.api.resp.UserInfoResp;
import com.evlaria.xqrider.util.UserInfoManager;

import okhttp3.ResponseBody;

import org.junit.Test;

import retrofit2.Call;
import retrofit2.Response;

public class XqApiCallbackTest extends AppBase {

    @Test
    public void expiredSessionClearsTheUserAndOpensLogin() {
        UserInfoResp stale = new UserInfoResp();
        stale.nick = "骑手小王";
        stale.phone = RIDER_PHONE;
        stale.token = "token-the-stand-in-never-issued";
        UserInfoManager.getInstance().resetOnLogin(stale);

        HomeActivity home = open(HomeActivity.class, new Intent());
        // Opening the mine tab triggers an authenticated request, and that request comes back as
        // an expired session.
        home.findViewById(R.id.mine_btn).performClick();
        // Logout happens in the network callback, so the test polls for the login flag to drop and
        // then settles, letting queued UI work such as the name redraw run.
        Ui.waitFor(() -> !UserInfoManager.getInstance().isLogined());
        Ui.settle();

        Intent login = null;
        // Several activities may be started on the application, so the whole queue is drained and
        // the last LoginActivity intent is kept. If there is none, login stays null and the flag
        // check fails.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (i.getComponent() != null && LoginActivity.class.getName().equals(i.getComponent().getClassName())) {
                login = i;
            }
        }
        // This is an exact match: the login intent carries NEW_TASK and CLEAR_TASK and no other
        // flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertEquals("登录/注册", ((TextView) home.findViewById(R.id.name)).getText().toString());
        assertFalse(UserInfoManager.getInstance().isLogined());
    }

    @Test
    public void anErrorStatusReachesTheCallerAsAFailure() {
        Throwable[] failure = new Throwable[1];
        new XqApiCallback<ApiRespWrapper<RespEmptyResult>>(new RetrofitCallbackImp<ApiRespWrapper<RespEmptyResult>>() {
            @Override
            public void onFailure(Call<ApiRespWrapper<RespEmptyResult>> call, Throwable t) {
                failure[0] = t;
            }
        }).onResponse(null, Response.error(502, ResponseBody.create(null, "bad gateway")));
        assertNotNull(failure[0]);
    }
}
