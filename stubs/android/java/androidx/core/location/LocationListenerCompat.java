package androidx.core.location;

import android.location.LocationListener;
import android.os.Bundle;

/**
 * Stand-in for androidx.core's LocationListenerCompat (androidx.core 1.7.0 and later). The car app
 * library (androidx.car.app:app 1.7.0) needs it at run time for its AppManager, but the build holds
 * androidx.core at 1.6.0, whose successors' resources Debian's aapt v1 cannot link. Like the real
 * one, a location listener whose status and provider callbacks do nothing unless overridden.
 */
public interface LocationListenerCompat extends LocationListener {

    @Override
    default void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    default void onProviderEnabled(String provider) {
    }

    @Override
    default void onProviderDisabled(String provider) {
    }
}
