/*
 * Click handler on the location-request screen. From Android 6.0 it asks at runtime for fine and
 * coarse location with request code 42, which the screen's result callback must match. On older
 * versions, where these permissions are granted at install, it returns RESULT_OK with
 * "permission_granted" set and closes the screen.
 */
package co.uk.zaltevel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;

public final class LocationRequestClickListener implements View.OnClickListener {
    public final LocationRequestActivity activity;

    public LocationRequestClickListener(LocationRequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = this.activity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 42);
        } else {
            Intent intent = new Intent();
            intent.putExtra("permission_granted", true);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
