/*
 * Contract shared by analytics backends: send a keyed event with optional properties.
 */
package co.uk.zaltevel.android.utils.analytics;

import org.json.JSONObject;

public interface EventTracker {

    void track(String key, JSONObject params);
}
