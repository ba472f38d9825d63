/*
 * Holds a session's UTC start and expiry strings, its remaining amount and a duration-change code,
 * readable from JSON and passable as a Parcel. isDurationChanged compares the raw code against the
 * NO_CHANGE value of the nested DurationChange enum. The write order (remaining, start, expiry,
 * change code) differs from the field declaration order, and the Parcel constructor follows the
 * write order.
 */
package app.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SessionTime implements Parcelable {
    @SerializedName("UTCStart")
    private String utcStart;
    @SerializedName("UTCExpiry")
    private String utcExpiry;
    @SerializedName("Remaining")
    private Integer remaining;
    @SerializedName("DurationChanged")
    private Integer durationChanged;

    public SessionTime() {
    }

    public String getUtcExpiry() {
        return utcExpiry;
    }

    public String getUtcStart() {
        return utcStart;
    }

    public boolean isDurationChanged() {
        // Null and 0 both count as unchanged; any other code returns true, whether 3
        // (CHANGE_LONGER) or an unlisted 7. The null check comes first so the comparison never
        // unboxes null.
        return durationChanged != null && durationChanged != SessionTime.DurationChange.NO_CHANGE.getValue();
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.remaining);
        dest.writeString(this.utcStart);
        dest.writeString(this.utcExpiry);
        dest.writeValue(this.durationChanged);
    }

    protected SessionTime(Parcel in) {
        // Reads in write order rather than declaration order: remaining first, change code last.
        this.remaining = (Integer) in.readValue(Integer.class.getClassLoader());
        this.utcStart = in.readString();
        this.utcExpiry = in.readString();
        this.durationChanged = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<SessionTime> CREATOR = new Creator<SessionTime>() {
        @Override
        public SessionTime createFromParcel(Parcel source) {
            return new SessionTime(source);
        }

        @Override
        public SessionTime[] newArray(int size) {
            return new SessionTime[size];
        }
    };

    /**
     * Numeric codes that can appear in durationChanged; this class consults only NO_CHANGE.
     */
    public enum DurationChange {
        NO_CHANGE(0),
        CHANGE_SHORTER(1),
        SHORTER_CHANGE_TARIFF(2),
        CHANGE_LONGER(3),
        LONGER_CHANGE_TARIFF(4);

        private int value;

        DurationChange(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
