package com.example.administrator.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Test helper: plays the part of the device's main thread while the app's background work
 * (AsyncTask sockets, image fetches) finishes against the stand-in server.
 */
final class Host {
    private Host() {
    }

    /** Runs the main looper until done holds, for at most ten seconds; returns done's last answer. */
    static boolean until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > end) {
                return done.getAsBoolean();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return done.getAsBoolean();
            }
        }
    }

    /** Runs the main looper for the given real time, so that loads in flight can land. */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        until(() -> System.currentTimeMillis() > end);
    }
}
