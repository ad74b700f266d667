/*
 * startServer serves the files under NEWS on PORT, and idleUntil polls a condition while draining
 * the main looper between checks.
 */
package us.jalvadex.live;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import newsserver.NewsServer;

/**
 * What the tests share: the news server stand-in on the port the app's addresses name, and a
 * bounded wait that runs the paused main looper, where Volley and Picasso deliver.
 */
public final class TestSupport {

    /**
     * The port is fixed because the app's own addresses name it, so only one server can run at a
     * time.
     */
    public static final int PORT = 8080;
    /**
     * This relative path is resolved against the working directory the tests run in.
     */
    public static final File NEWS = new File("stubs/news");

    public static NewsServer startServer() throws IOException {
        return NewsServer.start(PORT, NEWS);
    }

    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Each pass runs whatever is queued on the paused looper before the check, so
            // callbacks posted from worker threads get delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The test fails once 15000 ms pass without the condition holding. The 20 ms sleep
            // gives worker threads time to post their results.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
