/*
 * Holds a GeoJSON-style type string and a features string, filled by Gson from the keys "type" and
 * "features". It can also travel between Android components as a Parcelable. writeToParcel writes
 * type and then features, and the Parcel constructor reads them back in that same order.
 */
package app.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GeoJsonData implements Parcelable {

    @SerializedName("type")
    private String type;

    /**
     * Starts null and stays null when the JSON has no "features" key.
     */
    @SerializedName("features")
    private String features = null;

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public void setType(String type) {
        this.type = type;
    }

    public GeoJsonData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(features);
    }

    /**
     * The read order must match writeToParcel, or type and features would swap.
     */
    public GeoJsonData(Parcel in) {
        this.type = in.readString();
        features = in.readString();
    }

    public static final Parcelable.Creator<GeoJsonData> CREATOR = new Parcelable.Creator<GeoJsonData>() {
        @Override
        public GeoJsonData createFromParcel(Parcel source) {
            return new GeoJsonData(source);
        }

        @Override
        public GeoJsonData[] newArray(int size) {
            return new GeoJsonData[size];
        }
    };
}
