/*
 * Polls a condition for up to ten seconds, idling Robolectric's main looper before each check so
 * results posted from background threads are delivered, and fails the test with "timed out" once
 * the deadline passes.
 */
package app.intruder;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Background work (AsyncTasks, loader threads) hands its results to the main looper. */
final class Waits {

    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The short sleep gives background threads time to post more work.
            Thread.sleep(10);
        }
    }
}
