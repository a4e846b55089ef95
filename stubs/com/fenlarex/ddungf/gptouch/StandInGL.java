package com.fenlarex.ddungf.gptouch;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's OpenGL ES 1.0 (GL10), which Robolectric lacks: it draws nothing,
 * hands out new texture names from glGenTextures and answers 0 or null to the rest.
 */
public class StandInGL {
    public static GL10 create() {
        AtomicInteger lastTexture = new AtomicInteger();
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("glGenTextures")) {
                        int[] textures = (int[]) args[1];
                        for (int i = 0; i < (int) args[0]; ++i) textures[(int) args[2] + i] = lastTexture.incrementAndGet();
                    }
                    // glGetString answers null here, unlike a real GL10.
                    return method.getReturnType() == int.class ? 0 : null;
                });
    }
}
