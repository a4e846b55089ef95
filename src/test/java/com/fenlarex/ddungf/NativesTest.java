/*
 * Robolectric tests of Natives, the launch activity, covering what it hands the engine on launch
 * for each locale and the uninstall dialog for the old free package. They also cover the back and
 * menu keys, destroy, and the engine's asset, text and save-file calls. Those engine calls go
 * through AppTest.engine, which reaches them by reflection the way JNI would.
 */
package com.fenlarex.ddungf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.fenlarex.ddungf.gptouch.GpTouchGLSurfaceView;
import com.fenlarex.ddungf.gptouch.GpTouchRenderer;

import java.io.InputStream;
import java.nio.charset.Charset;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class NativesTest extends AppTest {

    @Test
    public void launchHandsTheEngineRegionPathAndResume() {
        // Each row is a locale qualifier and the number that nativeCountry must receive for it:
        // ko-rKR 0, both Chinese locales 1, en-rUS 2.
        String[][] regions = { { "ko-rKR", "0" }, { "zh-rCN", "1" }, { "zh-rTW", "1" }, { "en-rUS", "2" } };
        for (String[] region : regions) {
            // Cleared on each pass, because the @Before clearing runs only once per test.
            GameLogic.calls.clear();
            RuntimeEnvironment.setQualifiers(region[0]);
            Natives app = launch().get();
            assertEquals(region[0], Integer.parseInt(region[1]), reached("nativeCountry").get(0)[0]);
            // The first argument of nativeSetPaths is the app's sourceDir.
            assertEquals(app.getApplicationInfo().sourceDir, reached("nativeSetPaths").get(0)[0]);
            assertTrue(((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0) instanceof GpTouchGLSurfaceView);
            // A launch makes one initializeJNIGlobalRef call and one nativeResume call.
            assertEquals(1, reached("initializeJNIGlobalRef").size());
            assertEquals(1, reached("nativeResume").size());
            // With no old package installed, nativeSetCheckTarget gets 1.
            assertEquals(1, reached("nativeSetCheckTarget").get(0)[0]);
        }
    }

    @Test
    public void oldFreeVersionIsOfferedForUninstall() {
        PackageInfo old = new PackageInfo();
        old.packageName = "com.fenlarex.ddungfree";
        old.applicationInfo = new ApplicationInfo();
        old.applicationInfo.packageName = old.packageName;
        // Installs a package under the old free name, so that Natives finds it on launch.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(old);

        Natives app = launch().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.oldversion_alert_msg), shadowOf(dialog).getMessage());
        // While the old package is present, the dialog takes the place of the nativeSetCheckTarget
        // call.
        assertTrue(reached("nativeSetCheckTarget").isEmpty());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Click handlers post their work, so the looper must run before the started intent can be
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.fenlarex.ddungfree", uninstall.getDataString());
        // Asking to uninstall leaves the app open; only the negative button closes it.
        assertFalse(app.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.isFinishing());
    }

    @Test
    public void backAsksBeforeClosingAndMenuIsSwallowed() {
        Natives app = launch().get();
        // Key code 82, the menu key, returns false and opens no dialog.
        assertFalse(app.onKeyDown(82, new KeyEvent(KeyEvent.ACTION_DOWN, 82)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Back opens a confirm dialog, and only its positive button finishes the app.
        app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.app_close_msg), shadowOf(dialog).getMessage());
        assertFalse(app.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.isFinishing());
    }

    @Test
    public void destroyEndsTheEngine() {
        ActivityController<Natives> app = launch();
        // Runs the lifecycle down to destroy; the engine must get exactly one nativeDestroy, and
        // mRenderer must be cleared.
        app.pause().stop().destroy();
        assertEquals(1, reached("nativeDestroy").size());
        assertNull(GpTouchRenderer.mRenderer);
    }

    @Test
    public void assetsReachTheEngine() throws Exception {
        Natives app = launch().get();
        byte[] page;
        try (InputStream in = app.getAssets().open("ad.html")) {
            page = in.readAllBytes();
        }
        // A found image returns 1 and hands its raw bytes to nativeSetTexture.
        assertEquals(1, engine("loadTextureFromImage", "ad.html"));
        assertArrayEquals(page, (byte[]) reached("nativeSetTexture").get(0)[0]);
        // isAssetExist reports the asset's length as an int.
        assertEquals(page.length, engine("isAssetExist", "ad.html"));
        assertEquals((long) page.length, engine("getFileLengthFromAssete", "ad.html"));
        assertArrayEquals(page, (byte[]) engine("readAssete", "ad.html"));

        // the page is EUC-KR text
        assertEquals(8, engine("readTextFile", "ad.html"));
        assertEquals("<h2>광고</h2>", engine("getQuestionString", 4));

        engine("getJavaString", "광고");
        // getJavaString hands the engine the EUC-KR bytes of the string through nativeSetString.
        assertArrayEquals("광고".getBytes(Charset.forName("EUC-KR")), (byte[]) reached("nativeSetString").get(0)[0]);

        // A missing asset gives 0, 0, 0L, null, 0 and null from these calls, and no second
        // nativeSetTexture.
        assertEquals(0, engine("loadTextureFromImage", "missing.png"));
        assertEquals(1, reached("nativeSetTexture").size());
        assertEquals(0, engine("isAssetExist", "missing.png"));
        assertEquals(0L, engine("getFileLengthFromAssete", "missing.png"));
        assertNull(engine("readAssete", "missing.png"));
        assertEquals(0, engine("readTextFile", "missing.txt"));
        assertNull(engine("getQuestionString", 0));
    }

    @Test
    public void saveFilesKeepTheEnginesData() throws Exception {
        Natives app = launch().get();
        // The zero byte inside the data shows that the round trip is byte-exact, not a text round
        // trip.
        byte[] save = { 1, 2, 3, 0, 5 };
        assertEquals(0, engine("isFileExist", "save.dat"));
        assertNull(engine("loadFile", "save.dat"));

        engine("saveFile", "save.dat", save);
        // isFileExist reports the saved file's length; before the save it gave 0 and loadFile gave
        // null.
        assertEquals(save.length, engine("isFileExist", "save.dat"));
        assertArrayEquals(save, (byte[]) engine("loadFile", "save.dat"));
        // getAbsolueFilePath returns the app's files directory.
        assertEquals(app.getFilesDir().getAbsolutePath(), engine("getAbsolueFilePath"));
    }
}
