package com.fenlarex.ddungf;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Launches the app as the device does and calls Natives as the engine does (JNI ignores "private"). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void clearEngine() {
        // GameLogic.calls is static and shared, so each test starts from an empty record.
        GameLogic.calls.clear();
    }

    protected static ActivityController<Natives> launch() {
        return Robolectric.buildActivity(Natives.class).setup();
    }

    protected static Object engine(String method, Object... args) throws Exception {
        // Methods are matched by name only: the first one of that name wins, so args must fit it.
        for (Method m : Natives.class.getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** The arguments of each call of that name that reached the engine. */
    protected static List<Object[]> reached(String name) {
        return GameLogic.calls(name).stream().map(call -> call.args).toList();
    }
}
