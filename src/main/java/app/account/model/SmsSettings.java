/*
 * Carries three nullable SMS setting codes that Gson reads from SMSEnd, SMSConfirm and SMSStop,
 * and passes them through Android parcels. It keeps the raw Integer values, and unlike
 * SmsPreferences it does no mapping to Booleans.
 */
package app.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SmsSettings implements Parcelable {

    public SmsSettings() {
    }

    /**
     * Declared as Integer, so a key absent from the JSON leaves the field null.
     */
    @SerializedName("SMSEnd")
    private Integer smsEnd;

    @SerializedName("SMSConfirm")
    private Integer smsConfirm;

    @SerializedName("SMSStop")
    private Integer smsStop;

    public Integer getSmsConfirm() {
        return smsConfirm;
    }

    public Integer getSmsEnd() {
        return smsEnd;
    }

    public Integer getSmsStop() {
        return smsStop;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field uses writeValue so that null survives. The Parcel constructor must read in
        // this same order: end, confirm, stop.
        dest.writeValue(this.smsEnd);
        dest.writeValue(this.smsConfirm);
        dest.writeValue(this.smsStop);
    }

    protected SmsSettings(Parcel in) {
        this.smsEnd = (Integer) in.readValue(Integer.class.getClassLoader());
        this.smsConfirm = (Integer) in.readValue(Integer.class.getClassLoader());
        this.smsStop = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<SmsSettings> CREATOR = new Parcelable.Creator<SmsSettings>() {
        @Override
        public SmsSettings createFromParcel(Parcel source) {
            return new SmsSettings(source);
        }

        @Override
        public SmsSettings[] newArray(int size) {
            return new SmsSettings[size];
        }
    };
}
