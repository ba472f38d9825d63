package co.uk.zaltevel.android.auto;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;

/**
 * Stand-in location source for tests (there are no Play services to ask): the fused location
 * client's last location is the fix a test sets, or fails as without Play services when none is
 * set; location updates deliver that fix once, on the looper asked for. Installed for every test by robolectric.properties.
 */
@Implements(FusedLocationProviderClient.class)
public class FakeFusedLocation {
    public static Location fix;

    @Implementation
    protected Task<Location> getLastLocation() {
        return fix == null ? Tasks.forException(new IllegalStateException("no location")) : Tasks.forResult(fix);
    }

    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        Location current = fix;
        if (current != null) {
            new Handler(looper).post(() -> callback.onLocationResult(LocationResult.create(Collections.singletonList(current))));
        }
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(LocationCallback callback) {
        return Tasks.forResult(null);
    }
}
