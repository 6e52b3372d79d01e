/*
 * Static helpers for the us tests, each driving Robolectric's main looper through Device. They
 * send and check broadcasts, advance device time, poll for results reached on other threads, check
 * a progress bar has stopped, and find a shown view by its text.
 */
package com.android.LGSetupWizard.us;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.LGSetupWizard.Device;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

final class Us {
    static void broadcast(String action) {
        // Idles after sending so every receiver has run before the caller asserts.
        Device.app().sendBroadcast(new Intent(action));
        Device.idle();
    }

    static boolean wasBroadcast(String action) {
        // Looks at every broadcast the app has sent so far, not just those since the last call.
        return shadowOf(Device.app()).getBroadcastIntents().stream()
                .anyMatch(i -> action.equals(i.getAction()));
    }

    static void idleFor(long seconds) {
        // Moves the main looper's clock forward and runs the tasks due within the period;
        // successive calls add up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper until the condition holds (work done on other threads). */
    static void await(BooleanSupplier done) {
        // Gives up after 20 s of real time, idling the looper before each check and sleeping 20 ms
        // between checks so posted results get applied.
        long end = System.currentTimeMillis() + 20000;
        for (Device.idle(); !done.getAsBoolean(); Device.idle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            LockSupport.parkNanos(20_000_000);
        }
    }

    /** The progress bar's thread has ended: it no longer moves the bar on. */
    static void assertStopped(ProgressBar bar) {
        // Reads the progress twice, 200 ms of real time apart; an equal value means no thread is
        // still moving it.
        LockSupport.parkNanos(200_000_000);
        int progress = bar.getProgress();
        LockSupport.parkNanos(200_000_000);
        assertEquals(progress, bar.getProgress());
    }

    /** The shown view with this text (each text given), found in the activity's window. */
    static View shown(Activity activity, int... texts) {
        ArrayList<View> found = new ArrayList<>();
        // found grows across the texts, but each pass removes views that are hidden or not exactly
        // equal to the current text. It therefore ends with matches for the last text only, e.g.
        // the retry button for (fail text, activation_retry).
        for (int text : texts) {
            String string = activity.getString(text);
            activity.getWindow().getDecorView().findViewsWithText(found, string,
                    View.FIND_VIEWS_WITH_TEXT);
            // findViewsWithText also takes partial matches, so contentEquals keeps exact ones;
            // every match is cast to TextView.
            found.removeIf(v -> !v.isShown() || !string.contentEquals(((TextView) v).getText()));
            assertFalse("not shown: " + string, found.isEmpty());
        }
        return found.get(0);
    }

}
