package com.elvitec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import contentserver.ContentServer;

import java.io.File;
import java.util.function.BooleanSupplier;

// helpers shared by the tests: waiting for background work and tapping views
public class AppTestSupport {

    // the content server stand-in on loopback with the sample folder; the app is pointed at it
    public static ContentServer startServer() throws Exception {
        ContentServer server = new ContentServer(new File("stubs/sample"), 0);
        server.start();
        AppConfig.serverUrl = server.url();
        return server;
    }

    // runs the main looper until the condition holds, while background threads work
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    // runs the main looper for a while, for background work that leaves no sign when it is done
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    // a tap as the touch listeners of the app's buttons see it
    public static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
