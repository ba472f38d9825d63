/*
 * Gathers the values of a booking submission for Gson to serialize under the exact annotated keys.
 * These cover times, duration with Timescale and Unit, zone, bay, vehicle, device details,
 * discount, donation, payment method and card, CV2, 3-D Secure results, SMS settings and a nested
 * ThirdPartyIntegration object. Callers set only the fields that apply, and object fields left
 * null are dropped by Gson's default null handling. The three getters let code check the payment
 * method, extend audit link and third-party data once the request is built.
 */
package app.account.request;

import app.account.model.PaymentCard;
import app.account.model.SmsPreferences;
import app.account.model.Transaction;
import com.google.gson.annotations.SerializedName;

public class BookingRequest {
    @SerializedName("EndTime")private String endTime;
    @SerializedName("PhoneMake") private String phoneMake;
    @SerializedName("PhoneModel")private String phoneModel;
    @SerializedName("PhoneOS")private String phoneOs;
    @SerializedName("AppVersion")private String appVersion;
    @SerializedName("DiscountCode") private String discountCode;
    @SerializedName("SkinId") private String skinId;
    @SerializedName("VehicleId") private String vehicleId;
    @SerializedName("StartTime")private String startTime;
    @SerializedName("Bay")private String bay;
    @SerializedName("PermitId")private Integer permitId;
    @SerializedName("RecentCost")private Integer recentCost;
    /**
     * A primitive int, unlike the Integer fields around it, so DonationAmount is always present in
     * the JSON and reads 0 when setDonationAmount was never called.
     */
    @SerializedName("DonationAmount")private int donationAmount;
    @SerializedName("BookingShortcutType")private Integer bookingShortcutType;
    @SerializedName("BarrierId")private Integer barrierId;
    @SerializedName("CV2")private String cv2;
    /**
     * The key is spelt "ExtendAuditlink" with a lower-case l and is separate from the "AuditLink"
     * key below. Renaming the Java field leaves the JSON key unchanged.
     */
    @SerializedName("ExtendAuditlink")private String extendAuditlink;
    @SerializedName("Timescale")private Integer timescale;
    @SerializedName("Unit")private String unit;
    @SerializedName("JobReference")private String jobReference;
    @SerializedName("AuditLink")private String auditLink;
    @SerializedName("CountryCode")private String countryCode;
    @SerializedName("Duration")private Integer duration;
    @SerializedName("ZoneNumber")private String zoneNumber;
    @SerializedName("ZoneId")private String zoneId;
    @SerializedName("PaymentMethod")private Integer paymentMethod;
    @SerializedName("PaymentMethodToken")private String paymentMethodToken;
    @SerializedName("PaymentMethodId")private String paymentMethodId;
    /**
     * Written as a nested JSON object from the Transaction's own fields.
     */
    @SerializedName("ThirdPartyIntegration")private Transaction thirdPartyIntegration;
    @SerializedName("PaymentCard")private PaymentCard paymentCard;
    @SerializedName("SMSSettings")private SmsPreferences smsSettings;
    /**
     * Together with ThreeDSecureResponseJwt, filled by the two setters at the end of the class and
     * sent as plain strings.
     */
    @SerializedName("ThreeDSecureReferenceId")private String threeDSecureReferenceId;
    @SerializedName("ThreeDSecureResponseJwt") private String threeDSecureResponseJwt;


    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setPhoneMake(String phoneMake) {
        this.phoneMake = phoneMake;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setPhoneOs(String phoneOs) {
        this.phoneOs = phoneOs;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDiscountCode(String discountCode) {
        this.discountCode = discountCode;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * The caller's selected bay string is stored unchanged as Bay.
     */
    public void setBay(String selectedBay) {
        this.bay = selectedBay;
    }

    public void setPermitId(Integer permitId) {
        this.permitId = permitId;
    }

    public void setRecentCost(Integer recentCost) {
        this.recentCost = recentCost;
    }

    public void setDonationAmount(int donationAmount) {
        this.donationAmount = donationAmount;
    }

    public void setBookingShortcutType(Integer bookingShortcutType) {
        this.bookingShortcutType = bookingShortcutType;
    }

    /**
     * The argument, named productType, is stored as BarrierId. Being an Integer, it accepts null,
     * which Gson leaves out by default.
     */
    public void setBarrierId(Integer productType) {
        this.barrierId = productType;
    }

    public void setCv2(String cv2) {
        this.cv2 = cv2;
    }

    public void setExtendAuditlink(String extendAuditlink) {
        this.extendAuditlink = extendAuditlink;
    }

    public void setTimescale(Integer timescale) {
        this.timescale = timescale;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setJobReference(String jobReference) {
        this.jobReference = jobReference;
    }

    public void setAuditLink(String auditLink) {
        this.auditLink = auditLink;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setZoneNumber(String zoneNumber) {
        this.zoneNumber = zoneNumber;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setPaymentMethod(Integer paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setPaymentMethodToken(String paymentMethodToken) {
        this.paymentMethodToken = paymentMethodToken;
    }

    public void setPaymentMethodId(String paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public void setThirdPartyIntegration(Transaction thirdPartyIntegration) {
        this.thirdPartyIntegration = thirdPartyIntegration;
    }

    public void setSmsSettings(SmsPreferences smsSettings) {
        this.smsSettings = smsSettings;
    }

    /**
     * Read-back accessor only; Gson serializes the field itself and does not call getters.
     */
    public String getExtendAuditlink() {
        return extendAuditlink;
    }


    /**
     * Returns the boxed value, which is null if setPaymentMethod was never called or was given
     * null. Unboxing it straight into an int then throws NullPointerException.
     */
    public Integer getPaymentMethod() {
        return paymentMethod;
    }

    /**
     * Returns the same Transaction reference the setter stored, so changes made through it show up
     * when the request is serialized.
     */
    public Transaction getThirdPartyIntegration() {
        return thirdPartyIntegration;
    }

    public void setThreeDSecureReferenceId(String threeDSecureRefId) {
        this.threeDSecureReferenceId = threeDSecureRefId;
    }

    public void setThreeDSecureResponseJwt(String responseJwt) {
        this.threeDSecureResponseJwt = responseJwt;
    }
}
