/*
 * Gson model of where a charge device stands: its coordinates, address and long description, all
 * read-only. The coordinates are boxed Doubles, so a missing Latitude or Longitude reads as null,
 * not 0.0.
 */
package ev.charging.network.api.model;

import com.google.gson.annotations.SerializedName;

public class ChargeDeviceLocation {
    @SerializedName("Latitude")
    private Double latitude;
    @SerializedName("Longitude")
    private Double longitude;
    @SerializedName("Address")
    private Address address;
    @SerializedName("LocationLongDescription")
    private String locationLongDescription;

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Address getAddress() {
        return address;
    }

    public String getLocationLongDescription() {
        return locationLongDescription;
    }
}
