/*
 * Describes one access point with a numeric id, type text, an openable flag and a description.
 * Gson reads it, and it is parcelled so that AccessConfig can carry lists of them. The type field
 * has no getter.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AccessPoint implements Parcelable {

    /**
     * A primitive int, so an absent ID reads as 0.
     */
    @SerializedName("ID")
    private int id;

    @SerializedName("Type")
    private String type;

    @SerializedName("Openable")
    private boolean openable;

    @SerializedName("Description")
    private String description;

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public boolean isOpenable() {
        return openable;
    }

    public AccessPoint() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.type);
        // openable is autoboxed and written with writeValue, and the constructor reads it back as
        // a Boolean and unboxes it. Write and read must keep the same order: id, type, openable,
        // description.
        dest.writeValue(this.openable);
        dest.writeString(this.description);
    }

    protected AccessPoint(Parcel in) {
        this.id = in.readInt();
        this.type = in.readString();
        this.openable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.description = in.readString();
    }

    public static final Parcelable.Creator<AccessPoint> CREATOR = new Parcelable.Creator<AccessPoint>() {
        @Override
        public AccessPoint createFromParcel(Parcel source) {
            return new AccessPoint(source);
        }

        @Override
        public AccessPoint[] newArray(int size) {
            return new AccessPoint[size];
        }
    };
}
