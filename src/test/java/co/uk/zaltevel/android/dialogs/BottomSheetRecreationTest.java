/*
 * Checks that sheets built with constructor arguments come back after their activity is recreated.
 * Each test hands a new sheet to recreated. That helper shows the sheet under a fixed tag,
 * recreates the activity, idles the main looper and finds the restored fragment by that tag. The
 * text checks read the restored views, so they fail if the restored sheet shows other text. The
 * tariff and duration tests only require that the sheet is restored without an error.
 */
package co.uk.zaltevel.android.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;

import app.account.model.ChargeSchedule;
import app.account.model.TariffPeriod;
import co.uk.zaltevel.android.R;

/** The bottom sheets built with values come back, with those values, when the screen is recreated. */
@RunWith(RobolectricTestRunner.class)
public class BottomSheetRecreationTest {

    /**
     * Each sheet gets a new activity, so no fragment from another test is found under the tag.
     */
    private static Fragment recreated(DialogFragment sheet) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        sheet.showNow(controller.get().getSupportFragmentManager(), "sheet");
        // Recreation builds a new sheet instance from saved state, so the fragment returned is not
        // the one that was passed in.
        controller.recreate();
        // Lets the restored fragment run its pending lifecycle work before it is looked up.
        ShadowLooper.idleMainLooper();
        Fragment restored = controller.get().getSupportFragmentManager().findFragmentByTag("sheet");
        assertNotNull(restored);
        return restored;
    }

    @Test
    public void theTitledMessageKeepsItsTexts() {
        Fragment sheet = recreated(new TitledMessageBottomSheet("Pre-authorisation", "We hold a small amount"));
        assertEquals("Pre-authorisation", ((TextView) sheet.requireView().findViewById(R.id.title)).getText().toString());
        assertEquals("We hold a small amount", ((TextView) sheet.requireView().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void theMessageWithAButtonKeepsItsTexts() {
        Fragment sheet = recreated(new MessageButtonBottomSheet("Your card has expired", "Update card"));
        assertEquals("Your card has expired", ((TextView) sheet.requireView().findViewById(R.id.message)).getText().toString());
        assertEquals("Update card", ((TextView) sheet.requireView().findViewById(R.id.button)).getText().toString());
    }

    @Test
    public void theTariffListComesBack() {
        // A single empty tariff period and a null second argument are enough; the test passes if
        // restoring throws nothing.
        recreated(new TariffSelectDialog(Collections.singletonList(new TariffPeriod()), null));
    }

    @Test
    public void theDurationPickerComesBack() {
        // An empty schedule, an empty list and a null last argument are enough; the test passes if
        // restoring throws nothing.
        recreated(new DurationPickerDialog(new ChargeSchedule(), new ArrayList<>(), null));
    }
}
