/*
 * Describes one parking zone as Gson reads it from JSON. Most fields accept both a capitalised and
 * a camelCase key. The same object can be passed between Android components as a Parcelable.
 * writeToParcel flattens every field in one fixed sequence, and the Parcel constructor reads them
 * back in exactly that sequence, so any field added, removed or reordered must change in both
 * places together. Nested values such as occupancy, emissions zone, GeoJSON, charity, favourites
 * and cover images are carried by their own Parcelable CREATORs.
 */
package app.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import ctt.uk.co.api.zaltevel.rest.models.data.enums.Provider;

import java.util.ArrayList;

public class ParkingZone implements Parcelable {

    /**
     * Gson fills this from "ZoneId", "UniqueZoneId" or "zoneId". When several are present, the
     * last one in the JSON is used.
     */
    @SerializedName(alternate = {"UniqueZoneId", "zoneId"}, value = "ZoneId")
    private Integer zoneId;

    @SerializedName(alternate = "zoneNumber", value = "ZoneNumber")
    private String zoneNumber;

    @SerializedName(alternate = "name", value = "ZoneName")
    private String zoneName;

    @SerializedName(alternate = "location", value = "ZoneLocation")
    private String zoneLocation;

    /**
     * It is an Integer and not an int, so a missing key leaves it null. isZoneTypeOne and
     * isZoneTypeTwo both check for null before comparing.
     */
    @SerializedName(alternate = "zoneTypeId", value = "ZoneType")
    private Integer zoneType;

    /**
     * Gson keys are case-sensitive, so "Position" here and "position" on locationPosition are
     * separate JSON entries.
     */
    @SerializedName("Position")
    private Integer position;

    @SerializedName("Latitude")
    private Double latitude;

    @SerializedName("Longitude")
    private Double longitude;

    @SerializedName(alternate = "countryCode", value = "CountryCode")
    private String countryCode;

    @SerializedName(alternate = "postcode", value = "Postcode")
    private String postcode;

    @SerializedName(alternate = "distance", value = "Distance")
    private String distance;

    @SerializedName(alternate = "zoneInfoNotes", value = "ZoneInfoNotes")
    private String zoneInfoNotes;

    @SerializedName(alternate = "zoneEventNotes", value = "ZoneEventNotes")
    private String zoneEventNotes;

    @SerializedName(alternate = "operatorId", value = "OperatorId")
    private String operatorId;

    @SerializedName(alternate = "operatorName", value = "OperatorName")
    private String operatorName;

    @SerializedName(alternate = "operatorInfoNotes", value = "OperatorInfoNotes")
    private String operatorInfoNotes;

    /**
     * The camelCase alternate key is "discountCodeAccepted", not "discountCode".
     */
    @SerializedName(alternate = "discountCodeAccepted", value = "DiscountCode")
    private String discountCode;

    @SerializedName(alternate = "maxAdvanceDays", value = "MaxAdvanceDays")
    private Integer maxAdvanceDays;

    /**
     * These flags are boxed Booleans, so null means the key was absent. Each of the four has an is
     * getter that turns null into false.
     */
    @SerializedName(alternate = "allowBayParking", value = "AllowBayParking")
    private Boolean allowBayParking;

    @SerializedName(alternate = "allowAdvanceParking", value = "AllowAdvanceParking")
    private Boolean allowAdvanceParking;

    @SerializedName(alternate = "permitOnly", value = "PermitOnly")
    private Boolean permitOnly;

    @SerializedName(alternate = "hasPermits", value = "HasPermits")
    private Boolean hasPermits;

    /**
     * Stays null when the key is absent. It is parcelled with writeStringArray, which also carries
     * null.
     */
    @SerializedName(alternate = "vehicleRestrictions", value = "VehicleRestrictions")
    private String[] vehicleRestrictions;

    @SerializedName(alternate = "availability", value = "Availability")
    private BayOccupancy availability;

    @SerializedName(alternate = "chargeMethodId", value = "ChargeMethod")
    private Integer chargeMethod;

    @SerializedName(alternate = "allowLatePay", value = "AllowLatePay")
    private Boolean allowLatePay;

    @SerializedName(alternate = "maxLatePayDays", value = "MaxLatePayDays")
    private Integer maxLatePayDays;

    /**
     * Provider is parcelled with writeValue and read back with readValue and a cast, not as a
     * Parcelable.
     */
    @SerializedName(alternate = "provider", value = "Provider")
    private Provider provider;

    @SerializedName(alternate = "minLatePayHours", value = "MinLatePayHours")
    private Integer minLatePayHours;

    @SerializedName(alternate = "emissionsZone", value = "EmissionsZone")
    private ItemSummary emissionsZone;

    @SerializedName("GeoJson")
    private GeoJsonData geoJson;

    @SerializedName("Charity")
    private ServiceInfo charity;

    @SerializedName("Favourites")
    private ArrayList<ParkingSession> favourites;

    public Integer getZoneId() {
        return zoneId;
    }

    public String getZoneInfoNotes() {
        return zoneInfoNotes;
    }

    public String getZoneLocation() {
        return zoneLocation;
    }

    public String getZoneName() {
        return zoneName;
    }

    public String getZoneNumber() {
        return zoneNumber;
    }

    @SerializedName(alternate = "operatorCoverImageUrls", value = "OperatorCoverImageUrls")
    private ArrayList<ImageInfo> operatorCoverImageUrls;

    /**
     * Filled from the lowercase "position" key as a ZonePosition object, while position holds the
     * integer "Position".
     */
    @SerializedName("position")
    private ZonePosition locationPosition;

    public ZonePosition getLocationPosition() {
        return locationPosition;
    }

    public Integer getZoneType() {
        return zoneType;
    }

    /**
     * Unlike the is getters, this returns the raw Boolean, so callers can get null.
     */
    public Boolean getAllowLatePay() {
        return allowLatePay;
    }

    /**
     * The literal 2 is autoboxed to Integer, so equals compares values. For example, zoneType 2
     * gives true, while null or 1 gives false.
     */
    public boolean isZoneTypeTwo() {
        return zoneType != null && zoneType.equals(2);
    }
    public boolean isZoneTypeOne() {
        return zoneType != null && zoneType.equals(1);
    }

    /**
     * Returns false both when permitOnly is false and when it is null.
     */
    public boolean isPermitOnly() {
        return permitOnly != null && permitOnly;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setFavourites(ArrayList<ParkingSession> favourites) {
        this.favourites = favourites;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setVehicleRestrictions(String[] vehicleRestrictions) {
        this.vehicleRestrictions = vehicleRestrictions;
    }

    public void setZoneLocation(String zoneLocation) {
        this.zoneLocation = zoneLocation;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setZoneId(Integer zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneNumber(String zoneNumber) {
        this.zoneNumber = zoneNumber;
    }

    public boolean isAllowAdvanceParking() {
        return allowAdvanceParking != null && allowAdvanceParking;
    }

    public boolean isAllowBayParking() {
        return allowBayParking != null && allowBayParking;
    }

    public BayOccupancy getAvailability() {
        return availability;
    }

    public Integer getChargeMethod() {
        return chargeMethod;
    }

    public ServiceInfo getCharity() {
        return charity;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Returns the stored list itself, so any change the caller makes to it also changes this zone.
     */
    public ArrayList<ImageInfo> getOperatorCoverImageUrls() {
        return operatorCoverImageUrls;
    }

    public String getDiscountCode() {
        return discountCode;
    }

    public String getDistance() {
        return distance;
    }

    public ItemSummary getEmissionsZone() {
        return emissionsZone;
    }

    public ArrayList<ParkingSession> getFavourites() {
        return favourites;
    }

    public GeoJsonData getGeoJson() {
        return geoJson;
    }

    public boolean isHasPermits() {
        return hasPermits != null && hasPermits;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Integer getMaxAdvanceDays() {
        return maxAdvanceDays;
    }

    public Integer getMaxLatePayDays() {
        return maxLatePayDays;
    }

    public Integer getMinLatePayHours() {
        return minLatePayHours;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public String getOperatorInfoNotes() {
        return operatorInfoNotes;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getPostcode() {
        return postcode;
    }

    public Provider getProvider() {
        return provider;
    }


    @SerializedName(alternate = "autoPayEnabled", value = "AutoPayEnabled")
    private Boolean autoPayEnabled;

    @SerializedName("PurchaseDate")
    private String purchaseDate;


    /**
     * Each value written here must be read in the same position by the Parcel constructor, because
     * a Parcel holds no field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for boxed numbers and flags because it writes a type tag, which lets
        // null come back as null.
        dest.writeValue(this.zoneId);
        dest.writeString(this.zoneNumber);
        dest.writeString(this.zoneName);
        dest.writeString(this.zoneLocation);
        dest.writeValue(this.zoneType);
        dest.writeValue(this.position);
        dest.writeValue(this.latitude);
        dest.writeValue(this.longitude);
        dest.writeString(this.countryCode);
        dest.writeString(this.postcode);
        dest.writeString(this.distance);
        dest.writeString(this.zoneInfoNotes);
        dest.writeString(this.zoneEventNotes);
        dest.writeString(this.operatorId);
        dest.writeString(this.operatorName);
        dest.writeString(this.operatorInfoNotes);
        dest.writeString(this.discountCode);
        dest.writeValue(this.maxAdvanceDays);
        dest.writeValue(this.allowBayParking);
        dest.writeValue(this.allowAdvanceParking);
        dest.writeValue(this.permitOnly);
        dest.writeValue(this.hasPermits);
        dest.writeStringArray(this.vehicleRestrictions);
        // writeParcelable accepts null and writes a marker, so a missing availability comes back
        // null.
        dest.writeParcelable(this.availability, 0);
        dest.writeValue(this.chargeMethod);
        dest.writeValue(this.allowLatePay);
        dest.writeValue(this.maxLatePayDays);
        dest.writeValue(this.provider);
        dest.writeValue(this.minLatePayHours);
        dest.writeParcelable(this.emissionsZone, 0);
        dest.writeParcelable(this.geoJson, 0);
        dest.writeParcelable(this.charity, 0);
        // A null list is written as a marker that createTypedArrayList turns back into null.
        dest.writeTypedList(this.favourites);
        dest.writeTypedList(this.operatorCoverImageUrls);
        // allowLatePay is written a second time here. The constructor reads it again at the
        // matching position, so removing either copy alone would shift every later field.
        dest.writeValue(this.allowLatePay);
        dest.writeValue(this.autoPayEnabled);
        dest.writeString(this.purchaseDate);
        // Written last, so it must also be read last.
        dest.writeParcelable(locationPosition, 0);
    }

    /**
     * Returns the raw Boolean, which is null when the JSON has no auto-pay key.
     */
    public Boolean getAutoPayEnabled() {
        return autoPayEnabled;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    /**
     * Gson uses this no-argument constructor when it creates instances, leaving any absent keys
     * null.
     */
    public ParkingZone() {
    }

    public String[] getVehicleRestrictions() {
        return vehicleRestrictions;
    }

    public String getZoneEventNotes() {
        return zoneEventNotes;
    }

    /**
     * Mirrors writeToParcel step by step. Each readValue result is cast back to the type that was
     * written at that position.
     */
    protected ParkingZone(Parcel in) {
        this.zoneId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.zoneNumber = in.readString();
        this.zoneName = in.readString();
        this.zoneLocation = in.readString();
        this.zoneType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.position = (Integer) in.readValue(Integer.class.getClassLoader());
        this.latitude = (Double) in.readValue(Double.class.getClassLoader());
        this.longitude = (Double) in.readValue(Double.class.getClassLoader());
        this.countryCode = in.readString();
        this.postcode = in.readString();
        this.distance = in.readString();
        this.zoneInfoNotes = in.readString();
        this.zoneEventNotes = in.readString();
        this.operatorId = in.readString();
        this.operatorName = in.readString();
        this.operatorInfoNotes = in.readString();
        this.discountCode = in.readString();
        this.maxAdvanceDays = (Integer) in.readValue(Integer.class.getClassLoader());
        this.allowBayParking = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.allowAdvanceParking = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.permitOnly = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.hasPermits = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Returns null when a null array was written.
        this.vehicleRestrictions = in.createStringArray();
        this.availability = in.readParcelable(BayOccupancy.class.getClassLoader());
        this.chargeMethod = (Integer) in.readValue(Integer.class.getClassLoader());
        this.allowLatePay = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.maxLatePayDays = (Integer) in.readValue(Integer.class.getClassLoader());
        // The cast relies on writeValue having written a Provider instance, or null, at this
        // position.
        this.provider = (Provider) in.readValue(Provider.class.getClassLoader());
        this.minLatePayHours = (Integer) in.readValue(Integer.class.getClassLoader());
        this.emissionsZone = in.readParcelable(ItemSummary.class.getClassLoader());
        this.geoJson = in.readParcelable(GeoJsonData.class.getClassLoader());
        this.charity = in.readParcelable(ServiceInfo.class.getClassLoader());
        // These use the element CREATORs to rebuild each list, matching the two writeTypedList
        // calls.
        this.favourites = in.createTypedArrayList(ParkingSession.CREATOR);
        this.operatorCoverImageUrls = in.createTypedArrayList(ImageInfo.CREATOR);
        // Second read of allowLatePay. It matches the duplicate write and overwrites the earlier
        // value with the same one.
        this.allowLatePay = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.autoPayEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.purchaseDate = in.readString();
        this.locationPosition = in.readParcelable(ZonePosition.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls createFromParcel to rebuild a zone, and newArray to allocate arrays of zones.
     */
    public static final Creator<ParkingZone> CREATOR = new Creator<ParkingZone>() {
        @Override
        public ParkingZone createFromParcel(Parcel source) {
            return new ParkingZone(source);
        }

        @Override
        public ParkingZone[] newArray(int size) {
            return new ParkingZone[size];
        }
    };
}
