/*
 * Bundles a numeric id, a nickname, a user id, and nested Duration, Vehicle and ParkingZone
 * objects. Gson fills it from JSON, and setters let callers build one by hand. It parcels itself
 * field by field and hands nested objects to their own Parcelable code. writeToParcel and the
 * Parcel constructor must therefore keep the same order: id, nickname, duration, userId, vehicle,
 * zone.
 */
package app.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ParkingSession implements Parcelable {

    /**
     * Declared as Integer rather than int, so an absent Id stays null.
     */
    @SerializedName("Id")
    private Integer id;

    @SerializedName("Nickname")
    private String nickname;

    @SerializedName("Duration")
    private Duration duration;

    @SerializedName("UserId")
    private String userId;

    @SerializedName("Vehicle")
    private Vehicle vehicle;

    @SerializedName("Zone")
    private ParkingZone zone;

    public Duration getDuration() {
        return duration;
    }

    public Integer getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserId() {
        return userId;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public ParkingZone getZone() {
        return zone;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public void setZone(ParkingZone zone) {
        this.zone = zone;
    }

    public ParkingSession() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null id. writeParcelable records the nested class name and accepts
        // null, writing a marker that readParcelable turns back into null.
        dest.writeValue(this.id);
        dest.writeString(this.nickname);
        dest.writeParcelable(this.duration, 0);
        dest.writeString(this.userId);
        dest.writeParcelable(this.vehicle, 0);
        dest.writeParcelable(this.zone, 0);
    }

    protected ParkingSession(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.nickname = in.readString();
        // Each readParcelable call gets the class loader of the expected type, so the platform can
        // load the nested class and find its CREATOR.
        this.duration = in.readParcelable(Duration.class.getClassLoader());
        this.userId = in.readString();
        this.vehicle = in.readParcelable(Vehicle.class.getClassLoader());
        this.zone = in.readParcelable(ParkingZone.class.getClassLoader());
    }

    public static final Parcelable.Creator<ParkingSession> CREATOR = new Parcelable.Creator<ParkingSession>() {
        @Override
        public ParkingSession createFromParcel(Parcel source) {
            return new ParkingSession(source);
        }

        @Override
        public ParkingSession[] newArray(int size) {
            return new ParkingSession[size];
        }
    };
}
