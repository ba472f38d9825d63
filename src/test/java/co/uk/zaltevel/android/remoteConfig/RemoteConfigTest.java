/*
 * Reads flags through the app's RemoteConfig singleton with no backend. It checks the bundled
 * values, the fallback after a failed fetch, and what unknown keys read as.
 */
package co.uk.zaltevel.android.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import co.uk.zaltevel.android.BuildConfig;

/** Remote feature flags, served from res/xml/remote_config_defaults.xml. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Test
    public void flagsComeFromTheBundledDefaults() {
        RemoteConfig config = RemoteConfig.getInstance();
        // Runs any main-thread work queued while the instance is set up, before the flags are
        // read.
        ShadowLooper.idleMainLooper();

        assertTrue(config.getBoolean("use_refund_centre"));
        assertFalse(config.getBoolean("use_first_time_user_flow"));
        assertEquals(500L, config.getLong("splash_screen_time"));
        // The expected URL is built from BuildConfig.BACKEND_URL, so the check holds for every
        // build's backend.
        assertEquals(BuildConfig.BACKEND_URL + "ulez", config.getString("ulez_info_url"));
    }

    @Test
    public void aFailedFetchKeepsTheDefaults() throws InterruptedException {
        RemoteConfig config = RemoteConfig.getInstance();

        // No Remote Config server is reachable here: the fetch fails and nothing is activated.
        config.fetchAndActivate();
        // The fetch runs in the background. The pause lets it fail, and idling then delivers any
        // callbacks before the values are checked.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();

        assertEquals(5L, config.getLong("show_rate_app_dialog_session_frequency"));
        assertFalse(config.getBoolean("use_app_check"));
    }

    @Test
    public void anUnknownKeyReadsAsOffAndZero() {
        RemoteConfig config = RemoteConfig.getInstance();

        assertFalse(config.getBoolean("no_such_flag"));
        assertEquals(0L, config.getLong("no_such_flag"));
        assertEquals("", config.getString("no_such_flag"));
    }
}
