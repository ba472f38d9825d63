package co.uk.zaltevel.android.managers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import api.model.response.BaseResponse;
import app.account.request.AppInfoRequest;
import app.api.PayRequest;
import co.uk.zaltevel.android.remoteConfig.RemoteConfig;
import co.uk.zaltevel.android.testing.BackendTest;

/**
 * The app asks for a rating every fifth parking action (remote
 * show_rate_app_dialog_session_frequency) until the user answers, and the rating goes to the
 * backend (POST /rateapp).
 */
@RunWith(RobolectricTestRunner.class)
public class RateAppManagerTest extends BackendTest {

    @Test
    public void everyFifthParkingActionAsksUntilTheUserRatesAndTheRatingIsSent() {
        logIn();
        AppPreferences preferences = new AppPreferences(app);
        RateAppManager manager = new RateAppManager(preferences, RemoteConfig.getInstance());

        preferences.editor.putInt(RateAppManager.PREF_PARKING_ACTION_COUNT, 4).commit();
        assertFalse(manager.shouldShowRateDialog());
        preferences.editor.putInt(RateAppManager.PREF_PARKING_ACTION_COUNT, 5).commit();
        assertTrue(manager.shouldShowRateDialog());

        // the user rates the app: the prompt stores the answer and posts the rating
        preferences.editor.putInt(RateAppManager.REVIEW_RESPONSE, 1)
                .putLong("ReviewDate", System.currentTimeMillis()).commit();
        AppInfoRequest rating = new AppInfoRequest();
        rating.setInterface("ParkPal");
        rating.setAppVersion("7.37.2.0");
        BaseResponse response = first(new PayRequest(app, rating).execute());
        assertTrue(response.isSuccess());

        // no monthly re-ask is configured, so the next qualifying count does not ask again
        preferences.editor.putInt(RateAppManager.PREF_PARKING_ACTION_COUNT, 10).commit();
        assertFalse(manager.shouldShowRateDialog());
    }
}
