/*
 * Read-only Gson model holding location and name text, a LatLng2 pin and an AddressField result
 * type. It has no setters, so only deserialization fills the fields, and absent keys stay null.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

import ctt.uk.co.api.zaltevel.rest.models.data.enums.AddressField;

public class ResultInfo {

    @SerializedName("Location")
    private String location;

    @SerializedName("Name")
    private String name;

    @SerializedName("Pin")
    private LatLng2 pin;

    @SerializedName("ResultType")
    private AddressField resultType;

    public String getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public LatLng2 getPin() {
        return pin;
    }

    public AddressField getResultType() {
        return resultType;
    }
}
