/*
 * Carries an id, name and description that Gson fills from either capitalised or lowercase JSON
 * keys. The same three fields are flattened into a Parcel in a fixed order. writeToParcel writes
 * id, name and description, and the protected constructor reads them back in that order for
 * CREATOR.
 */
package app.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ItemSummary implements Parcelable {

    /**
     * Gson accepts "Id" or "id". If both appear, the last one in the JSON wins.
     */
    @SerializedName(alternate = "id", value = "Id")
    private int id;

    @SerializedName(alternate = "name", value = "Name")
    private String name;

    @SerializedName(alternate = "description", value = "Description")
    private String description;

    public int getId() {
        return id;
    }

    public ItemSummary(){
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written with writeInt, so the constructor must read it first with readInt.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
    }

    protected ItemSummary(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.description = in.readString();
    }

    public static final Parcelable.Creator<ItemSummary> CREATOR = new Parcelable.Creator<ItemSummary>() {
        @Override
        public ItemSummary createFromParcel(Parcel source) {
            return new ItemSummary(source);
        }

        @Override
        public ItemSummary[] newArray(int size) {
            return new ItemSummary[size];
        }
    };
}
