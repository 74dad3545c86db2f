/*
 * Covers TutorialActivity's two tabs, the video and picture items they open, and the quiz and
 * bounty that follow a watched video. tab() waits until a tab's RecyclerView shows three rows, and
 * labels() reads each row's description. ShadowMediaPlayer is given a 3000 ms length for the
 * item's content, so VideoPlayActivity can play under Robolectric. Whether a video opens depends
 * on the stored user: with no login the tap starts LoginActivity, and a user without a phone gets
 * a bind-phone dialog. An image item opens PicDisplayActivity.
 */
package com.evlaria.xqrider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evlaria.xqrider.AppBase;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.StandInApp;
import com.evlaria.xqrider.Ui;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.resp.TutorialFaqListItem;
import com.evlaria.xqrider.api.resp.UserInfoResp;
import com.evlaria.xqrider.util.UserInfoManager;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TutorialActivityTest extends AppBase {

    private TutorialActivity openTutorial() {
        return open(TutorialActivity.class, new Intent(app, TutorialActivity.class));
    }

    /** The item rows of a tab, once loaded, with their labels. */
    private static RecyclerView tab(TutorialActivity tutorial, int position) {
        ViewPager pager = tutorial.findViewById(R.id.view_pager);
        // The fragment comes from the pager adapter at that position. Its view must already exist
        // for findViewById to work.
        RecyclerView rv = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(R.id.rv);
        // Each tab is expected to hold three rows, which makes the indexes 0 to 2 used later
        // valid.
        Ui.waitFor(() -> labels(rv).size() == 3);
        return rv;
    }

    private static List<String> labels(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // Only rows currently laid out are counted, so this expects all three to be on screen.
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.description)).getText().toString());
        }
        return out;
    }

    @Test
    public void aWatchedVideoLeadsToTheQuizAndTheAward() throws Exception {
        login(RIDER_PHONE);
        TutorialActivity tutorial = openTutorial();
        assertEquals(Arrays.asList("新手教程", "常见问题"), Ui.texts(tutorial.findViewById(R.id.tab_layout)));
        RecyclerView newbie = tab(tutorial, 0);
        assertEquals(Arrays.asList("步骤1", "步骤2", "步骤3"), labels(newbie));
        assertEquals(Arrays.asList("格口打不开怎么办", "忘记密码怎么办", "如何充值"), labels(tab(tutorial, 1)));

        newbie.getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(tutorial).getNextStartedActivityForResult();
        assertEquals(VideoPlayActivity.class.getName(), started.intent.getComponent().getClassName());
        // The started intent carries the tapped item as a Serializable extra; T001 is the first
        // newbie row.
        TutorialFaqListItem item = (TutorialFaqListItem) started.intent.getSerializableExtra("BUNDLE_KEY_FAQ_ITEM");
        assertEquals("T001", item.id);

        // Registers a 3000 ms length with no preparation delay for the item's content URL. Without
        // it, the shadow player has no info for this data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.content), new ShadowMediaPlayer.MediaInfo(3000, 0));
        VideoPlayActivity video = open(VideoPlayActivity.class, started.intent);
        // One second and then three more carry playback past the 3000 ms end, after which the
        // result is OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
        video.finish();
        // receiveResult replays the finished video's result into the tutorial, which then opens
        // the quiz dialog.
        shadowOf(tutorial).receiveResult(started.intent, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());

        Ui.waitFor(() -> Ui.dialogTexts().contains("存餐时选择的单数表示什么？"));
        assertTrue(Ui.dialogTexts().containsAll(Arrays.asList("同一格口存放的外卖单数", "要打开的格口个数")));
        // right_btn is taken as the correct answer, which brings up the award dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        assertTrue(Ui.dialogTexts().containsAll(Arrays.asList("恭喜您答对了！\n1元奖励金已存入您得钱包", "愉快收下")));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertTrue(Ui.dialogTexts().isEmpty());
        // The bounty is read from the API until it reaches 600 after the award.
        Ui.waitFor(() -> bounty() == 600);
        // The tap was logged as read.
        assertTrue(ApiHelper.getInstance().getService().tutorial().execute().body().result.list.get(0).is_read);
    }

    @Test
    public void leavingAfterEightyPercentCountsAsWatched() throws Exception {
        login(RIDER_PHONE);
        TutorialFaqListItem item = ApiHelper.getInstance().getService().tutorial().execute().body().result.list.get(0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.content), new ShadowMediaPlayer.MediaInfo(3000, 0));
        VideoPlayActivity video = open(VideoPlayActivity.class,
                new Intent(app, VideoPlayActivity.class).putExtra("BUNDLE_KEY_FAQ_ITEM", item));
        // 2600 ms of a 3000 ms video is about 87%, past the 80% threshold in the test name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        // Back ends in finish, which hands the caller the result that stands then.
        video.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
    }

    @Test
    public void videoNeedsLoginAndABoundPhoneWhileAnImageOpensThePicture() throws Exception {
        // No login here, so the video tap leads to LoginActivity.
        TutorialActivity tutorial = openTutorial();
        RecyclerView newbie = tab(tutorial, 0);
        newbie.getChildAt(0).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());

        // Row 1 of the FAQ tab is an image item. Its URL is the API base URL plus the seed path.
        tab(tutorial, 1).getChildAt(1).performClick();
        Intent pic = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(PicDisplayActivity.class.getName(), pic.getComponent().getClassName());
        assertEquals(StandInApp.api.url() + "/xqrider/seed/faq_2.png", pic.getStringExtra("BUNDLE_KEY_PIC_URL"));

        // The seeded WeChat rider has no phone.
        UserInfoResp wx = new UserInfoResp();
        wx.token = "seed-token-wx";
        // The first resetOnLogin supplies only the token. The second replaces it with the profile
        // that userInfo returns for that token.
        UserInfoManager.getInstance().resetOnLogin(wx);
        UserInfoManager.getInstance().resetOnLogin(ApiHelper.getInstance().getService().userInfo().execute().body().result);
        newbie.getChildAt(0).performClick();
        assertTrue(Ui.dialogTexts().contains("观看视频需要先绑定手机号，请绑定手机号。"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertEquals(BindMobileActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        // Confirming starts BindMobileActivity and leaves no dialog open.
        assertTrue(Ui.dialogTexts().isEmpty());
    }

    private static int bounty() {
        // Checked IOException is wrapped in AssertionError so this can be called inside the
        // Ui.waitFor lambda.
        try {
            return ApiHelper.getInstance().getService().checkMoney().execute().body().result.bounty;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
