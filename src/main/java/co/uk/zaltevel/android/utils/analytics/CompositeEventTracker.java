/*
 * Fans each analytics event out to four trackers built once in the constructor. getInstance lazily
 * creates one shared instance and keeps it for later calls.
 */
package co.uk.zaltevel.android.utils.analytics;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

public class CompositeEventTracker implements EventTracker {

    private final ArrayList<EventTracker> trackers = new ArrayList<>();

    private static CompositeEventTracker instance;


    public static CompositeEventTracker getInstance(Context context) {
        if (instance == null) {
            // The application context is used because the shared instance outlives any single
            // screen.
            instance = new CompositeEventTracker(context.getApplicationContext());
        }

        return instance;
    }

    public CompositeEventTracker(Context context) {
        // track calls the trackers in the order they are added here.
        trackers.add(new FirebaseEventTracker(context));
        trackers.add(new AdjustEventTracker());
        trackers.add(new AmplitudeEventTracker());
        trackers.add(new MixpanelTracker(context));
    }

    @Override
    public void track(String event, JSONObject properties) {
        for (EventTracker tracker : trackers) {
            tracker.track(event, properties);
        }
    }
}
