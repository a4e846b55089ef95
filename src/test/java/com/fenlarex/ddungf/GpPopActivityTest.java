/*
 * Checks that the engine's adApi(0) starts GpPopActivity, that the popup loads the bundled asset
 * page in its web view, and that the close button finishes it.
 */
package com.fenlarex.ddungf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GpPopActivityTest extends AppTest {

    @Test
    public void adPopupShowsThePageUntilClosed() throws Exception {
        Natives app = launch().get();
        engine("adApi", 0);
        GpPopActivity popup = Robolectric.buildActivity(GpPopActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        assertNotNull(popup.findViewById(R.id.adlayout));
        WebView page = popup.findViewById(R.id.webPopup);
        assertEquals("file:///android_asset/ad.html", shadowOf(page).getLastLoadedUrl());
        // Opening the asset shows that the page really is in the assets, not only that its URL was
        // loaded.
        popup.getAssets().open("ad.html").close();

        assertFalse(popup.isFinishing());
        popup.findViewById(R.id.close).performClick();
        assertTrue(popup.isFinishing());
    }
}
