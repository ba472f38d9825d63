/*
 * Accumulates event properties in one JSONObject through chained put calls, skipping null values
 * and swallowing JSON errors so that building never throws. getParams returns that same object, so
 * later puts still change it.
 */
package co.uk.zaltevel.android.utils.analytics;

import api.model.response.ErrorDetail;

import org.json.JSONObject;

public class EventPropertiesBuilder {

    private JSONObject params = new JSONObject();

    public JSONObject getParams() {
        return this.params;
    }

    /**
     * A null error throws inside the try and is swallowed, which leaves params unchanged.
     */
    public EventPropertiesBuilder putError(ErrorDetail error) {
        try {
            params.put("error_message", error.getErrorMessage());
            params.put("error_code", error.getErrorCode());
        } catch (Exception e) {

        }

        return this;
    }

    public EventPropertiesBuilder putInt(String key, Integer value) {
        try {
            if (value != null) {
                params.put(key, value);
            }
        } catch (Exception e) {

        }

        return this;
    }

    public EventPropertiesBuilder putString(String key, String value) {
        try {
            if (value != null) {
                params.put(key, value);
            }
        } catch (Exception e) {

        }

        return this;
    }
}
