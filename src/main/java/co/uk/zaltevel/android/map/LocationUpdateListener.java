/*
 * Receives a successful location result and saves its latitude and longitude to the app's private
 * preferences file. The map info fragments read them back from there to show distances.
 */
package co.uk.zaltevel.android.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

public final class LocationUpdateListener implements OnSuccessListener {
    public final ChargingMapFragment.LocationUpdateHost owner;

    public LocationUpdateListener(ChargingMapFragment.LocationUpdateHost owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(Object result) {
        Location location = (Location) result;
        Context activity = owner.fragment.getActivity();
        // A null location, or a fragment no longer attached to an activity, leaves the previously
        // stored position unchanged.
        if (location == null || activity == null) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as raw long bits because SharedPreferences has no double type; readers convert
        // back with Double.longBitsToDouble.
        editor.putLong("Latitude", Double.doubleToRawLongBits(location.getLatitude()));
        editor.putLong("Longitude", Double.doubleToRawLongBits(location.getLongitude()));
        editor.apply();
    }
}
