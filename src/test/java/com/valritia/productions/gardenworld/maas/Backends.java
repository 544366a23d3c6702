package com.valritia.productions.gardenworld.maas;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;

import backend.Backend;

/**
 * Starts the backend stand-in once per test JVM on a free port and points config.Constants at it
 * (system property maas.host), and config.PssUrlConstants' class cameras at its /public
 * (maas.camerahost), before the app's classes read them.
 */
public final class Backends {

    private Backends() {
    }

    public static synchronized void start() {
        if (System.getProperty("maas.host") == null) {
            try {
                int port = new Backend(new File("stubs/server/data")).start(0);
                System.setProperty("maas.host", "http://localhost:" + port);
                System.setProperty("maas.camerahost", "http://localhost:" + port);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper until the condition holds or ten seconds pass. */
    public static boolean await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
