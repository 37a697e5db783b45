package com.gartenex.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gartenex.android.core.CommonApplication;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/**
 * What the tests share: the app's requests run on real network threads and answer on the main
 * looper, so a test runs the looper until what it waits for has happened.
 */
public final class TestSupport {

    /** The port the app's settings name for the backend replacement. */
    public static final int BACKEND_PORT = 8089;

    private TestSupport() {
    }

    public static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(10);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Ends the app as its process would end, so that the next test starts anew: the app's own exit
     * drops the started system, and Parse, which a process initializes once, is reset.
     */
    public static void endProcess() {
        ((CommonApplication) RuntimeEnvironment.getApplication()).onExit();
        try {
            Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
            reset.setAccessible(true);
            reset.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
