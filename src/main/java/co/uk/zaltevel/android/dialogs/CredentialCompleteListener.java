/*
 * Handles the result of a Smart Lock credential request made by LoginDialog, using the dialog's
 * package-private phone field and its onCredentialRetrieved method. On success, the phone field
 * loses focus and the keyboard is hidden before the credential is handed to the dialog. If the
 * failure can be resolved by the user, the system picker is launched on the dialog's activity with
 * request code 801. Any other ApiException puts focus and the keyboard back on the phone field.
 */
package co.uk.zaltevel.android.dialogs;

import android.content.IntentSender;

import co.uk.zaltevel.android.utils.UiUtils;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class CredentialCompleteListener implements OnCompleteListener<CredentialRequestResponse> {

    final LoginDialog loginDialog;

    CredentialCompleteListener(LoginDialog dialog) {

        this.loginDialog = dialog;
    }

    @Override
    public void onComplete(Task<CredentialRequestResponse> task) {
        if (task.isSuccessful()) {
            CredentialRequestResponse credentialResponse = task.getResult();
            Credential credential = credentialResponse.getCredential();
            loginDialog.phoneEditText.clearFocus();
            // The keyboard is hidden before the hand-off because onCredentialRetrieved may start a
            // login straight away.
            UiUtils.hideKeyboard(loginDialog.getActivity());
            loginDialog.onCredentialRetrieved(credential);
        } else {
            Exception e = task.getException();
            // A ResolvableApiException with any status other than RESOLUTION_REQUIRED falls
            // through and nothing happens.
            if (e instanceof ResolvableApiException) {
                // Try to resolve the request
                ResolvableApiException rae = (ResolvableApiException) e;
                if (rae.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                    loginDialog.phoneEditText.clearFocus();
                    UiUtils.hideKeyboard(loginDialog.getActivity());
                    try {
                        // If the activity cannot launch the picker, the exception is swallowed and
                        // the form stays as it is.
                        rae.startResolutionForResult(loginDialog.getActivity(), 801);
                    } catch (IntentSender.SendIntentException ignored) {
                        // Could not resolve the request
                    }
                }
            } else if (e instanceof ApiException) {
                // No credential is delivered, so continue with manual entry
                loginDialog.phoneEditText.requestFocus();
                UiUtils.showKeyboard(loginDialog.phoneEditText);
            }
        }
    }
}
