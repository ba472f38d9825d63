/*
 * Holds payment values for Gson serialization. These are end time, a nested SessionTime as
 * "Duration", unit, barrier id, country code, the payment method with its token or id, CV2, and
 * the 3-D Secure reference id and JWT. Every field is an object type, so any field left unset
 * stays null.
 */
package app.account.request;

import app.account.model.SessionTime;
import com.google.gson.annotations.SerializedName;

public class PaymentRequest {
    @SerializedName("EndTime")
    private String endTime;
    @SerializedName("PaymentMethod")
    private Integer paymentMethod;
    @SerializedName("PaymentMethodToken")
    private String paymentMethodToken;
    @SerializedName("PaymentMethodId")
    private String paymentMethodId;
    @SerializedName("CV2")
    private String cv2;
    @SerializedName("BarrierId")
    private Integer barrierId;
    /**
     * Here Duration is a nested SessionTime object, whereas the booking requests send Duration as
     * an Integer, so the same key carries a different JSON shape.
     */
    @SerializedName("Duration")
    private SessionTime duration;
    @SerializedName("Unit")
    private String unit;
    @SerializedName("ThreeDSecureReferenceId")
    private String threeDSecureReferenceId;
    @SerializedName("ThreeDSecureResponseJwt")
    private String threeDSecureResponseJwt;

    @SerializedName("CountryCode")
    private String countryCode;

    /**
     * Integer parameter, so passing null clears the barrier id.
     */
    public void setBarrierId(Integer barrierId) {
        this.barrierId = barrierId;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCv2(String cv2) {
        this.cv2 = cv2;
    }

    public void setPaymentMethodId(String paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public void setPaymentMethod(Integer paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setPaymentMethodToken(String paymentMethodToken) {
        this.paymentMethodToken = paymentMethodToken;
    }

    public void setDuration(SessionTime duration) {
        this.duration = duration;
    }

    public void setThreeDSecureReferenceId(String threeDSecureReferenceId) {
        this.threeDSecureReferenceId = threeDSecureReferenceId;
    }

    public void setThreeDSecureResponseJwt(String threeDSecureResponseJwt) {
        this.threeDSecureResponseJwt = threeDSecureResponseJwt;
    }
}
