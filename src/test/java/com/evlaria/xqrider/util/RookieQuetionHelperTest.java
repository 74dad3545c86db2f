/*
 * Drives the newcomer quiz from a TutorialActivity. A wrong answer shows the correct one, and
 * confirming leads to an award dialog and a rise in the wallet bounty. A second askQuestion for
 * the same item then shows nothing. The wallet is read straight from the checkMoney service to
 * tell when the award lands.
 */
package com.evlaria.xqrider.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evlaria.xqrider.AppBase;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.Ui;
import com.evlaria.xqrider.activity.TutorialActivity;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.resp.TutorialFaqListItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class RookieQuetionHelperTest extends AppBase {

    @Test
    public void aWrongAnswerShowsTheRightOneStillAwardsAndIsNotAskedAgain() throws Exception {
        login(RIDER_PHONE);
        TutorialActivity host = open(TutorialActivity.class, new Intent(app, TutorialActivity.class));
        TutorialFaqListItem item = new TutorialFaqListItem();
        item.id = "T001";
        RookieQuetionHelper.askQuestion(host, item);
        Ui.waitFor(() -> Ui.dialogTexts().contains("存餐时选择的单数表示什么？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.wrong_btn).performClick();
        assertEquals(Arrays.asList("正确答案：单数是同一格口里存放的外卖单数，每单按格口单价计费。", "知道了"), Ui.dialogTexts());
        // Still 500 while the answer dialog is up, so the award is not yet credited at this point.
        assertEquals(500, ApiHelper.getInstance().getService().checkMoney().execute().body().result.bounty);

        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertEquals(Arrays.asList("1元奖励金已存入您得钱包", "愉快收下"), Ui.dialogTexts());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // 500 plus 100 gives 600, the rise that goes with the one-yuan text of the award dialog.
        // The wait is needed because the wallet may update only after the dialog closes.
        Ui.waitFor(() -> bounty() == 600);

        // Awarded once: the check answers quiz_status 0 and no quiz shows.
        RookieQuetionHelper.askQuestion(host, item);
        Ui.settle();
        assertTrue(Ui.dialogTexts().isEmpty());
    }

    /**
     * Synchronous wallet read. An IOException becomes an AssertionError, so the waitFor lambda can
     * call it without handling a checked exception.
     */
    private static int bounty() {
        try {
            return ApiHelper.getInstance().getService().checkMoney().execute().body().result.bounty;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
