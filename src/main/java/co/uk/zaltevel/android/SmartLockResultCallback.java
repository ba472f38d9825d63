/*
 * Handles completion of a smart lock task on the mobile verification screen and always records
 * that smart lock was offered. On success it opens the main screen. A failure the user can resolve
 * starts that resolution, and every other failure falls back to offering fingerprint login with
 * the two stored values.
 */
package co.uk.zaltevel.android;

import android.content.IntentSender;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class SmartLockResultCallback implements OnCompleteListener<Void> {

    final VerifyMobileActivity activity;
    /**
     * Held only to be passed unchanged to offerFingerprintLoginStatic on each fallback path.
     */
    final String primaryValue;
    final String secondaryValue;

    SmartLockResultCallback(VerifyMobileActivity activity, String primaryValue, String secondaryValue) {
        this.activity = activity;
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
    }

    @Override
    public void onComplete(Task<Void> task) {

        activity.analytics.track("smart_lock_login_was_offered_at_reg", null);

        if (task.isSuccessful()) {
            activity.analytics.track("registration_login_smartlockLogin_select", null);
            activity.openMainScreen();
            return;
        }

        Exception e = task.getException();
        // A null exception also fails instanceof, so it takes the fingerprint path too.
        if (!(e instanceof ResolvableApiException)) {
            VerifyMobileActivity.offerFingerprintLoginStatic(activity, primaryValue, secondaryValue);
            return;
        }

        int status = ((ResolvableApiException) e).getStatusCode();
        if (status != CommonStatusCodes.RESOLUTION_REQUIRED) {
            // No resolution available.
            VerifyMobileActivity.offerFingerprintLoginStatic(activity, primaryValue, secondaryValue);
            return;
        }

        try {
            // Let the user resolve the request; the result comes back with request code 800.
            activity.analytics.track("registration_login_smartlockLogin_select", null);
            ((ResolvableApiException) e).startResolutionForResult(activity, 800);
        } catch (IntentSender.SendIntentException ex) {
            // If the resolution intent can't be sent, the flow ends in the same fingerprint
            // fallback.
            VerifyMobileActivity.offerFingerprintLoginStatic(activity, primaryValue, secondaryValue);
        }
    }
}
