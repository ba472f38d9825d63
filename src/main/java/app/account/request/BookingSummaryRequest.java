/*
 * Holds the inputs for a booking summary for Gson to serialize under the annotated keys. These are
 * zone, bay, vehicle, times, duration with Timescale and Unit, device details, payment method,
 * permit, discount, SMS settings and a nested ThirdPartyIntegration. It repeats many of the
 * booking request's keys but has no payment card, CV2 or 3-D Secure fields, and its skin key is
 * spelt "SkinID". This class only writes fields and never reads them back.
 */
package app.account.request;

import app.account.model.SmsPreferences;
import app.account.model.Transaction;
import com.google.gson.annotations.SerializedName;

public class BookingSummaryRequest {
    @SerializedName("PhoneOS") private String phoneOs;
    @SerializedName("Bay") private String bay;
    @SerializedName("AppVersion") private String appVersion;
    @SerializedName("SkinID") private String skinId;
    @SerializedName("ZoneId")private String zoneId;
    @SerializedName("VehicleId")private String vehicleId;
    @SerializedName("StartTime")private String startTime;
    @SerializedName("CountryCode")private String countryCode;
    /**
     * Boxed, but setDuration takes a primitive int. Once that setter runs, the field can no longer
     * be null and Duration is always sent, so leave the setter uncalled to keep it null.
     */
    @SerializedName("Duration")private Integer duration;
    @SerializedName("ZoneNumber")private String zoneNumber;
    @SerializedName("EndTime")private String endTime;
    @SerializedName("PhoneMake") private String phoneMake;
    @SerializedName("PhoneModel")private String phoneModel;
    /**
     * setPaymentMethod and setPermitId below also take int, so any call produces a non-null value;
     * for example, setPermitId(0) sends PermitId 0.
     */
    @SerializedName("PaymentMethod")private Integer paymentMethod;
    @SerializedName("PaymentMethodId")private String paymentMethodId;
    @SerializedName("Timescale") private Integer timescale;
    /**
     * The same lower-case-l "ExtendAuditlink" key used in the booking request.
     */
    @SerializedName("ExtendAuditlink")private String extendAuditlink;
    @SerializedName("SMSSettings")private SmsPreferences smsSettings;
    @SerializedName("PermitId")private Integer permitId;
    @SerializedName("Unit")private String unit;
    @SerializedName("ThirdPartyIntegration")private Transaction thirdPartyIntegration;
    @SerializedName("DiscountCode") private String discountCode;

    public void setPhoneOs(String phoneOs) {
        this.phoneOs = phoneOs;
    }

    public void setBay(String bay) {
        this.bay = bay;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setZoneNumber(String zoneNumber) {
        this.zoneNumber = zoneNumber;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setPhoneMake(String phoneMake) {
        this.phoneMake = phoneMake;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setPaymentMethod(int paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setPaymentMethodId(String paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    /**
     * Unlike setDuration, this setter takes an Integer, so passing null clears Timescale.
     */
    public void setTimescale(Integer timescale) {
        this.timescale = timescale;
    }

    public void setExtendAuditlink(String extendAuditlink) {
        this.extendAuditlink = extendAuditlink;
    }
    
    public void setSmsSettings(SmsPreferences smsSettings) {
        this.smsSettings = smsSettings;
    }

    public void setPermitId(int permitId) {
        this.permitId = permitId;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setThirdPartyIntegration(Transaction thirdPartyIntegration) {
        this.thirdPartyIntegration = thirdPartyIntegration;
    }

    public void setDiscountCode(String discountCode) {
        this.discountCode = discountCode;
    }
}
