package com.fenlarex.ddungf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Stand-in for the device's launcher, with Robolectric as the app's host: starts Natives (create,
 * start, resume) and prints what reached the engine stand-in (GameLogic). Then, as a player
 * would, it closes the app and starts it again a second later; that start sends the first
 * session's usage log to the log server stand-in, if it runs. Run: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws InterruptedException {
        ActivityController<Natives> app = start();
        Thread.sleep(1100);
        app.pause().stop().destroy();
        start();
        Thread.sleep(500);
    }

    private static ActivityController<Natives> start() {
        GameLogic.calls.clear();
        ActivityController<Natives> app = Robolectric.buildActivity(Natives.class).setup();
        System.out.println("Natives started; what reached the engine:");
        for (GameLogic.Call call : GameLogic.calls) {
            System.out.println("  engine <- " + call);
        }
        return app;
    }
}
