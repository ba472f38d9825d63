/*
 * Handles the outcome of saving a credential to Smart Lock after a password login. A completed
 * save finishes the login at once. A save that needs user confirmation launches the system prompt
 * with request code 800, whose result LoginDialog.onSmartLockResult handles. Every other failure
 * goes on to LoginDialog.proceedWithLogin with the stored username and password, which may offer
 * biometric enrolment.
 */
package co.uk.zaltevel.android.dialogs;

import android.content.IntentSender;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class SmartLockSelectListener implements OnCompleteListener<Void> {

    final String username;
    final String password;
    final LoginDialog loginDialog;

    SmartLockSelectListener(LoginDialog dialog, String username, String password) {

        this.loginDialog = dialog;
        this.username = username;
        this.password = password;
    }

    @Override
    public void onComplete(Task<Void> task) {
        // This event is tracked on every completion, whether the save succeeded or not.
        loginDialog.analyticsTracker.track("registration_login_smartlockLogin_select", null);
        if (task.isSuccessful()) {
            // A successful save skips the biometric step and finishes straight away.
            loginDialog.finishLogin(loginDialog.loginType, loginDialog.userProperties);
            return;
        }

        Exception e = task.getException();
        if (e instanceof ResolvableApiException) {
            // Try to resolve the save request
            ResolvableApiException rae = (ResolvableApiException) e;
            if (rae.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                try {
                    // If the prompt cannot be started, the login continues without saving the
                    // credential.
                    rae.startResolutionForResult(loginDialog.getActivity(), 800);
                } catch (IntentSender.SendIntentException nothandled) {
                    // Could not save the credential.
                    loginDialog.proceedWithLogin(username, password);
                }
            } else {
                // Request has no resolution
                loginDialog.proceedWithLogin(username, password);
            }

        } else {
            loginDialog.proceedWithLogin(username, password);
        }
    }
}
