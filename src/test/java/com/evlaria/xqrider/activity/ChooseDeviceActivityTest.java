/*
 * Tests ChooseDeviceActivity opened at a fixed latitude and longitude. The station list fills to
 * five rows, a search narrows it to one, and clearing brings back five. Setting the list model's
 * pageSize to 2 through reflection makes a later search load in pages as the list is scrolled.
 * Tapping a row returns its DeviceInfo with RESULT_OK and closes the screen.
 */
package com.evlaria.xqrider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evlaria.xqrider.AppBase;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.Ui;
import com.evlaria.xqrider.api.resp.DeviceInfo;
import com.evlaria.xqrider.loader.model.impl.BaseListModel;

import org.junit.Test;

import java.lang.reflect.Field;

public class ChooseDeviceActivityTest extends AppBase {

    @Test
    public void searchesPagesAndReturnsThePickedStation() throws Exception {
        Intent intent = new Intent(app, ChooseDeviceActivity.class);
        intent.putExtra(ChooseDeviceActivity.BUNDLE_KEY_LAT, 31.2304);
        intent.putExtra(ChooseDeviceActivity.BUNDLE_KEY_LNG, 121.4737);
        ChooseDeviceActivity chooser = open(ChooseDeviceActivity.class, intent);
        RecyclerView rv = chooser.findViewById(R.id.rv);
        // All five nearby stations fit in the first page at the default page size.
        Ui.waitFor(() -> rows(rv) == 5);
        assertEquals("学三食堂外卖柜", Ui.texts(rv.findViewHolderForAdapterPosition(0).itemView).get(0));

        chooser.findViewById(R.id.tip_et).performClick();
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.input_layer).getVisibility());
        EditText input = chooser.findViewById(R.id.input);
        input.setText("图书馆");
        // Typing alone triggers the search, with no submit, so the test only waits for the list to
        // shrink.
        Ui.waitFor(() -> rows(rv) == 1);
        assertTrue(Ui.texts(rv.findViewHolderForAdapterPosition(0).itemView).contains("图书馆北门外卖柜"));
        chooser.findViewById(R.id.clear_input).performClick();
        Ui.waitFor(() -> rows(rv) == 5);

        // Pages of two: the list's footer, scrolled into view, asks for pages 2 and 3; a short page ends it.
        Field model = ChooseDeviceActivity.class.getDeclaredField("mModel");
        model.setAccessible(true);
        ((BaseListModel<?>) model.get(chooser)).pageSize = 2;
        input.setText("外卖柜");
        // Five matches in pages of two load as 2, then 2, then 1. The short third page stops
        // further loading.
        Ui.waitFor(() -> {
            // the user keeps scrolling to the end of the list
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            return rows(rv) == 5;
        });
        // Three pages were needed for the five rows.
        assertEquals(3, ((BaseListModel<?>) model.get(chooser)).page);

        // Position 3 is the fourth row, whose station has did TGW0004.
        rv.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        DeviceInfo picked = (DeviceInfo) shadowOf(chooser).getResultIntent().getSerializableExtra("BUNDLE_KEY_SELECTED_DEVICE");
        assertEquals("TGW0004", picked.did);
        assertTrue(chooser.isFinishing());
    }

    private static int rows(RecyclerView rv) {
        // Counts the adapter's data rather than laid-out views, so rows scrolled off screen still
        // count.
        return ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size();
    }
}
