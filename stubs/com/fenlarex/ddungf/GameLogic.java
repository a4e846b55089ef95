package com.fenlarex.ddungf;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for libGameLogic, the game's native engine, which we lack. A Robolectric shadow of
 * Natives (wired in src/test/resources/robolectric.properties): each native method of Natives
 * lands here and only keeps what it was handed, so that a run or a test can show what reached
 * the engine. It plays no game.
 */
@Implements(Natives.class)
public class GameLogic extends ShadowActivity {

    /** One call that reached the engine. */
    public static class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object... args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(name).append('(');
            for (int i = 0; i < args.length; ++i) {
                if (i > 0) text.append(", ");
                text.append(args[i] instanceof byte[] ? ((byte[]) args[i]).length + " bytes" : String.valueOf(args[i]));
            }
            return text.append(')').toString();
        }
    }

    /** Every call, in the order it came, from any thread (touches come on the GL thread). */
    public static final List<Call> calls = new ArrayList<>();

    private static void keep(String name, Object... args) {
        synchronized (calls) {
            calls.add(new Call(name, args));
        }
    }

    /** The calls of that name, oldest first. */
    public static List<Call> calls(String name) {
        List<Call> named = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls) {
                if (call.name.equals(name)) named.add(call);
            }
        }
        return named;
    }

    @Implementation protected static void nativeSetPaths(String path) { keep("nativeSetPaths", path); }
    @Implementation protected static void nativeInit(int width, int height) { keep("nativeInit", width, height); }
    @Implementation protected static void nativeResize(int width, int height) { keep("nativeResize", width, height); }
    @Implementation protected static void nativeRender() { keep("nativeRender"); }
    @Implementation protected static void nativePayOK(int pid) { keep("nativePayOK", pid); }
    @Implementation protected static void nativeSetTexture(byte[] data) { keep("nativeSetTexture", (Object) data); }
    @Implementation protected static void nativeSetString(byte[] data) { keep("nativeSetString", (Object) data); }
    @Implementation protected static void nativeSetCheckTarget(int value) { keep("nativeSetCheckTarget", value); }
    @Implementation protected static void nativeReloadTexture() { keep("nativeReloadTexture"); }
    @Implementation protected static void nativeTouchesBegin(int id, float x, float y) { keep("nativeTouchesBegin", id, x, y); }
    @Implementation protected static void nativeTouchesEnd(int id, float x, float y) { keep("nativeTouchesEnd", id, x, y); }
    @Implementation protected static void nativeTouchesMove(int id, float x, float y) { keep("nativeTouchesMove", id, x, y); }
    @Implementation protected static void nativeTouchesCancel(int id, float x, float y) { keep("nativeTouchesCancel", id, x, y); }
    @Implementation protected static void nativeHwbutton(int keyCode) { keep("nativeHwbutton", keyCode); }
    @Implementation protected static void nativeResume() { keep("nativeResume"); }
    @Implementation protected static void nativeDestroy() { keep("nativeDestroy"); }
    @Implementation protected static void nativeCountry(int country) { keep("nativeCountry", country); }
    @Implementation protected static void initializeJNIGlobalRef() { keep("initializeJNIGlobalRef"); }
}
