/*
 * Tests the renderer through the app's GL surface view. Touch events reach the engine on the GL
 * thread, each carrying the pointer id and coordinates of that touch. Surface callbacks lead to
 * init, render, resize and texture reload in the order the renderer chooses. Text labels get
 * widths that follow their text and font size, and multi labels, drawing and deletion are covered
 * too, with StandInGL as the GL10.
 */
package com.fenlarex.ddungf.gptouch;

import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.ViewGroup;

import com.fenlarex.ddungf.AppTest;
import com.fenlarex.ddungf.GameLogic;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;

public class GpTouchRendererTest extends AppTest {

    /**
     * Pointer ids default to 0, 1 and 2 by pointer index.
     */
    private static MotionEvent event(int action, float[]... points) {
        return event(action, new int[] { 0, 1, 2 }, points);
    }

    /**
     * Builds one pointer per point, with its id from pointerIds and x and y from the point.
     */
    private static MotionEvent event(int action, int[] pointerIds, float[]... points) {
        PointerProperties[] ids = new PointerProperties[points.length];
        PointerCoords[] coords = new PointerCoords[points.length];
        for (int i = 0; i < points.length; ++i) {
            ids[i] = new PointerProperties();
            ids[i].id = pointerIds[i];
            coords[i] = new PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        // Arguments: down and event time 0, the action, the pointer count, the ids and
        // coordinates, zero meta and button state, precision 1 on each axis, then zero device,
        // edge flags, source and flags.
        return MotionEvent.obtain(0, 0, action, points.length, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Touches the view, then waits until the GL thread has handed everything queued to the engine. */
    private static void touch(GpTouchGLSurfaceView view, MotionEvent... events) throws InterruptedException {
        // The view must consume every event.
        for (MotionEvent e : events) assertTrue(view.onTouchEvent(e));
        CountDownLatch done = new CountDownLatch(1);
        // The GL thread runs queued events in order, so once the latch's runnable runs, every
        // touch queued before it has reached the engine.
        view.queueEvent(done::countDown);
        // The 5-second bound makes a stalled GL thread fail the test instead of hanging it.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private static void assertTouches(String name, float[]... expected) {
        List<Object[]> calls = reached(name);
        assertEquals(expected.length, calls.size());
        for (int i = 0; i < expected.length; ++i) {
            // Each call is compared as an Integer id followed by Float x and y, so the expected id
            // is cast to int.
            assertArrayEquals(new Object[] { (int) expected[i][0], expected[i][1], expected[i][2] }, calls.get(i));
        }
    }

    @Test
    public void touchesReachTheEngineOnTheGlThread() throws Exception {
        ViewGroup content = launch().get().findViewById(android.R.id.content);
        GpTouchGLSurfaceView view = (GpTouchGLSurfaceView) content.getChildAt(0);
        float[] first = { 10, 20 }, second = { 30, 40 };

        touch(view, event(MotionEvent.ACTION_DOWN, first));
        assertTouches("nativeTouchesBegin", new float[] { 0, 10, 20 });

        // The pointer-index bits name index 1: the second finger goes down, and later it is the
        // finger lifted.
        touch(view, event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), first, second),
                event(MotionEvent.ACTION_MOVE, first, second),
                event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), first, second),
                event(MotionEvent.ACTION_UP, first),
                event(MotionEvent.ACTION_CANCEL, first, second));
        // Finger 0 begins from the first ACTION_DOWN and finger 1 from POINTER_DOWN.
        assertTouches("nativeTouchesBegin", new float[] { 0, 10, 20 }, new float[] { 1, 30, 40 });
        // One move for each pointer in the event.
        assertTouches("nativeTouchesMove", new float[] { 0, 10, 20 }, new float[] { 1, 30, 40 });
        // POINTER_UP at index 1 ends id 1 first; then ACTION_UP ends id 0.
        assertTouches("nativeTouchesEnd", new float[] { 1, 30, 40 }, new float[] { 0, 10, 20 });
        // Cancel carries every pointer of the event.
        assertTouches("nativeTouchesCancel", new float[] { 0, 10, 20 }, new float[] { 1, 30, 40 });
    }

    @Test
    public void aLiftedFingerEndsItsOwnTouch() throws Exception {
        ViewGroup content = launch().get().findViewById(android.R.id.content);
        GpTouchGLSurfaceView view = (GpTouchGLSurfaceView) content.getChildAt(0);
        float[] first = { 10, 20 }, third = { 50, 60 };
        // The pointer-index bits for index 1, not a pointer id.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        // finger 0 stays down; finger 2, whose id outlived finger 1, comes and goes at index 1
        touch(view, event(MotionEvent.ACTION_POINTER_DOWN | second, new int[] { 0, 2 }, first, third),
                event(MotionEvent.ACTION_POINTER_UP | second, new int[] { 0, 2 }, first, third));
        // Begin and end both carry id 2, the id at index 1, not the index itself.
        assertTouches("nativeTouchesBegin", new float[] { 2, 50, 60 });
        assertTouches("nativeTouchesEnd", new float[] { 2, 50, 60 });
    }

    @Test
    public void framesReachTheEngine() {
        launch();
        GpTouchRenderer renderer = GpTouchRenderer.mRenderer;
        GL10 gl = StandInGL.create();
        // The first onSurfaceCreated reloads nothing, because nothing is initialized yet.
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 480, 800);
        renderer.onDrawFrame(gl);
        renderer.onSurfaceChanged(gl, 800, 480);
        // the context made again, at the same size: the engine reloads its textures only
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 800, 480);

        // Only the last four calls count, because launching the activity may also reach the
        // engine.
        assertEquals("[nativeInit(480, 800), nativeRender(), nativeResize(800, 480), nativeReloadTexture()]",
                GameLogic.calls.subList(GameLogic.calls.size() - 4, GameLogic.calls.size()).toString());
    }

    @Test
    public void labelsFollowTheirTextAndSize() throws Exception {
        launch();
        GL10 gl = StandInGL.create();
        // Gives the renderer a GL, so label calls can make textures.
        GpTouchRenderer.mRenderer.onSurfaceCreated(gl, null);

        // Arguments: text, font size, red, green, blue, label type.
        engine("initGLTextLabel", "ab", 20, 255, 255, 255, 1);
        engine("initGLTextLabel", "abcd", 20, 255, 255, 255, 2);
        engine("initGLTextLabel", "ab", 40, 255, 255, 255, 3);
        int small = (Integer) engine("getGLTextLabelWidth", 0, 1);
        assertTrue(small > 0);
        // Longer text is wider at the same size, and the same text is wider at size 40 than at 20.
        assertTrue((Integer) engine("getGLTextLabelWidth", 0, 2) > small);
        assertTrue((Integer) engine("getGLTextLabelWidth", 0, 3) > small);

        // textCount 3 makes labels from the first three texts only, so index 3 has no label and
        // its width is 0.
        engine("initGLTextMultiLabel", "ab", "abcd", "a", null, null, null, null, null, null, 3, 20, 0, 0, 0, 4);
        // "ab" at size 20 is as wide here as in type 1.
        assertEquals(small, engine("getGLTextLabelWidth", 0, 4));
        assertTrue((Integer) engine("getGLTextLabelWidth", 1, 4) > small);
        assertTrue((Integer) engine("getGLTextLabelWidth", 2, 4) < small);
        assertEquals(0, engine("getGLTextLabelWidth", 3, 4));
        // Draws through StandInGL; the test only needs the call to complete.
        engine("drawGLTextLabel", 10, 10, 1, 4);

        // Deleting type 4 leaves type 1 in place.
        engine("deleteGLTextLabel", 4);
        assertEquals(0, engine("getGLTextLabelWidth", 0, 4));
        assertEquals(small, engine("getGLTextLabelWidth", 0, 1));
    }
}
