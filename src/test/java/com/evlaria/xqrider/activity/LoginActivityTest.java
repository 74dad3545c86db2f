/*
 * Checks the phone number screen. The get-code button enables only at eleven digits. A request
 * that goes through opens the code screen with the phone and leaves a code with StandInApp.api. A
 * refused request shows a toast and the screen stays.
 */
package com.evlaria.xqrider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.evlaria.xqrider.AppBase;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.StandInApp;
import com.evlaria.xqrider.Ui;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppBase {

    @Test
    public void getCodeIsEnabledAtElevenDigitsAndOpensTheCodeScreen() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        EditText phone = login.findViewById(R.id.input);
        // Ten digits keep the button disabled; the eleventh enables it.
        phone.setText("1360000000");
        assertFalse(login.findViewById(R.id.fetch_code_btn).isEnabled());
        phone.setText("13600000001");
        assertTrue(login.findViewById(R.id.fetch_code_btn).isEnabled());

        login.findViewById(R.id.fetch_code_btn).performClick();
        Ui.waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(InputVerificationCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13600000001", next.getStringExtra("BUNDLE_KEY_PHONE"));
        // A stored code shows the send request reached the service.
        assertNotNull(StandInApp.api.smsCode("13600000001"));
    }

    @Test
    public void refusedCodeRequestToastsAndStays() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.input)).setText("23600000001");
        // Eleven digits still enable the button, so the click is made. The refusal appears only as
        // a toast, and nothing is started.
        login.findViewById(R.id.fetch_code_btn).performClick();
        Ui.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
