/*
 * One entry in a search list, which can be passed between Android components through a Parcel.
 * Each constructor fills only the fields for one kind of entry and sets searchType to match. A
 * zone gives ZONE, an address with a pin gives AUTO_COMPLETE, and text-only entries take whatever
 * type the caller passes. Fields a constructor skips stay null.
 */
package co.uk.zaltevel.android.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import ctt.uk.co.api.zaltevel.rest.models.data.enums.AddressField;
import app.account.model.ParkingZone;

public class SearchObject implements Parcelable {

    /**
     * Android uses this to rebuild instances from a Parcel through the protected constructor, and
     * to size arrays of them.
     */
    public static final Parcelable.Creator<SearchObject> CREATOR = new Parcelable.Creator<SearchObject>() {
        @Override
        public SearchObject createFromParcel(Parcel in) {
            return new SearchObject(in);
        }

        @Override
        public SearchObject[] newArray(int size) {
            return new SearchObject[size];
        }
    };

    private String displayText;
    private String locationText;
    private ParkingZone zone;
    private LatLng pinLocation;
    private AddressField resultType;
    private String zoneNumber;
    /**
     * Marks which kind of entry this is. It stays null only when the no-argument constructor is
     * used and setSearchType is never called.
     */
    private SearchType searchType;

    public SearchObject() {
    }

    public SearchObject(ParkingZone zone) {
        this.zone = zone;
        this.searchType = SearchType.ZONE;
    }

    /**
     * Delegates with a null resultType, so the entry is still typed AUTO_COMPLETE.
     */
    public SearchObject(String displayText, String locationText, LatLng pinLocation) {
        this(displayText, locationText, pinLocation, null);
    }

    public SearchObject(String displayText, String locationText, LatLng pinLocation, AddressField resultType) {
        this.displayText = displayText;
        this.locationText = locationText;
        this.pinLocation = pinLocation;
        this.resultType = resultType;
        this.searchType = SearchType.AUTO_COMPLETE;
    }

    /**
     * Sets only the text and the kind; zone, pin, location text and result type stay null.
     */
    public SearchObject(String displayText, SearchType searchType) {
        this.displayText = displayText;
        this.searchType = searchType;
    }

    protected SearchObject(Parcel in) {
        // Reads must follow the exact order of writeToParcel.
        displayText = in.readString();
        locationText = in.readString();
        // The class loaders let the nested Parcelable types be found when they are unmarshalled.
        zone = in.readParcelable(ParkingZone.class.getClassLoader());
        pinLocation = in.readParcelable(LatLng.class.getClassLoader());
        // The enums are read back as Serializable, and a null that was written reads back as null,
        // so the cast is fine either way.
        resultType = (AddressField) in.readSerializable();
        zoneNumber = in.readString();
        searchType = (SearchType) in.readSerializable();
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getLocationText() {
        return locationText;
    }

    public void setLocationText(String locationText) {
        this.locationText = locationText;
    }

    public LatLng getPinLocation() {
        return pinLocation;
    }

    public void setPinLocation(LatLng pinLocation) {
        this.pinLocation = pinLocation;
    }

    public AddressField getResultType() {
        return resultType;
    }

    public void setResultType(AddressField resultType) {
        this.resultType = resultType;
    }

    public SearchType getSearchType() {
        return searchType;
    }

    public void setSearchType(SearchType searchType) {
        this.searchType = searchType;
    }

    public ParkingZone getZone() {
        return zone;
    }

    public void setZone(ParkingZone zone) {
        this.zone = zone;
    }

    public String getZoneNumber() {
        return zoneNumber;
    }

    public void setZoneNumber(String zoneNumber) {
        this.zoneNumber = zoneNumber;
    }

    @Override
    public int describeContents() {
        // Zero means the written contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format. A new field has to be added at the same position
        // here and in the Parcel constructor, or every field read after it shifts.
        dest.writeString(displayText);
        dest.writeString(locationText);
        dest.writeParcelable(zone, flags);
        dest.writeParcelable(pinLocation, flags);
        dest.writeSerializable(resultType);
        dest.writeString(zoneNumber);
        dest.writeSerializable(searchType);
    }

    /**
     * Each kind carries a fixed integer code, returned by getValue. The codes are set explicitly,
     * so they do not depend on the order of declaration, for example AUTO_COMPLETE_IN_RECENT gives
     * 5.
     */
    public enum SearchType {

        HEADER(0),
        ITEM(1),
        ZONE(2),
        RECENT_ZONE(3),
        AUTO_COMPLETE(4),
        AUTO_COMPLETE_IN_RECENT(5);

        private int code;

        SearchType(int code) {
            this.code = code;
        }

        public int getValue() {
            return code;
        }
    }
}
