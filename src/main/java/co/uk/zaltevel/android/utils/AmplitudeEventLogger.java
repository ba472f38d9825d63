package co.uk.zaltevel.android.utils;

import com.amplitude.api.o_2;

/**
 * Forwards the given properties unchanged to the Amplitude client obtained from a.a().
 */
public class AmplitudeEventLogger {

    public void logEvent(o_2 amplitudeProperties) {
        com.amplitude.api.a.a().u(amplitudeProperties);
    }
}
