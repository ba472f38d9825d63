package co.uk.zaltevel.android.auto;

import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in location source for tests (there are no Play services to ask): the fused location
 * client's last location is the fix a test sets, or fails as without Play services when none is
 * set. Installed for every test by robolectric.properties.
 */
@Implements(FusedLocationProviderClient.class)
public class FakeFusedLocation {
    public static Location fix;

    @Implementation
    protected Task<Location> getLastLocation() {
        return fix == null ? Tasks.forException(new IllegalStateException("no location")) : Tasks.forResult(fix);
    }
}
