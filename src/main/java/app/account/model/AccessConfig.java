/*
 * Holds three lists of AccessPoint objects, which Gson fills from the Doors, Entries and Exits
 * keys, and carries them through Android parcels. writeToParcel and the Parcel constructor must
 * handle the fields in the same order: doors, then entries, then exits. Each list is preceded by a
 * presence byte, so a null list comes back as null rather than as an empty list.
 */
package app.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import app.model.AccessPoint;

public class AccessConfig implements Parcelable {

    @SerializedName("Doors")
    private List<AccessPoint> doors;

    @SerializedName("Entries")
    private List<AccessPoint> entries;

    @SerializedName("Exits")
    private List<AccessPoint> exits;

    public AccessConfig() {
    }

    public List<AccessPoint> getDoors() {
        return doors;
    }

    public List<AccessPoint> getEntries() {
        return entries;
    }

    public List<AccessPoint> getExits() {
        return exits;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A 0 byte marks a null list and a 1 byte means a list follows. The reader checks for
        // exactly 1.
        if (doors == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.doors);
        }
        if (entries == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.entries);
        }
        if (exits == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.exits);
        }
    }

    protected AccessConfig(Parcel in) {
        // readList appends into an existing list, so a fresh ArrayList is created first. An empty
        // list written with flag 1 comes back empty, not null.
        if (in.readByte() == 1) {
            this.doors = new ArrayList<>();
            in.readList(doors, AccessPoint.class.getClassLoader());
        } else {
            doors = null;
        }
        if (in.readByte() == 1) {
            this.entries = new ArrayList<>();
            in.readList(entries, AccessPoint.class.getClassLoader());
        } else {
            entries = null;
        }
        if (in.readByte() == 1) {
            this.exits = new ArrayList<>();
            in.readList(exits, AccessPoint.class.getClassLoader());
        } else {
            exits = null;
        }
    }

    public static final Parcelable.Creator<AccessConfig> CREATOR = new Parcelable.Creator<AccessConfig>() {
        @Override
        public AccessConfig createFromParcel(Parcel source) {
            return new AccessConfig(source);
        }

        @Override
        public AccessConfig[] newArray(int size) {
            return new AccessConfig[size];
        }
    };
}
