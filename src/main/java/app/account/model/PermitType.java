/*
 * Pairs a numeric type code with its description. Gson reads it from JSON, and it travels through
 * Android parcels.
 */
package app.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PermitType implements Parcelable {

    /**
     * Declared as Integer, so a Type absent from the JSON reads as null.
     */
    @SerializedName("Type")
    private Integer type;

    @SerializedName("Description")
    private String description;

    public String getDescription() {
        return description;
    }

    public Integer getType() {
        return type;
    }

    public PermitType() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the type first, then the description, and the Parcel constructor must read them
        // in that order. writeValue keeps a null type instead of unboxing it.
        dest.writeValue(this.type);
        dest.writeString(this.description);
    }

    protected PermitType(Parcel in) {
        this.type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.description = in.readString();
    }

    public static final Parcelable.Creator<PermitType> CREATOR = new Parcelable.Creator<PermitType>() {
        @Override
        public PermitType createFromParcel(Parcel source) {
            return new PermitType(source);
        }

        @Override
        public PermitType[] newArray(int size) {
            return new PermitType[size];
        }
    };
}
