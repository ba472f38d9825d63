package co.uk.zaltevel.android.testing;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Google Play's in-app update service as this machine has it: no newer build of the app is on
 * offer. AppUpdateManagerFactory hands out Play core's own FakeAppUpdateManager, which answers
 * "update not available", unless a test has Play offer a newer build (offeredVersionCode); the
 * manager made last is kept for tests to look at.
 */
@Implements(AppUpdateManagerFactory.class)
public class FakePlayUpdates {

    public static FakeAppUpdateManager last;

    /** The version code of a newer build on offer, or 0 for none. */
    public static int offeredVersionCode;

    @Implementation
    protected static AppUpdateManager create(Context context) {
        last = new FakeAppUpdateManager(context);
        if (offeredVersionCode > 0) {
            last.setUpdateAvailable(offeredVersionCode);
        }
        return last;
    }
}
