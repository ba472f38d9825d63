package co.uk.zaltevel.android.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

/**
 * Follows the app from screen to screen: waits for the activity it starts next, running the main
 * looper with its clock moving on (screens that wait, like the splash, post delayed work there).
 */
public final class Screens {

    private Screens() {
    }

    /** The intent of the next activity the given one starts, or null after 20 s. */
    public static Intent nextStarted(Activity activity) {
        long end = System.currentTimeMillis() + 20_000;
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
        return shadowOf(activity).getNextStartedActivity();
    }
}
