package co.uk.zaltevel.android.utils;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;

/**
 * Forwards the given properties unchanged to the Amplitude client obtained from Amplitude.getInstance().
 */
public class AmplitudeEventLogger {

    public void logEvent(Identify amplitudeProperties) {
        Amplitude.getInstance().identify(amplitudeProperties);
    }
}
