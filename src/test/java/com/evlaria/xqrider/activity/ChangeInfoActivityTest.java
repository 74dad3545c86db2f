/*
 * Tests ChangeInfoActivity, opened through its static go() from a bare host activity, for the
 * seeded rider signed in by SMS code. The nickname test runs ChangeNameActivity by hand and feeds
 * its result back. The avatar test returns a picked file as the picker would. It then checks the
 * upload on the OSS endpoint, the saved user and the full-screen viewer. Server state is read back
 * with serverUser, so asserts check what was saved.
 */
package com.evlaria.xqrider.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evlaria.xqrider.AppBase;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.StandInApp;
import com.evlaria.xqrider.Ui;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.resp.UserInfoResp;
import com.evlaria.xqrider.util.UserInfoManager;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

public class ChangeInfoActivityTest extends AppBase {

    @Test
    public void nicknameIsSavedByChangeNameAndShownOnReturn() throws IOException {
        UserInfoResp user = login(RIDER_PHONE);
        ChangeInfoActivity info = changeInfoFor(user);
        TextView name = info.findViewById(R.id.name);
        // The seeded rider's nickname, passed in through go().
        assertEquals("骑手小王", name.getText().toString());

        info.findViewById(R.id.name_row).performClick();
        // The name row starts ChangeNameActivity for a result. Robolectric records the intent
        // without running it, so the test builds that activity from it.
        Intent toName = shadowOf(info).getNextStartedActivityForResult().intent;
        ChangeNameActivity change = Robolectric.buildActivity(ChangeNameActivity.class, toName).setup().get();
        ((EditText) change.findViewById(R.id.input)).setText("新昵称");
        change.findViewById(R.id.confirm_btn).performClick();
        // The name screen finishes once its save has answered.
        Ui.waitFor(change::isFinishing);
        UserInfoResp saved = serverUser();
        assertEquals("新昵称", saved.nick);
        // Changing the name must leave the stored avatar as it was.
        assertEquals(user.avatar, saved.avatar);

        // Hands ChangeNameActivity's result code and intent to the info screen, as the system
        // would on return.
        shadowOf(info).receiveResult(toName, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals("新昵称", name.getText().toString());
    }

    @Test
    public void pickedAvatarIsUploadedSavedAndViewedFullScreen() throws IOException {
        ChangeInfoActivity info = changeInfoFor(login(RIDER_PHONE));
        info.findViewById(R.id.avatar_row).performClick();
        Intent picker = shadowOf(info).getNextStartedActivity();
        // Robolectric does not run the picker; its result is built by hand below.
        assertEquals("com.luck.picture.lib.PictureSelectorActivity", picker.getComponent().getClassName());

        // The bytes need not form a real image. They are only compared after the round trip.
        File img = File.createTempFile("avatar", ".png");
        img.deleteOnExit();
        byte[] bytes = "picked image".getBytes();
        Files.write(img.toPath(), bytes);
        LocalMedia media = new LocalMedia();
        media.setPath(img.getPath());
        media.setRealPath(img.getPath());
        media.setMimeType("image/png");
        // putIntentResult builds the same result intent the picker returns.
        shadowOf(info).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));

        // The avatar the screen opens changes only once saveBaseInfo has answered.
        Intent[] view = new Intent[1];
        // Each click starts a new viewer intent, and getNextStartedActivity takes the latest. The
        // loop ends when the URL points at the OSS host.
        Ui.waitFor(() -> {
            info.findViewById(R.id.avatar).performClick();
            view[0] = shadowOf(info).getNextStartedActivity();
            return view[0].getStringExtra("BUNDLE_KEY_PIC_URL").contains(".aliyuncs.com/");
        });
        UserInfoResp saved = serverUser();
        assertEquals("骑手小王", saved.nick);
        // Bucket host as the upload writes it. Uploaded avatars are stored under the avatar/ key.
        String prefix = "https://xqrider.oss-cn-standin.aliyuncs.com/";
        assertTrue(saved.avatar.startsWith(prefix + "avatar/"));
        assertEquals(saved.avatar, view[0].getStringExtra("BUNDLE_KEY_PIC_URL"));
        // Fetches the uploaded object from the local server's /xqrider/ path by its key, so the
        // stored bytes can be compared with the file's.
        try (InputStream in = new URL(StandInApp.api.url() + "/xqrider/" + saved.avatar.substring(prefix.length())).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }

        // Started with the very intent the avatar click produced; a tap on the image closes the
        // viewer.
        PicDisplayActivity pic = Robolectric.buildActivity(PicDisplayActivity.class, view[0]).setup().get();
        pic.findViewById(R.id.img).performClick();
        assertTrue(pic.isFinishing());
    }

    @Test
    public void logoutClearsTheUserAndCloses() {
        ChangeInfoActivity info = changeInfoFor(login(RIDER_PHONE));
        // Logout runs without a request, so the checks need no waiting.
        info.findViewById(R.id.logout).performClick();
        assertFalse(UserInfoManager.getInstance().isLogined());
        assertTrue(info.isFinishing());
    }

    /**
     * go() needs an Activity to start from. Its started intent is replayed into a real
     * ChangeInfoActivity.
     */
    private ChangeInfoActivity changeInfoFor(UserInfoResp user) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChangeInfoActivity.go(host, user.nick, user.avatar);
        return Robolectric.buildActivity(ChangeInfoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private UserInfoResp serverUser() throws IOException {
        return ApiHelper.getInstance().getService().userInfo().execute().body().result;
    }
}
