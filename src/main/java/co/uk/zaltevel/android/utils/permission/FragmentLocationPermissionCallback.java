/*
 * Handles the result of an activity launched from a fragment. If the user comes back with
 * RESULT_OK, it re-checks which location permissions are now held and picks one of three listener
 * actions. Fine location calls onSecondaryAction, coarse only calls onDismiss, and anything else,
 * including a result other than RESULT_OK, calls onPrimaryAction.
 */
package co.uk.zaltevel.android.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public final class FragmentLocationPermissionCallback implements ActivityResultCallback {
    public final Fragment fragment;
    public final ActionCallback listener;

    public FragmentLocationPermissionCallback(Fragment fragment, ActionCallback listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public final void onActivityResult(Object obj) {
        Fragment fragment = this.fragment;
        ActionCallback listener = this.listener;
        ActivityResult result = (ActivityResult) obj;
        // A fragment without a context, for example one that is already detached, gets no callback
        // at all.
        Context context = fragment.getContext();
        if (context != null) {
            boolean resultOk = result.getResultCode() == Activity.RESULT_OK;
            if (resultOk) {
                // Fine location is tested first, so holding both permissions counts as fine.
                boolean fineGranted = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
                boolean coarseGranted = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
                if (fineGranted) {
                    listener.onSecondaryAction();
                    return;
                } else if (coarseGranted) {
                    listener.onDismiss();
                    return;
                } else {
                    listener.onPrimaryAction();
                    return;
                }
            }
            // Reached only when the result code is not RESULT_OK.
            listener.onPrimaryAction();
        }
    }
}
