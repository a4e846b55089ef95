/*
 * Robolectric tests of the purchase path. The engine's PartApiSKT(1) makes Natives start a payment
 * activity, and Dungeons is built from that intent. MarketBillingStore, installed before each
 * test, records the Bundles sent to it. Without answerPaid, nothing reaches nativePayOK and no
 * toast shows; with it, nativePayOK gets 1 and a toast appears. In both cases Dungeons finishes.
 */
package com.fenlarex.ddungf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DungeonsTest extends AppTest {
    private MarketBillingStore store;

    @Before
    public void installStore() {
        store = MarketBillingStore.install(RuntimeEnvironment.getApplication());
    }

    /** Dungeons as the engine's PartApiSKT(1) opens it, after the store has answered. */
    private Dungeons buy() throws Exception {
        Natives app = launch().get();
        engine("PartApiSKT", 1);
        Intent pay = shadowOf(app).getNextStartedActivity();
        Dungeons dungeons = Robolectric.buildActivity(Dungeons.class, pay).setup().get();
        // Runs the main looper's queued work, so the binding and the posted answer are delivered
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The first recorded request must name this item and type.
        assertEquals("ddungf02", store.requests.get(0).getString("ITEM_ID"));
        assertEquals("inapp", store.requests.get(0).getString("ITEM_TYPE"));
        return dungeons;
    }

    @Test
    public void unpaidPurchaseJustFinishes() throws Exception {
        Dungeons dungeons = buy();
        assertTrue(reached("nativePayOK").isEmpty());
        assertNull(ShadowToast.getLatestToast());
        assertTrue(dungeons.isFinishing());
    }

    @Test
    public void paidPurchaseReachesTheEngine() throws Exception {
        // Set before buy, so the store answers with a payment when the request arrives.
        store.answerPaid();
        Dungeons dungeons = buy();
        assertEquals(1, reached("nativePayOK").get(0)[0]);
        assertEquals("구매가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(dungeons.isFinishing());
    }
}
