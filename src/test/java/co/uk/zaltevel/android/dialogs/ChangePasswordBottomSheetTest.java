/*
 * Changes the password through the sheet that my details opens, then proves the change by logging
 * in with the new password. The sheet is found in the details screen's fragment manager under its
 * class's simple name. Its three fields are filled and save is clicked, and the test waits until
 * the sheet is gone or hidden before trying the new login.
 */
package co.uk.zaltevel.android.dialogs;

import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.session.PasswordLoginRequest;
import co.uk.zaltevel.android.AccountDetailsActivity;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.testing.BackendTest;

/**
 * The password is changed from the change-password sheet of my details.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordBottomSheetTest extends BackendTest {

    @Test
    public void theSheetChangesThePasswordUsedToLogIn() {
        logIn();
        AccountDetailsActivity details = Robolectric.buildActivity(AccountDetailsActivity.class).setup().get();
        details.findViewById(R.id.change_password_text).performClick();
        // The lookup depends on the sheet being tagged with its class's simple name; any other tag
        // makes it return null.
        ChangePasswordBottomSheet sheet = (ChangePasswordBottomSheet) details.getSupportFragmentManager()
                .findFragmentByTag(ChangePasswordBottomSheet.class.getSimpleName());

        ((EditText) sheet.requireView().findViewById(R.id.currentPasswordEditText)).setText("Parking123");
        ((EditText) sheet.requireView().findViewById(R.id.setPasswordEditText)).setText("Changed456");
        ((EditText) sheet.requireView().findViewById(R.id.retypePasswordEditText)).setText("Changed456");
        sheet.requireView().findViewById(R.id.saveButton).performClick();
        // The sheet closing is the sign that saving finished; a null dialog counts as closed too.
        idleUntil(() -> sheet.getDialog() == null || !sheet.getDialog().isShowing());

        // A login response for the new password shows the backend took the change.
        assertNotNull(first(new PasswordLoginRequest(app, "demo@example.com", "Changed456").execute()));
    }
}
