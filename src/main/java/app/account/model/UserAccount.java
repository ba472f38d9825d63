/*
 * Holds the user's account status flags, online terms and corporate account details as parsed from
 * JSON, and makes them Parcelable so the object can be handed between Android components. The
 * booleans are primitives, so a missing JSON key leaves them false. The Parcel layout is
 * positional and does not follow the field declaration order: writeToParcel and the Parcel
 * constructor share one sequence of strings, bytes and a nested TermsInfo, and any new field must
 * be added at the same point in both.
 */
package app.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserAccount implements Parcelable {
    @SerializedName("UserID")
    private String userId;
    /**
     * suspended has no getter, but it is still carried through the Parcel.
     */
    @SerializedName("IsSuspended")
    private boolean suspended;
    @SerializedName("IsFirstTimeUser")
    private boolean firstTimeUser;
    @SerializedName("HasEmailAddress")
    private boolean hasEmailAddress;
    @SerializedName("AskUserCheckDetails")
    private boolean askUserCheckDetails;
    @SerializedName("PasswordHasReset")
    private boolean passwordHasReset;
    /**
     * Written as a nested Parcelable, so writeParcelable compiles here only because TermsInfo is
     * Parcelable.
     */
    @SerializedName("OnlineTerms")
    private TermsInfo onlineTerms;
    @SerializedName("RegistrationComplete")
    private boolean registrationComplete;
    @SerializedName("HasCorpAccount")
    private boolean hasCorpAccount;
    @SerializedName("CorpAccountName")
    private String corpAccountName;
    @SerializedName("CorpLastParked")
    private String corpLastParked;
    @SerializedName("CorpJoinedDate")
    private String corpJoinedDate;
    @SerializedName("ShowCorpUpsell")
    private boolean showCorpUpsell;
    @SerializedName("HasExpiredCards")
    private boolean hasExpiredCards;
    @SerializedName("HasUnpaidParkingSessions")
    private boolean hasUnpaidParkingSessions;

    public UserAccount() {
    }

    public String getCorpAccountName() {
        return corpAccountName;
    }

    public String getCorpJoinedDate() {
        return corpJoinedDate;
    }

    public String getCorpLastParked() {
        return corpLastParked;
    }

    public boolean getHasEmailAddress() {
        return hasEmailAddress;
    }

    public boolean getHasUnpaidParkingSessions() {
        return hasUnpaidParkingSessions;
    }

    public TermsInfo getOnlineTerms() {
        return onlineTerms;
    }

    public boolean getPasswordHasReset() {
        return passwordHasReset;
    }

    public String getUserId() {
        return userId;
    }

    public boolean getAskUserCheckDetails() {
        return askUserCheckDetails;
    }

    public boolean getFirstTimeUser() {
        return firstTimeUser;
    }

    public boolean getHasCorpAccount() {
        return hasCorpAccount;
    }

    public boolean getHasExpiredCards() {
        return hasExpiredCards;
    }

    public boolean getRegistrationComplete() {
        return registrationComplete;
    }

    public boolean getShowCorpUpsell() {
        return showCorpUpsell;
    }

    /**
     * The only setter, which lets a caller change the password-reset flag after parsing.
     */
    public void setPasswordHasReset(boolean passwordHasReset) {
        this.passwordHasReset = passwordHasReset;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        // Each boolean is stored as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.suspended ? (byte) 1 : (byte) 0);
        dest.writeByte(this.firstTimeUser ? (byte) 1 : (byte) 0);
        dest.writeByte(this.askUserCheckDetails ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasExpiredCards ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasUnpaidParkingSessions ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasEmailAddress ? (byte) 1 : (byte) 0);
        dest.writeByte(this.passwordHasReset ? (byte) 1 : (byte) 0);
        // writeParcelable records the class name first, so a null onlineTerms is written and
        // restored as null.
        dest.writeParcelable(this.onlineTerms, flags);
        dest.writeByte(this.registrationComplete ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasCorpAccount ? (byte) 1 : (byte) 0);
        dest.writeString(this.corpAccountName);
        dest.writeString(this.corpLastParked);
        // showCorpUpsell sits between corpLastParked and corpJoinedDate here, unlike its
        // declaration position; the reader mirrors this order.
        dest.writeByte(this.showCorpUpsell ? (byte) 1 : (byte) 0);
        dest.writeString(this.corpJoinedDate);
    }

    /**
     * Restores fields in the exact write sequence: userId, seven flags, terms, two flags, two
     * strings, one flag, and finally the joined date.
     */
    protected UserAccount(Parcel in) {
        this.userId = in.readString();
        this.suspended = in.readByte() != 0;
        this.firstTimeUser = in.readByte() != 0;
        this.askUserCheckDetails = in.readByte() != 0;
        this.hasExpiredCards = in.readByte() != 0;
        this.hasUnpaidParkingSessions = in.readByte() != 0;
        this.hasEmailAddress = in.readByte() != 0;
        this.passwordHasReset = in.readByte() != 0;
        // Passes TermsInfo's class loader so that readParcelable can find its CREATOR.
        this.onlineTerms = in.readParcelable(TermsInfo.class.getClassLoader());
        this.registrationComplete = in.readByte() != 0;
        this.hasCorpAccount = in.readByte() != 0;
        this.corpAccountName = in.readString();
        this.corpLastParked = in.readString();
        this.showCorpUpsell = in.readByte() != 0;
        this.corpJoinedDate = in.readString();
    }

    public static final Creator<UserAccount> CREATOR = new Creator<UserAccount>() {
        @Override
        public UserAccount createFromParcel(Parcel source) {
            return new UserAccount(source);
        }

        @Override
        public UserAccount[] newArray(int size) {
            return new UserAccount[size];
        }
    };
}
