/*
 * Holds a requireNewTerms flag plus two URL strings, read by Gson and carried through Android
 * parcels. There are no setters, so the values come only from JSON or from a parcel.
 */
package app.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TermsInfo implements Parcelable {

    /**
     * A primitive boolean, so a missing key reads as false.
     */
    @SerializedName("RequireNewTerms")
    private boolean requireNewTerms;

    @SerializedName("TermsUrl")
    private String termsUrl;

    @SerializedName("PrivacyUrl")
    private String privacyUrl;

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public boolean isRequireNewTerms() {
        return requireNewTerms;
    }

    public TermsInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean travels as a byte, 1 or 0, and reads back as true for any nonzero byte. Both
        // sides use the order flag, terms URL, privacy URL.
        dest.writeByte((byte) (this.requireNewTerms ? 1 : 0));
        dest.writeString(this.termsUrl);
        dest.writeString(this.privacyUrl);
    }

    protected TermsInfo(Parcel in) {
        this.requireNewTerms = in.readByte() != 0;
        this.termsUrl = in.readString();
        this.privacyUrl = in.readString();
    }

    public static final Parcelable.Creator<TermsInfo> CREATOR = new Parcelable.Creator<TermsInfo>() {
        @Override
        public TermsInfo createFromParcel(Parcel source) {
            return new TermsInfo(source);
        }

        @Override
        public TermsInfo[] newArray(int size) {
            return new TermsInfo[size];
        }
    };
}
