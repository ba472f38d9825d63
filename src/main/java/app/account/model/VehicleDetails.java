/*
 * Holds lookup details for one vehicle (VRM, make, model, colour and VIN) mapped from capitalised
 * JSON keys. Every field has a plain getter and setter, so the object can be filled by Gson or by
 * hand; nothing here checks the values.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

public class VehicleDetails {
    @SerializedName("VRM")
    private String vrm;
    @SerializedName("Make")
    private String make;
    @SerializedName("Model")
    private String model;
    @SerializedName("Colour")
    private String colour;
    @SerializedName("VIN")
    private String vin;

    public String getColour() {
        return colour;
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public String getVin() {
        return vin;
    }

    public String getVrm() {
        return vrm;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setVrm(String vrm) {
        this.vrm = vrm;
    }
}
