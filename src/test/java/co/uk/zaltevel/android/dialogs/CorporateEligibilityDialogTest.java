/*
 * Shows the corporate-eligibility dialog with a company name, a false flag and a nag date, checks
 * that the message names the company, and clicks got it. Closing writes two entries to the shared
 * preferences file named after the package plus _preferences: the closed flag set to true and the
 * nag date that was passed in. The second test recreates the activity first, so the restored
 * dialog must still hold the name and the date it was built with.
 */
package co.uk.zaltevel.android.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import co.uk.zaltevel.android.R;

/** The corporate-eligibility nag, and the nag date it keeps when it is closed. */
@RunWith(RobolectricTestRunner.class)
public class CorporateEligibilityDialogTest {

    @Test
    public void theNagNamesTheCompanyAndRemembersItWasClosed() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CorporateEligibilityDialog dialog = new CorporateEligibilityDialog("Acme Ltd", false, "2030-01-02T03:04:05");
        dialog.showNow(activity.getSupportFragmentManager(), "eligibility");

        TextView message = dialog.requireView().findViewById(R.id.corporate_eligibility_message);
        assertTrue(message.getText().toString().contains("Acme Ltd"));

        dialog.requireView().findViewById(R.id.got_it).performClick();
        // Runs pending main-thread work before the preferences file is read.
        ShadowLooper.idleMainLooper();

        // Opened by the package-based default name and private mode, so the test reads the same
        // file the dialog wrote.
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("CorporateEligibilityClosed", false));
        // The key is spelled as the code spells it, and the stored date is exactly the string
        // passed in, with no reformatting.
        assertEquals("2030-01-02T03:04:05", prefs.getString("CorpEligiblityNagDate", null));
    }

    @Test
    public void theNagKeepsItsCompanyAndDateWhenTheScreenIsRecreated() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        new CorporateEligibilityDialog("Acme Ltd", false, "2030-01-02T03:04:05")
                .showNow(controller.get().getSupportFragmentManager(), "eligibility");

        // Recreation replaces the dialog instance; the lookup by tag below returns the restored
        // one.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        CorporateEligibilityDialog dialog = (CorporateEligibilityDialog) controller.get().getSupportFragmentManager()
                .findFragmentByTag("eligibility");
        TextView message = dialog.requireView().findViewById(R.id.corporate_eligibility_message);
        assertTrue(message.getText().toString().contains("Acme Ltd"));

        dialog.requireView().findViewById(R.id.got_it).performClick();
        ShadowLooper.idleMainLooper();
        SharedPreferences prefs = controller.get().getSharedPreferences(controller.get().getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // The date is stored only if the restored dialog kept it through recreation.
        assertEquals("2030-01-02T03:04:05", prefs.getString("CorpEligiblityNagDate", null));
    }
}
