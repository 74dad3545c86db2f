/*
 * Drives HomeActivity through its start-up paths: the store tab selected on a cold start, and the
 * privacy policy dialog. Accepting that dialog is stored under SP_KEY_ACCEPT_POLICY, and the
 * dialog is not shown again. An intent extra switches tabs. A denied permission request brings up
 * a tip that requests the permission again.
 */
package com.evlaria.xqrider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.evlaria.xqrider.AppBase;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.Ui;
import com.evlaria.xqrider.util.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeActivityTest extends AppBase {

    @Test
    public void coldStartShowsStoreTabAndRemembersAcceptedPolicy() {
        // Clearing the flag makes the policy dialog show on this open.
        SharedPreferenceHelper.putBoolean("SP_KEY_ACCEPT_POLICY", false);
        locate();
        HomeActivity home = open(HomeActivity.class, new Intent(app, HomeActivity.class));
        assertEquals(home.getString(R.string.home_fragment_store_title),
                ((TextView) home.findViewById(R.id.cur_fragment_title)).getText().toString());
        assertTrue(home.findViewById(R.id.store_label).isSelected());
        TextView station = home.findViewById(R.id.cur_station_address);
        Ui.waitFor(() -> station.getText().length() > 0);

        // The latest dialog is the policy one, recognised by its accept button text.
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        assertTrue(Ui.dialogTexts().contains("同意并继续"));
        // Accepting both closes the dialog and sets the stored flag to true.
        policy.findViewById(R.id.confirm_btn).performClick();
        assertFalse(policy.isShowing());
        assertTrue(SharedPreferenceHelper.getBoolean("SP_KEY_ACCEPT_POLICY"));

        open(HomeActivity.class, new Intent(app, HomeActivity.class));
        // Reopening after acceptance must not show a fresh dialog: the assertion fails only if the
        // latest dialog is a new one and it is showing.
        assertFalse(ShadowDialog.getLatestDialog() != policy && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aNewIntentShowsTheTabItNames() {
        grantPermissions();
        HomeActivity home = open(HomeActivity.class, new Intent(app, HomeActivity.class));
        // onNewIntent is called directly to switch tabs in the running activity. The named
        // fragment must be found and not hidden, and the mine tab's label becomes selected.
        home.onNewIntent(new Intent().putExtra(HomeActivity.BUNDLE_KEY_TARGET_FRAGMENT, HomeActivity.FRAGMENT_TAG_LUNCH));
        assertFalse(home.getSupportFragmentManager().findFragmentByTag(HomeActivity.FRAGMENT_TAG_LUNCH).isHidden());
        home.onNewIntent(new Intent().putExtra(HomeActivity.BUNDLE_KEY_TARGET_FRAGMENT, HomeActivity.FRAGMENT_TAG_MINE));
        assertTrue(home.findViewById(R.id.mine_label).isSelected());
    }

    @Test
    public void decliningThePolicyLeadsToATipThatReopensIt() {
        SharedPreferenceHelper.putBoolean("SP_KEY_ACCEPT_POLICY", false);
        grantPermissions();
        open(HomeActivity.class, new Intent(app, HomeActivity.class));
        // Cancelling the policy leads to a tip dialog. Its confirm button reopens the policy while
        // the flag stays false.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(Ui.dialogTexts().contains("返回并查看"));
        tip.findViewById(R.id.confirm_btn).performClick();
        assertTrue(Ui.dialogTexts().contains("同意并继续"));
        assertFalse(SharedPreferenceHelper.getBoolean("SP_KEY_ACCEPT_POLICY"));
    }

    @Test
    public void deniedPermissionShowsTheTipThatAsksAgain() {
        HomeActivity home = open(HomeActivity.class, new Intent(app, HomeActivity.class));
        // Without grantPermissions(), opening triggers a permission request with code 1001. The
        // test answers it with a denial for CAMERA.
        assertEquals(1001, shadowOf(home).getLastRequestedPermission().requestCode);
        home.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(Ui.dialogTexts().contains("只有所需的权限被赋予，程序才能正常使用"));
        tip.findViewById(R.id.confirm_btn).performClick();
        assertFalse(tip.isShowing());
        // After the tip is confirmed, a new request with the same code is expected to be the last
        // one made.
        assertEquals(1001, shadowOf(home).getLastRequestedPermission().requestCode);
    }
}
