/*
 * Describes one saved payment card: a type code, an identifier, the card type text, expiry and end
 * strings, the pan, two usage flags and a list of AutoPayRegistration entries. Gson fills the
 * fields, the getters only read them, and isNcp derives a flag from cardType. Parceling writes
 * every field in a fixed order that the Parcel constructor reads back the same way. Booleans go as
 * bytes, and the contract list sits behind a presence byte. Both constructors pass 1 to the
 * IdHolder superclass.
 */
package app.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Payment card from JSON, parcelable. The JSON Id lands in cardId as a String.
 */
public class PaymentCard extends IdHolder implements Parcelable {

    @SerializedName("Type")
    private Integer type;

    @SerializedName("Id")
    private String cardId;

    /**
     * The comparison ignores case, so "NCP" and "Ncp" both give true. A null cardType gives false
     * instead of throwing.
     */
    public boolean isNcp() {
        return cardType != null && cardType.equalsIgnoreCase("ncp");
    }

    @SerializedName("CardType")
    private String cardType;

    @SerializedName("CardExpiry")
    private String cardExpiry;

    @SerializedName("CardEnd")
    private String cardEnd;

    @SerializedName("Pan")
    private String pan;

    @SerializedName("CanUse")
    private boolean canUse;

    @SerializedName("MitAvailability")
    private boolean mitAvailability;

    @SerializedName("AutopayContracts")
    private List<AutoPayRegistration> autopayContracts;

    public List<AutoPayRegistration> getAutopayContracts() {
        return autopayContracts;
    }

    public String getCardEnd() {
        return cardEnd;
    }

    public String getCardExpiry() {
        return cardExpiry;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardId() {
        return cardId;
    }

    public String getPan() {
        return pan;
    }

    public Integer getType() {
        return type;
    }

    public boolean isCanUse() {
        return canUse;
    }

    public boolean isMitAvailability() {
        return mitAvailability;
    }

    public PaymentCard() {
        super(1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type may be null here, so it is written as a value rather than unboxed.
        dest.writeValue(this.type);
        dest.writeString(this.cardId);
        dest.writeString(this.cardType);
        dest.writeString(this.cardExpiry);
        dest.writeString(this.cardEnd);
        dest.writeString(this.pan);
        // Each boolean goes as one byte, 1 for true and 0 for false. The reader treats any nonzero
        // byte as true.
        dest.writeByte((byte) (this.canUse ? 1 : 0));
        dest.writeByte((byte) (this.mitAvailability ? 1 : 0));
        // The presence byte is 0 for a null list, or 1 followed by the list, which matches the
        // check made when reading.
        if (autopayContracts == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.autopayContracts);
        }
    }

    protected PaymentCard(Parcel in) {
        // Passes the same 1 as the no-argument constructor, so both ways of building a card give
        // IdHolder the same argument.
        super(1);
        this.type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.cardId = in.readString();
        this.cardType = in.readString();
        this.cardExpiry = in.readString();
        this.cardEnd = in.readString();
        this.pan = in.readString();
        this.canUse = in.readByte() != 0;
        this.mitAvailability = in.readByte() != 0;
        if (in.readByte() == 1) {
            // The list must exist before readList, which appends into it.
            autopayContracts = new ArrayList<>();
            in.readList(autopayContracts, AutoPayRegistration.class.getClassLoader());
        } else {
            autopayContracts = null;
        }
    }

    public static final Parcelable.Creator<PaymentCard> CREATOR = new Parcelable.Creator<PaymentCard>() {
        @Override
        public PaymentCard createFromParcel(Parcel source) {
            return new PaymentCard(source);
        }

        @Override
        public PaymentCard[] newArray(int size) {
            return new PaymentCard[size];
        }
    };
}
