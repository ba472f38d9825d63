/*
 * Represents one vehicle as Gson reads it from JSON and as Android passes it in a Parcel, with a
 * getter and a setter for every field. The type field accepts either a Type or a VehicleType key.
 * The Parcel order differs from the declaration order (nickname follows preferred), so
 * writeToParcel and the Parcel constructor must be changed together.
 */
package app.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Vehicle implements Parcelable {
    @SerializedName("VehicleID")
    private String vehicleId;
    @SerializedName("VRM")
    private String vrm;
    @SerializedName("Nickname")
    private String nickname;
    @SerializedName("CountryCode")
    private String countryCode;
    /**
     * Either key fills this field; if a JSON object holds both, the value Gson parses last is
     * kept.
     */
    @SerializedName(value = "Type", alternate = "VehicleType")
    private String vehicleType;
    @SerializedName("Colour")
    private String colour;
    @SerializedName("Make")
    private String make;
    @SerializedName("State")
    private String state;
    /**
     * Boxed Booleans keep an absent key as null, so callers must null-check before treating them
     * as true or false.
     */
    @SerializedName("Preferred")
    private Boolean preferred;
    @SerializedName("HasCorpAccount")
    private Boolean hasCorpAccount;

    /**
     * No-argument constructor used when the object is built by Gson or filled through setters.
     */
    public Vehicle() {
    }

    public String getColour() {
        return colour;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public Boolean getHasCorpAccount() {
        return hasCorpAccount;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public String getMake() {
        return make;
    }

    public String getNickname() {
        return nickname;
    }

    public Boolean getPreferred() {
        return preferred;
    }

    public String getState() {
        return state;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getVrm() {
        return vrm;
    }


    public void setColour(String colour) {
        this.colour = colour;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setHasCorpAccount(Boolean hasCorpAccount) {
        this.hasCorpAccount = hasCorpAccount;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPreferred(Boolean preferred) {
        this.preferred = preferred;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public void setVrm(String vrm) {
        this.vrm = vrm;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.vehicleId);
        dest.writeString(this.vrm);
        dest.writeString(this.countryCode);
        dest.writeString(this.vehicleType);
        dest.writeString(this.colour);
        dest.writeString(this.make);
        dest.writeString(this.state);
        // writeValue tags the Boolean, so null, true and false all round-trip distinctly, which a
        // single byte flag could not do.
        dest.writeValue(this.preferred);
        dest.writeString(this.nickname);
        dest.writeValue(this.hasCorpAccount);
    }

    /**
     * Reads in write order: the id, VRM, country, type, colour, make and state strings, then
     * preferred, then nickname, and last hasCorpAccount.
     */
    protected Vehicle(Parcel in) {
        this.vehicleId = in.readString();
        this.vrm = in.readString();
        this.countryCode = in.readString();
        this.vehicleType = in.readString();
        this.colour = in.readString();
        this.make = in.readString();
        this.state = in.readString();
        this.preferred = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.nickname = in.readString();
        this.hasCorpAccount = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Creator<Vehicle> CREATOR = new Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(Parcel source) {
            return new Vehicle(source);
        }

        @Override
        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };
}
