/*
 * Checks that TestLoaderActivity loads on opening and toasts "success". Its root view is shown,
 * while both the error panel and the loading panel stay hidden.
 */
package com.evlaria.xqrider.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.evlaria.xqrider.AppBase;
import com.evlaria.xqrider.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TestLoaderActivityTest extends AppBase {

    @Test
    public void loadsAndToastsSuccess() {
        TestLoaderActivity screen = open(TestLoaderActivity.class, new Intent());
        assertEquals("success", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.root).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.page_load_state_ll).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.page_load_state_loading_ll).getVisibility());
    }
}
