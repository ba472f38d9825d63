/*
 * Carries bay occupancy figures that Gson fills from JSON and that Android can pass between
 * components as a Parcel. writeToParcel and the Parcel constructor must handle the three ints in
 * the same order, because a Parcel stores values by position and keeps no field names.
 */
package app.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BayOccupancy implements Parcelable {

    /**
     * Gson accepts either ColourCode or colourCode, and likewise for the percentage below; of the
     * three values, only the colour code has a getter.
     */
    @SerializedName(alternate = "colourCode", value = "ColourCode")
    private int colourCode;
    @SerializedName(alternate = "percentageOccupied", value = "PercentageOccupied")
    private int percentageOccupied;
    @SerializedName("BaySensorData")
    private int baySensorData;

    public BayOccupancy() {
    }

    public int getColourCode() {
        return colourCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.colourCode);
        dest.writeInt(this.percentageOccupied);
        dest.writeInt(this.baySensorData);
    }

    /**
     * Reads colour code, percentage, then sensor data, matching the write order; reordering only
     * one side would silently swap the values.
     */
    protected BayOccupancy(Parcel in) {
        this.colourCode = in.readInt();
        this.percentageOccupied = in.readInt();
        this.baySensorData = in.readInt();
    }

    public static final Creator<BayOccupancy> CREATOR = new Creator<BayOccupancy>() {
        @Override
        public BayOccupancy createFromParcel(Parcel source) {
            return new BayOccupancy(source);
        }

        @Override
        public BayOccupancy[] newArray(int size) {
            return new BayOccupancy[size];
        }
    };
}
