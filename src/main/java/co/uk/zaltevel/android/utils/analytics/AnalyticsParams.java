package co.uk.zaltevel.android.utils.analytics;

import org.json.JSONObject;

/**
 * Collects event properties for a tracker. A null value leaves its key out.
 */
public class AnalyticsParams {

    private final EventPropertiesBuilder builder = new EventPropertiesBuilder();

    public AnalyticsParams put(String key, String value) {
        builder.putString(key, value);
        return this;
    }

    public JSONObject build() {
        return builder.getParams();
    }
}
