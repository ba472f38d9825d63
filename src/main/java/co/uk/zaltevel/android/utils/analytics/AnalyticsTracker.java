package co.uk.zaltevel.android.utils.analytics;

import android.content.Context;

import org.json.JSONObject;

/**
 * Logs events through the app's CompositeEventTracker, so they reach every analytics SDK.
 */
public class AnalyticsTracker {

    private final CompositeEventTracker tracker;

    private AnalyticsTracker(CompositeEventTracker tracker) {
        this.tracker = tracker;
    }

    public static AnalyticsTracker getInstance(Context context) {
        return new AnalyticsTracker(CompositeEventTracker.getInstance(context));
    }

    public void logEvent(String event, JSONObject params) {
        tracker.track(event, params);
    }
}
