package co.uk.zaltevel.android.utils;

import android.content.Context;

import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;

import com.amplitude.api.Amplitude;

import org.json.JSONObject;

/**
 * App-wide analytics entry point. Events go to every tracker through {@link CompositeEventTracker};
 * the tracker classes themselves live in the analytics package.
 */
public class Analytics {

    private static Analytics instance;

    /**
     * The wall clock the analytics and date checks read; it is the system clock.
     */
    private static final Clock SYSTEM_CLOCK = System::currentTimeMillis;

    private final Context context;

    private Analytics(Context context) {
        this.context = context;
    }

    /**
     * Lazily created single instance holding the application context.
     */
    public static Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics(context.getApplicationContext());
        }
        return instance;
    }

    public void logEvent(String event) {
        logEvent(event, null);
    }

    public void logEvent(String event, JSONObject properties) {
        CompositeEventTracker.getInstance(context).track(event, properties);
    }

    /**
     * Uploads the events Amplitude still holds; Firebase, Adjust and Mixpanel send on their own
     * schedule.
     */
    public void flush() {
        Amplitude.getInstance().uploadEvents();
    }

    public static Clock clock() {
        return SYSTEM_CLOCK;
    }

    public interface Clock {
        long currentTimeMillis();
    }
}
