/*
 * Gson model of a device address: BuildingName and Street fill the fields, with read-only getters
 * that return null when a key is absent.
 */
package ev.charging.network.api.model;

import com.google.gson.annotations.SerializedName;

public class Address {
    @SerializedName("BuildingName")
    private String buildingName;
    @SerializedName("Street")
    private String street;

    public String getBuildingName() {
        return buildingName;
    }

    public String getStreet() {
        return street;
    }
}
