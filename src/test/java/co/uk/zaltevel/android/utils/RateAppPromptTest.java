/*
 * Starts MainActivity with extras that ask for active sessions and the rating prompt, then waits
 * for the first dialog and checks that its text names the app. It answers yes, waits for the
 * dialog that replaces it and accepts rating. It then checks the store intent and the answer
 * stored in the default shared preferences.
 */
package co.uk.zaltevel.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.uk.zaltevel.android.MainActivity;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.managers.RateAppManager;
import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.testing.Views;

/**
 * The rating prompt on the program's path: home opened after a booking asks whether the user enjoys the
 * app; "yes" and "rate the app" store the answer and open the store page.
 */
@RunWith(RobolectricTestRunner.class)
public class RateAppPromptTest extends BackendTest {

    /**
     * Finds the button by its visible label inside the dialog's decor view; an absent label makes
     * withText return null and the click throw.
     */
    private static void tap(Dialog dialog, String label) {
        Views.withText(dialog.getWindow().getDecorView(), label).performClick();
    }

    @Test
    public void homeAfterABookingAsksAndOpensTheStorePage() {
        logIn();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("ShowActiveSessions", true).putExtra("PromptToRateTheApp", true)).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);

        Dialog enjoying = ShadowDialog.getLatestDialog();
        assertTrue(Views.textOf(enjoying.getWindow().getDecorView()).contains(app.getString(R.string.are_you_enjoying_the_app, "ParkPal")));
        tap(enjoying, app.getString(R.string.yes));
        // Comparing by identity waits for a different dialog object, because the first stays the
        // latest dialog until the second question replaces it.
        waitUntil(() -> ShadowDialog.getLatestDialog() != enjoying);
        tap(ShadowDialog.getLatestDialog(), app.getString(R.string.rate_the_app_yes));

        // The intent is read straight after the tap, without running the looper, so the click
        // itself must start the store activity.
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=co.uk.zaltevel.android", store.getDataString());
        // The package name plus "_preferences", opened in private mode (0), is the default shared
        // preferences file; 1 is the stored yes, and 0 is the fallback if nothing was saved.
        assertEquals(1, app.getSharedPreferences(app.getPackageName() + "_preferences", 0)
                .getInt(RateAppManager.REVIEW_RESPONSE, 0));
    }
}
