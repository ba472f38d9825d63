package co.uk.zaltevel.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.testing.FakePlayUpdates;

/**
 * The server finds the app's build below the minimum (POST /app/update answers status 2),
 * so the splash starts Play's immediate update; declining that required update closes the task.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppUpdateTest extends BackendTest {

    @After
    public void noUpdateOnOffer() {
        FakePlayUpdates.offeredVersionCode = 0;
        InAppUpdateManager.setUpdateInProgress(false);
    }

    @Test
    public void decliningARequiredUpdateClosesTheApp() {
        FakePlayUpdates.offeredVersionCode = 500;
        FakePlayUpdates.last = null;
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 299;   // an old build
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitUntil(() -> FakePlayUpdates.last != null && FakePlayUpdates.last.isImmediateFlowVisible());

        assertFalse(splash.isFinishing());
        FakePlayUpdates.last.userRejectsUpdate();
        shadowOf(splash).callOnActivityResult(3, Activity.RESULT_CANCELED, null);

        assertTrue(splash.isFinishing());
    }
}
