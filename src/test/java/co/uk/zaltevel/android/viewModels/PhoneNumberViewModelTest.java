/*
 * Both tests log in, submit a new mobile through PhoneNumberViewModel and drive VerifyMobileDialog
 * inside a bare activity. The first types the code the backend sent and waits for the verified
 * signal. It then reloads the details to see the new number. The second types a code that differs
 * from the one sent, waits for the field error and checks it against the generic error text.
 */
package co.uk.zaltevel.android.viewModels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import android.widget.EditText;

import api.model.response.UserDetails;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.dialogs.VerifyMobileDialog;
import co.uk.zaltevel.android.testing.BackendTest;

/**
 * My details load into PhoneNumberViewModel, and a changed mobile number is sent a
 * code that the verify dialog confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberViewModelTest extends BackendTest {

    @Test
    public void aNewMobileIsVerifiedWithTheCodeSentToIt() {
        logIn();
        PhoneNumberViewModel viewModel = new PhoneNumberViewModel(app);
        // The email and mobile checked below come from getMobileNumberResponse after
        // loadBiometrics.
        viewModel.loadBiometrics();
        UserDetails details = await(viewModel.getMobileNumberResponse());
        assertEquals("demo@example.com", details.getEmail());
        assertEquals("07700900123", details.getMobile());

        // Submitting the new number makes the backend send a code to it, which lastCodeSentTo
        // reads further down.
        viewModel.submitMobileNumber("07700900999");
        assertTrue(await(viewModel.getUpdateResponse()).isSuccess());

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        VerifyMobileDialog dialog = new VerifyMobileDialog(activity);
        AtomicBoolean verified = new AtomicBoolean();
        // The verified signal sets a flag that idleUntil polls; the dialog is shown from a set-up
        // activity so it has a window.
        dialog.getVerifiedSignal().subscribe(v -> verified.set(true));
        dialog.show();
        EditText code = dialog.findViewById(R.id.dialog_verify_mobile_code);
        code.setText(backend.lastCodeSentTo("07700900999"));
        dialog.findViewById(R.id.dialog_verify_mobile_verify).performClick();
        // idleUntil runs until the flag is set, so the assertion below reads the result of the
        // server's reply.
        idleUntil(verified::get);
        assertTrue(verified.get());

        // A fresh view model reloads from the backend, so the new number proves the change was
        // saved, not only shown.
        PhoneNumberViewModel reloaded = new PhoneNumberViewModel(app);
        reloaded.loadBiometrics();
        assertEquals("07700900999", await(reloaded.getMobileNumberResponse()).getMobile());
    }

    @Test
    public void aWrongCodeIsShownOnTheCodeField() {
        logIn();
        PhoneNumberViewModel viewModel = new PhoneNumberViewModel(app);
        viewModel.submitMobileNumber("07700900888");
        assertTrue(await(viewModel.getUpdateResponse()).isSuccess());

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        VerifyMobileDialog dialog = new VerifyMobileDialog(activity);
        AtomicBoolean verified = new AtomicBoolean();
        dialog.getVerifiedSignal().subscribe(v -> verified.set(true));
        dialog.show();
        EditText code = dialog.findViewById(R.id.dialog_verify_mobile_code);
        String sent = backend.lastCodeSentTo("07700900888");
        // Picks a six-digit code that must differ from the one sent: 222222 if the sent code is
        // 111111, otherwise 111111.
        code.setText(sent.equals("111111") ? "222222" : "111111");
        dialog.findViewById(R.id.dialog_verify_mobile_verify).performClick();
        // The test waits for the field error rather than for the signal, which must not fire for a
        // wrong code.
        idleUntil(() -> code.getError() != null);
        assertFalse(verified.get());
        // the server refuses the code (HTTP 400), which the dialog shows as its generic error
        assertEquals(activity.getString(R.string.generic_sorry_error), code.getError().toString());
    }
}
