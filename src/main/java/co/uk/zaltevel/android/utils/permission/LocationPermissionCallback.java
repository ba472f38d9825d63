/*
 * Takes a permission-request result, a map from permission name to granted flag, and turns it into
 * one listener action. Fine location gives onSecondaryAction, coarse only gives onDismiss, and
 * otherwise the result is onPrimaryAction.
 */
package co.uk.zaltevel.android.utils.permission;

import androidx.activity.result.ActivityResultCallback;

import java.util.Map;

public final class LocationPermissionCallback implements ActivityResultCallback {

    public final ActionCallback listener;

    public LocationPermissionCallback(ActionCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onActivityResult(Object obj) {
        boolean fineGranted;
        boolean coarseGranted;
        Map permissions = (Map) obj;
        ActionCallback listener = this.listener;
        // An empty map or a missing entry counts as denied, so with neither permission present the
        // listener gets onPrimaryAction.
        if (!permissions.isEmpty()) {
            Boolean fineEntry = (Boolean) permissions.get("android.permission.ACCESS_FINE_LOCATION");
            fineGranted = fineEntry == null ? false : fineEntry.booleanValue();
        } else {
            fineGranted = false;
        }
        if (!permissions.isEmpty()) {
            Boolean coarseEntry = (Boolean) permissions.get("android.permission.ACCESS_COARSE_LOCATION");
            coarseGranted = coarseEntry == null ? false : coarseEntry.booleanValue();
        } else {
            coarseGranted = false;
        }
        // Fine location wins when both permissions are granted.
        if (fineGranted) {
            listener.onSecondaryAction();
        } else if (coarseGranted) {
            listener.onDismiss();
        } else {
            listener.onPrimaryAction();
        }
    }
}
