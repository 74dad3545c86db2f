/*
 * Follows ID-card verification from VerifyBeginActivity through IdCardScannerActivity and
 * VerifyScanResultActivity to VerifyFinishActivity. scan() builds the scanner, reads the private
 * mCallback of its ScannerView by reflection, and calls it with a card result. That call finishes
 * the scanner and starts the result screen with the scanned name and number. The first test edits
 * the name and confirms, then reads the saved profile from the API. The second clears the name and
 * expects a toast, with the screen left open.
 */
package com.evlaria.xqrider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evlaria.xqrider.AppBase;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.Ui;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.resp.UserInfoResp;
import com.shouzhong.scanner.Callback;
import com.shouzhong.scanner.Result;
import com.shouzhong.scanner.ScannerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

public class VerifyScanResultActivityTest extends AppBase {

    @Test
    public void scannedCardIsCorrectedSubmittedAndEndsOnFinishScreen() throws Exception {
        login(RIDER_PHONE);
        VerifyBeginActivity begin = Robolectric.buildActivity(VerifyBeginActivity.class).setup().get();
        begin.findViewById(R.id.start_btn).performClick();
        // The start button finishes the begin screen and starts the scanner, whose intent is
        // passed on to scan().
        assertTrue(begin.isFinishing());
        VerifyScanResultActivity verify = scan(shadowOf(begin).getNextStartedActivity());

        EditText name = verify.findViewById(R.id.name_input);
        EditText no = verify.findViewById(R.id.no_input);
        assertEquals("张三", name.getText().toString());
        assertEquals("110101199003071234", no.getText().toString());
        // The name stays locked until change_name_btn is pressed, which also hides that button.
        assertFalse(name.isEnabled());
        verify.findViewById(R.id.change_name_btn).performClick();
        assertTrue(name.isEnabled());
        assertEquals(View.GONE, verify.findViewById(R.id.change_name_btn).getVisibility());
        name.setText("张三丰");
        verify.findViewById(R.id.confirm_btn).performClick();

        // Confirm submits asynchronously, so the test waits for the screen to finish.
        Ui.waitFor(verify::isFinishing);
        Intent finish = shadowOf(verify).getNextStartedActivity();
        assertEquals(VerifyFinishActivity.class.getName(), finish.getComponent().getClassName());
        UserInfoResp saved = ApiHelper.getInstance().getService().userInfo().execute().body().result;
        // The edited name is saved, while the scanned number is kept.
        assertEquals("张三丰", saved.real_name);
        assertEquals("110101199003071234", saved.idcard);
        VerifyFinishActivity done = Robolectric.buildActivity(VerifyFinishActivity.class, finish).setup().get();
        done.findViewById(R.id.finish_btn).performClick();
        assertTrue(done.isFinishing());
    }

    @Test
    public void refusedVerificationShowsTheMessageAndStays() throws Exception {
        login(RIDER_PHONE);
        VerifyScanResultActivity verify = scan(new Intent(app, IdCardScannerActivity.class));
        verify.findViewById(R.id.change_name_btn).performClick();
        ((EditText) verify.findViewById(R.id.name_input)).setText("");
        // An empty name is submitted on purpose.
        verify.findViewById(R.id.confirm_btn).performClick();

        // The refusal arrives as a toast after the request, so the test waits for it.
        Ui.waitFor(() -> "请填写姓名和身份证号".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verify.isFinishing());
        assertNull(shadowOf(verify).getNextStartedActivity());
        Dialog loading = ShadowDialog.getLatestDialog();
        // The last dialog shown must no longer be both showing and visible once the refusal
        // arrives.
        assertFalse(loading.isShowing() && loading.getWindow().getDecorView().isShown());
    }

    /** Opens the scanner, feeds it a card through its callback and opens the result screen it starts. */
    private VerifyScanResultActivity scan(Intent toScanner) throws Exception {
        IdCardScannerActivity scanner = Robolectric.buildActivity(IdCardScannerActivity.class, toScanner).setup().get();
        Result result = new Result();
        result.name = "张三";
        result.cardNum = "110101199003071234";
        // The path is built under the app's cache directory; the result carries it along with the
        // name and number.
        result.path = new File(app.getCacheDir(), "idcard.jpg").getPath();
        // mCallback is private in ScannerView, so it is read by reflection after setAccessible.
        Field callback = ScannerView.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((Callback) callback.get(scanner.findViewById(R.id.sv))).result(result);
        // Delivering the result finishes the scanner and starts the result screen, whose intent is
        // read next.
        assertTrue(scanner.isFinishing());
        Intent toResult = shadowOf(scanner).getNextStartedActivity();
        return Robolectric.buildActivity(VerifyScanResultActivity.class, toResult).setup().get();
    }
}
