/*
 * Checks that BrowserActivity loads whatever GlobalSettings.Session holds when it is created, by
 * reading the last URL of the WebView it sets as content.
 */
package com.valnoria.adinhirdavat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.valnoria.adinhirdavat.helper.GlobalSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    @Test
    public void showsTheSessionAddress() {
        // This must happen before setup() runs onCreate, which reads Session once.
        GlobalSettings.Session = GlobalSettings.B2bAddress + "5f1c";
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // setContentView puts the WebView as the only child of the android.R.id.content frame, so
        // index 0 finds it.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(GlobalSettings.B2bAddress + "5f1c", shadowOf(webView).getLastLoadedUrl());
    }

}
