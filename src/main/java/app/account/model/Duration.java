/*
 * Gson model of a length of time as a unit, a numeric value and a description, and it is
 * parcelable. ParkingSession nests it as its Duration field.
 */
package app.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Duration implements Parcelable {

    @SerializedName("Unit")
    private String unit;

    @SerializedName("Value")
    private Integer value;

    @SerializedName("Description")
    private String description;

    public String getDescription() {
        return description;
    }

    public String getUnit() {
        return unit;
    }

    public Integer getValue() {
        return value;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public Duration() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: unit, value, description. writeValue
        // keeps a null Integer value instead of unboxing it.
        dest.writeString(this.unit);
        dest.writeValue(this.value);
        dest.writeString(this.description);
    }

    protected Duration(Parcel in) {
        this.unit = in.readString();
        // readValue returns null when null was written, so the cast yields a null value instead of
        // failing.
        this.value = (Integer) in.readValue(Integer.class.getClassLoader());
        this.description = in.readString();
    }

    public static final Parcelable.Creator<Duration> CREATOR = new Parcelable.Creator<Duration>() {
        @Override
        public Duration createFromParcel(Parcel source) {
            return new Duration(source);
        }

        @Override
        public Duration[] newArray(int size) {
            return new Duration[size];
        }
    };
}
