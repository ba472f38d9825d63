package co.uk.zaltevel.android.testing;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Google Play services as an installed device service, for tests: the availability check answers
 * "available", and Play services' own code is found where the app runs, so the maps SDK loads its
 * renderer (the stand-in com.google.android.gms.maps.internal.CreatorImpl). Set for all tests in robolectric.properties.
 */
@Implements(GooglePlayServicesUtilLight.class)
public class PlayServicesOnDevice {

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return 0;
    }

    @Implementation
    protected static Context getRemoteContext(Context context) {
        return context.getApplicationContext();
    }
}
