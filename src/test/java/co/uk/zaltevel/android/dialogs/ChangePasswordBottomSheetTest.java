package co.uk.zaltevel.android.dialogs;

import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.session.PasswordLoginRequest;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.testing.BackendTest;

/**
 * Job 70: the password is changed from the change-password sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordBottomSheetTest extends BackendTest {

    @Test
    public void theSheetChangesThePasswordUsedToLogIn() {
        logIn();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ChangePasswordBottomSheet sheet = new ChangePasswordBottomSheet();
        sheet.showNow(activity.getSupportFragmentManager(), "password");

        ((EditText) sheet.requireView().findViewById(R.id.currentPasswordEditText)).setText("Parking123");
        ((EditText) sheet.requireView().findViewById(R.id.setPasswordEditText)).setText("Changed456");
        ((EditText) sheet.requireView().findViewById(R.id.retypePasswordEditText)).setText("Changed456");
        sheet.requireView().findViewById(R.id.saveButton).performClick();
        idleUntil(() -> sheet.getDialog() == null || !sheet.getDialog().isShowing());

        assertNotNull(first(new PasswordLoginRequest(app, "demo@example.com", "Changed456").execute()));
    }
}
