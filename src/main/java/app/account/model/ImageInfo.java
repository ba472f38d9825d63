/*
 * Image reference made of a URL and a width, read by Gson and passed through Android parcels.
 * writeToParcel and the Parcel constructor both keep the order url, then width.
 */
package app.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ImageInfo implements Parcelable {

    /**
     * alternate lets Gson read either "Url" or "url". Serialization always writes the primary
     * name, "Url".
     */
    @SerializedName(value = "Url", alternate = {"url"})
    private String url;

    /**
     * This is a primitive int, so a missing width deserializes as 0 rather than null.
     */
    @SerializedName(value = "Width", alternate = {"width"})
    private int width;

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public ImageInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeInt(this.width);
    }

    protected ImageInfo(Parcel in) {
        this.url = in.readString();
        this.width = in.readInt();
    }

    public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel source) {
            return new ImageInfo(source);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
}
