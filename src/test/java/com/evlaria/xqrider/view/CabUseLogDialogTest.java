/*
 * Stores orders in a locker through createInOrder, then opens the pickup log by tapping the first
 * stored cell on the home screen's store tab. The log's copy button puts a pickup message on the
 * clipboard, and its open button leads to a success toast. Each button closes the log, so the test
 * opens it twice through openLog.
 */
package com.evlaria.xqrider.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlaria.xqrider.AppBase;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.Ui;
import com.evlaria.xqrider.activity.HomeActivity;
import com.evlaria.xqrider.api.ApiHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CabUseLogDialogTest extends AppBase {

    @Test
    public void tappingAStoredCellShowsItsLogWhichCopiesAndReopens() throws IOException {
        locate();
        login(RIDER_PHONE);
        // The request fields are sent as strings; base 3 and passwd 1357 come back below as the
        // stored count and the current password.
        Map<String, String> order = new HashMap<>();
        order.put("did", "TGW0001");
        order.put("s_num", "0");
        order.put("l_num", "1");
        order.put("base", "3");
        order.put("passwd", "1357");
        // cabsStr is the cell label that the log must show and that the clipboard text must
        // contain.
        String cab = ApiHelper.getInstance().getService().createInOrder(order).execute().body().result.cabsStr;
        HomeActivity home = open(HomeActivity.class, null);
        View storeTab = home.getSupportFragmentManager().findFragmentByTag(HomeActivity.FRAGMENT_TAG_STORE).getView();
        RecyclerView stations = storeTab.findViewById(R.id.lunch_store_history);
        Ui.waitFor(() -> stations.getChildCount() > 0);
        // The inner list holds the cells of the first station in the store history.
        RecyclerView cells = stations.getChildAt(0).findViewById(R.id.rv);

        Dialog log = openLog(cells);
        assertEquals(cab, ((TextView) log.findViewById(R.id.cab)).getText().toString());
        assertTrue(Ui.dialogTexts().contains("共存3单，已取出0单"));
        assertTrue(Ui.dialogTexts().contains("当前密码 1357"));
        log.findViewById(R.id.copy_info_btn).performClick();
        assertFalse(log.isShowing());
        // The expected message embeds cab and the 1357 password from the order.
        assertEquals("您的外卖已存入学三食堂东门内侧 " + cab + "号柜，取餐密码1357，请尽快取餐。",
                app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        log = openLog(cells);
        log.findViewById(R.id.open_box_btn).performClick();
        assertFalse(log.isShowing());
        Ui.waitFor(() -> "开箱成功".equals(toast()));
    }

    private static Dialog openLog(RecyclerView cells) {
        // Remembered so the wait needs a newer dialog: on the second call, the closed first log is
        // still the latest dialog and already holds the title text.
        Dialog before = ShadowDialog.getLatestDialog();
        cells.findViewHolderForAdapterPosition(0).itemView.performClick();
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() != before && Ui.dialogTexts().contains("取餐记录"));
        return ShadowDialog.getLatestDialog();
    }

    private static String toast() {
        // A toast with a custom view keeps its text in R.id.msg; otherwise the plain toast text is
        // used.
        if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString();
    }
}
