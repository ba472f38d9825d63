/*
 * Holds the cost breakdown of a purchase as parsed from JSON, and lets Android carry it between
 * components as a Parcel. The amounts are boxed Integers, so a missing key stays null instead of
 * reading as zero. writeToParcel and the Parcel constructor must walk the eleven fields in exactly
 * the same order because the Parcel stores values by position; a new field has to be added at the
 * same point in both.
 */
package app.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PaymentSummary implements Parcelable {

    @SerializedName("ParkingFee")
    private Integer parkingFee;
    @SerializedName("ConvenienceFee")
    private Integer convenienceFee;
    /**
     * cardSurchargeCost and dieselSurchargeRate have no getters, but both still travel through the
     * Parcel.
     */
    @SerializedName("CardSurchargeCost")
    private Integer cardSurchargeCost;
    @SerializedName("DieselSurchargeCost")
    private Integer dieselSurchargeCost;
    @SerializedName("DieselSurchargeRate")
    private Integer dieselSurchargeRate;
    @SerializedName("SMSCharges")
    private SmsSettings smsCharges;
    @SerializedName("Total")
    private Integer total;
    @SerializedName("PurchaseDate")
    private String purchaseDate;
    @SerializedName("FuelSurchargeMessage")
    private String fuelSurchargeMessage;
    @SerializedName("PromoDiscountPrice")
    private Integer promoDiscountPrice;
    @SerializedName("PreAuthAmount")
    private Integer preAuthAmount;

    public PaymentSummary() {
    }

    public Integer getConvenienceFee() {
        return convenienceFee;
    }

    public Integer getDieselSurchargeCost() {
        return dieselSurchargeCost;
    }

    public String getFuelSurchargeMessage() {
        return fuelSurchargeMessage;
    }

    public Integer getParkingFee() {
        return parkingFee;
    }

    public Integer getPreAuthAmount() {
        return preAuthAmount;
    }

    public Integer getPromoDiscountPrice() {
        return promoDiscountPrice;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public SmsSettings getSmsCharges() {
        return smsCharges;
    }

    public Integer getTotal() {
        return total;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records a type tag before each value, so a null amount survives the round
        // trip and comes back as null.
        dest.writeValue(this.parkingFee);
        dest.writeValue(this.convenienceFee);
        dest.writeValue(this.cardSurchargeCost);
        dest.writeValue(this.dieselSurchargeCost);
        dest.writeValue(this.dieselSurchargeRate);
        // writeValue accepts SmsSettings only if it is a type Parcel can marshal, such as a
        // Parcelable or Serializable; for any other type it throws at write time.
        dest.writeValue(this.smsCharges);
        dest.writeValue(this.total);
        // writeString keeps null distinct from an empty string.
        dest.writeString(this.purchaseDate);
        dest.writeString(this.fuelSurchargeMessage);
        dest.writeValue(this.promoDiscountPrice);
        dest.writeValue(this.preAuthAmount);
    }

    /**
     * Reads the same eleven values in write order and casts each one back to its declared type, so
     * an order mismatch shows up as a ClassCastException or as wrong amounts.
     */
    protected PaymentSummary(Parcel in) {
        this.parkingFee = (Integer) in.readValue(Integer.class.getClassLoader());
        this.convenienceFee = (Integer) in.readValue(Integer.class.getClassLoader());
        this.cardSurchargeCost = (Integer) in.readValue(Integer.class.getClassLoader());
        this.dieselSurchargeCost = (Integer) in.readValue(Integer.class.getClassLoader());
        this.dieselSurchargeRate = (Integer) in.readValue(Integer.class.getClassLoader());
        // Passes SmsSettings' class loader so that readValue can rebuild that type.
        this.smsCharges = (SmsSettings) in.readValue(SmsSettings.class.getClassLoader());
        this.total = (Integer) in.readValue(Integer.class.getClassLoader());
        this.purchaseDate = in.readString();
        this.fuelSurchargeMessage = in.readString();
        this.promoDiscountPrice = (Integer) in.readValue(Integer.class.getClassLoader());
        this.preAuthAmount = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<PaymentSummary> CREATOR = new Creator<PaymentSummary>() {
        @Override
        public PaymentSummary createFromParcel(Parcel source) {
            return new PaymentSummary(source);
        }

        @Override
        public PaymentSummary[] newArray(int size) {
            return new PaymentSummary[size];
        }
    };
}
