/*
 * Shows the confirm-password sheet over a bare activity and records what its two subjects emit:
 * the password when it is accepted, and an error detail when the account is locked. A wrong
 * password must leave an error on the field's layout and emit nothing. The right one must emit
 * exactly what was typed, report no lock and close the sheet. Each try is awaited before its
 * checks.
 */
package co.uk.zaltevel.android.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import api.model.response.ErrorDetail;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.testing.BackendTest;

/**
 * The password sheet that turns on fingerprint login on my details checks the
 * password with the backend (POST user/verifypassword).
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmPasswordBottomsheetTest extends BackendTest {

    @Test
    public void theConfirmSheetPassesOnlyTheRightPassword() {
        logIn();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ConfirmPasswordBottomsheet sheet = new ConfirmPasswordBottomsheet();
        AtomicReference<String> confirmed = new AtomicReference<>();
        AtomicReference<ErrorDetail> locked = new AtomicReference<>();
        // Both subscriptions are made before the sheet is shown, and each reference keeps only the
        // last value emitted.
        sheet.getPasswordSubject().subscribe(confirmed::set);
        sheet.getLockedSubject().subscribe(locked::set);
        sheet.showNow(activity.getSupportFragmentManager(), "confirm");

        EditText password = sheet.requireView().findViewById(R.id.passwordInputEditText);
        TextInputLayout layout = sheet.requireView().findViewById(R.id.passwordInputLayout);
        password.setText("Wrong999");
        sheet.requireView().findViewById(R.id.confirm_button).performClick();
        // The check finishes later, so the test waits until the layout shows an error.
        idleUntil(() -> layout.getError() != null);
        assertEquals("The password is not correct", layout.getError().toString());
        assertNull(confirmed.get());

        // The same field is reused for the second try after the error.
        password.setText("Parking123");
        sheet.requireView().findViewById(R.id.confirm_button).performClick();
        idleUntil(() -> confirmed.get() != null);
        assertEquals("Parking123", confirmed.get());
        // One wrong try did not lock the account.
        assertNull(locked.get());
        // A null dialog also counts as closed.
        assertTrue(sheet.getDialog() == null || !sheet.getDialog().isShowing());
    }
}
