/*
 * Read-only Gson model of a coordinate pair. Both Double fields stay null when the JSON omits
 * them.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

public class LatLng2 {

    @SerializedName(value = "lat")
    private Double lat;

    @SerializedName("lng")
    private Double lng;

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }
}
