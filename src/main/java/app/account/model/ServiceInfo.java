/*
 * Holds a service's name, description, logo and link read from JSON, and makes them Parcelable so
 * the object can travel between Android components. The four strings are written and read back in
 * one fixed order, which both sides must keep.
 */
package app.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ServiceInfo implements Parcelable {
    @SerializedName("Name")
    private String name;
    @SerializedName("Description")
    private String description;
    @SerializedName("Logo")
    private String logo;
    @SerializedName("Link")
    private String link;

    /**
     * No-argument constructor for Gson and for callers; the protected constructor below is reached
     * through CREATOR.
     */
    public ServiceInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.logo);
        dest.writeString(this.link);
    }

    /**
     * Must read name, description, logo and link in the order writeToParcel wrote them, since the
     * strings carry no field names.
     */
    protected ServiceInfo(Parcel in) {
        this.name = in.readString();
        this.description = in.readString();
        this.logo = in.readString();
        this.link = in.readString();
    }

    public static final Creator<ServiceInfo> CREATOR = new Creator<ServiceInfo>() {
        @Override
        public ServiceInfo createFromParcel(Parcel source) {
            return new ServiceInfo(source);
        }

        @Override
        public ServiceInfo[] newArray(int size) {
            return new ServiceInfo[size];
        }
    };
}
