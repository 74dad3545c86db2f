/*
 * Checks that VerifiedInfoActivity shows the verified real name and a masked ID number, keeps a
 * one-character number as it is, and closes when no user is stored. verifiedAs logs in, submits
 * the name and number through eIDVerify, and stores the refreshed profile before building the
 * screen, so the screen reads the saved user when created.
 */
package com.evlaria.xqrider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evlaria.xqrider.AppBase;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.XqApiService;
import com.evlaria.xqrider.util.UserInfoManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class VerifiedInfoActivityTest extends AppBase {

    @Test
    public void showsTheRealNameAndMasksTheIdNumber() throws IOException {
        VerifiedInfoActivity info = verifiedAs("110101199003071234");
        assertEquals("张三", ((TextView) info.findViewById(R.id.name)).getText().toString());
        // 18 characters: the first and last are kept, with 16 asterisks between them.
        assertEquals("1****************4", ((TextView) info.findViewById(R.id.id_card_number)).getText().toString());
    }

    @Test
    public void shortNumberIsKeptWholeAndNoUserClosesTheScreen() throws IOException {
        VerifiedInfoActivity info = verifiedAs("X");
        // A one-character number is shown unmasked.
        assertEquals("X", ((TextView) info.findViewById(R.id.id_card_number)).getText().toString());
        assertFalse(info.isFinishing());

        UserInfoManager.getInstance().clearUserInfo();
        // With the user cleared, the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(VerifiedInfoActivity.class).setup().get().isFinishing());
    }

    /** Verifies the rider on the stand-in, refreshes the stored user as the mine tab does, and opens the screen. */
    private VerifiedInfoActivity verifiedAs(String idcard) throws IOException {
        login(RIDER_PHONE);
        XqApiService api = ApiHelper.getInstance().getService();
        Map<String, String> params = new HashMap<>();
        params.put("real_name", "张三");
        params.put("idcard", idcard);
        // Code 100 must come back before the profile is read and stored.
        assertEquals(100, api.eIDVerify(params).execute().body().code);
        UserInfoManager.getInstance().updateUserInfo(api.userInfo().execute().body().result);
        return Robolectric.buildActivity(VerifiedInfoActivity.class).setup().get();
    }
}
