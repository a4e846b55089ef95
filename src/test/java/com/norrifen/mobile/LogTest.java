/*
 * Checks that usage sessions and crashes are posted as forms to a local HTTPS log server. Each
 * test starts a fresh LogServer and resets CyozActivity.onStart. A session is a launch, over a
 * second of play and a close, and its entry is posted only on the next launch. Posts are taken
 * from the server's queue, waiting up to ten seconds for each.
 */
package com.norrifen.mobile;

import static org.junit.Assert.*;

import android.content.Context;

import com.fenlarex.ddungf.AppTest;
import com.fenlarex.ddungf.Natives;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LogTest extends AppTest {
    private LogServer server;

    @Before
    public void startServer() throws Exception {
        CyozActivity.onStart = 0; // the app's first start in this run
        server = new LogServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the app, plays a session of over a second and closes it. */
    private static void session() throws InterruptedException {
        ActivityController<Natives> app = launch();
        // Over a second apart, the session's start and end dates differ, as
        // lastSessionIsSentOnTheNextStart checks with app_sdate < app_edate.
        Thread.sleep(1100);
        app.pause().stop().destroy();
    }

    private LogServer.Post received() throws InterruptedException {
        LogServer.Post post = server.posts.poll(10, TimeUnit.SECONDS);
        assertNotNull("nothing reached the log server", post);
        return post;
    }

    @Test
    public void lastSessionIsSentOnTheNextStart() throws Exception {
        session();
        launch();
        LogServer.Post post = received();
        assertEquals("/sims/sims_log/log/01/android/ddungf/ddungf-android/ddungf", post.path());
        assertEquals("ddungf", post.form().get("svc_name"));
        assertTrue(Long.parseLong(post.form().get("app_sdate")) < Long.parseLong(post.form().get("app_edate")));
        // Only one post arrives: the second launch sends the earlier session and nothing for
        // itself.
        assertNull(server.posts.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void entryIsKeptWhileTheServerIsDown() throws Exception {
        session();
        // With the server down, the second launch cannot send the first session. The loop waits up
        // to 10 s for an entry to be kept under app_log in the Log.KEY preferences.
        server.stop();
        session();
        Context app = RuntimeEnvironment.getApplication();
        long waited = System.currentTimeMillis();
        while (!app.getSharedPreferences(Log.KEY, 0).contains("app_log") && System.currentTimeMillis() - waited < 10000) {
            Thread.sleep(50);
        }

        server = new LogServer();
        launch();
        LogServer.Post kept = received();
        LogServer.Post second = received();
        // Both sessions arrive, kept one first: the first ends no later than the second starts.
        assertTrue(Long.parseLong(kept.form().get("app_edate")) <= Long.parseLong(second.form().get("app_sdate")));
    }

    @Test
    public void uncaughtExceptionIsSentAtOnce() throws Exception {
        launch();
        // The crash reaches the server with no further launch or close.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("engine crashed");
        });
        crash.start();
        crash.join();
        assertTrue(received().form().get("app_error_log").contains("IllegalStateException: engine crashed"));
    }
}
