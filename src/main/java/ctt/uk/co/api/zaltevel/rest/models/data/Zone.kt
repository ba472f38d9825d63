/*
 * Holds one parking zone as the app receives it from JSON through Gson, and passes it between
 * Android components as a Parcelable. Each SerializedName lists a primary key and alternate keys,
 * so either PascalCase or camelCase payloads fill the same property. writeToParcel writes every
 * field in a fixed order, and the private constructor reads them back in exactly that order, so
 * any field that is added, removed or reordered must change in both places. Nullable numbers, the
 * enum and nested objects are each preceded by an int flag (1 present, 0 absent) that tells the
 * reader whether a value follows.
 */
package ctt.uk.co.api.zaltevel.rest.models.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import ctt.uk.co.api.zaltevel.rest.models.data.enums.Provider
import app.account.model.GeoJsonData
import app.account.model.ImageInfo
import app.account.model.ItemSummary
import app.account.model.ServiceInfo
import app.account.model.ZonePosition
import com.google.gson.annotations.SerializedName
import xg.OffStreet

/**
 * Gson field names are case-sensitive, so the key "Position" fills the Int position while
 * "position" fills zonePosition with a ZonePosition object. Kotlin defaults apply when a Zone is
 * built in code, and availability defaults to an Availability whose colourCode is set to 0.
 */
class Zone(
        @SerializedName("ZoneId", alternate = ["UniqueZoneId", "zoneId"])
        val zoneId: Int = 0,
        @SerializedName("ZoneNumber", alternate = ["zoneNumber"])
        var zoneNumber: String = "",
        @SerializedName("ZoneName", alternate = ["name"])
        var zoneName: String = "",
        @SerializedName("ZoneLocation", alternate = ["location"])
        var zoneLocation: String = "",
        @SerializedName("CountryCode", alternate = ["countryCode"])
        var countryCode: String? = null,
        @SerializedName("Longitude")
        var longitude: Double? = null,
        @SerializedName("Latitude")
        var latitude: Double? = null,
        @SerializedName("Distance", alternate = ["distance"])
        val distance: String? = null,
        @SerializedName("Postcode", alternate = ["postcode"])
        val postcode: String? = null,
        @SerializedName("ZoneType", alternate = ["zoneTypeId"])
        val zoneType: Int? = null,
        @SerializedName("Position")
        private val position: Int? = null,
        @SerializedName("Availability", alternate = ["availability"])
        val availability: Availability = Availability().apply { colourCode = 0 },
        @SerializedName("ZoneInfoNotes", alternate = ["zoneInfoNotes"])
        val zoneInfoNotes: String? = null,
        @SerializedName("ZoneEventNotes", alternate = ["zoneEventNotes"])
        val zoneEventNotes: String? = null,
        @SerializedName("OperatorId", alternate = ["operatorId"])
        private val operatorId: String? = null,
        @SerializedName("OperatorName", alternate = ["operatorName"])
        val operatorName: String? = null,
        @SerializedName("OperatorInfoNotes", alternate = ["operatorInfoNotes"])
        val operatorInfoNotes: String? = null,
        @SerializedName("AllowAdvanceParking", alternate = ["allowAdvanceParking"])
        val allowAdvanceParking: Boolean = false,
        @SerializedName("PermitOnly", alternate = ["permitOnly"])
        val isPermitOnly: Boolean = false,
        @SerializedName("HasPermits", alternate = ["hasPermits"])
        val hasPermits: Boolean = false,
        @SerializedName("DiscountCode", alternate = ["discountCodeAccepted"])
        private val discountCode: String? = null,
        @SerializedName("MaxAdvanceDays", alternate = ["maxAdvanceDays"])
        val maxAdvanceDays: Int = 0,
        @SerializedName("VehicleRestrictions", alternate = ["vehicleRestrictions"])
        var vehicleRestrictions: ArrayList<String>? = null,
        @SerializedName("ChargeMethod", alternate = ["chargeMethodId"])
        val chargeMethod: Int? = null,
        @SerializedName("AllowLatePay", alternate = ["allowLatePay"])
        val isAllowLatePay: Boolean = false,
        @SerializedName("MaxLatePayDays", alternate = ["maxLatePayDays"])
        val maxLatePayDays: Int = 0,
        @SerializedName("Provider", alternate = ["provider"])
        val provider: Provider? = null,
        @SerializedName("MinLatePayHours", alternate = ["minLatePayHours"])
        val minLatePayHours: Int = 0,
        @SerializedName("EmissionsZone", alternate = ["emissionsZone"])
        val emissionsZone: ItemSummary? = null,
        @SerializedName("GeoJson", alternate = ["geometry"])
        val geoJson: GeoJsonData? = null,
        @SerializedName("Charity")
        private val charity: ServiceInfo? = null,
        @SerializedName("Favourites")
        var favourites: ArrayList<Favourite> = arrayListOf(),
        @SerializedName("OperatorCoverImageUrls", alternate = ["operatorCoverImageUrls"])
        val coverImageUrls: ArrayList<ImageInfo> = arrayListOf(),
        @SerializedName("AutoPayEnabled", alternate = ["autoPayEnabled"])
        val isAutopayEnabled: Boolean = false,
        @SerializedName("PurchaseDate")
        val purchaseDate: String? = null,
        @SerializedName("position")
        val zonePosition: ZonePosition? = null,
        @SerializedName("offStreet", alternate = ["OffStreet"])
        val offStreet: OffStreet? = null
) : Parcelable {

    // Reads in the same sequence writeToParcel writes. The first three strings use !! because
    // zoneNumber, zoneName and zoneLocation are non-null and are always written as non-null
    // strings. A flag-guarded value consumes one int, then its payload only when the flag is
    // non-zero. For example, a null latitude was written as 0, so the reader returns null and
    // moves straight on to distance.
    private constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readDouble(),
            if (parcel.readInt() == 0) null else parcel.readDouble(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            Availability.CREATOR.createFromParcel(parcel),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readString(),
            parcel.readInt(),
            parcel.createStringArrayList(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readInt() != 0,
            parcel.readInt(),
            if (parcel.readInt() == 0) null else Provider.valueOf(parcel.readString()!!),
            parcel.readInt(),
            if (parcel.readInt() == 0) null else ItemSummary.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() == 0) null else GeoJsonData.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() == 0) null else ServiceInfo.CREATOR.createFromParcel(parcel),
            parcel.let {
                // Favourites were written with writeParcelable, which records the class name, so
                // readParcelable needs a class loader to rebuild each entry. Zone's own loader is
                // used here.
                val size = it.readInt()
                val favouritesList = ArrayList<Favourite?>(size)
                for (i in 0 until size) {
                    favouritesList.add(it.readParcelable<Favourite>(Zone::class.java.classLoader))
                }
                // readParcelable is typed as possibly null, so the list is built as nullable and
                // then cast. The cast is unchecked because of generic erasure, so any null entry
                // would stay in the returned list.
                @Suppress("UNCHECKED_CAST")
                favouritesList as ArrayList<Favourite>
            },
            parcel.let {
                // Cover images are written without a class name, so they are rebuilt directly
                // through ImageInfo.CREATOR. The count written first tells the loop how many to
                // read.
                val size = it.readInt()
                val coverList = ArrayList<ImageInfo>(size)
                for (i in 0 until size) {
                    coverList.add(ImageInfo.CREATOR.createFromParcel(it))
                }
                coverList
            },
            parcel.readInt() != 0,
            parcel.readString(),
            if (parcel.readInt() == 0) null else ZonePosition.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() == 0) null else OffStreet.CREATOR.createFromParcel(parcel)
    ) {

    }

    // Returns Unit through out.run, so every write call in the block goes to out. The order here
    // is the wire format that the private constructor depends on.
    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        writeInt(zoneId)
        writeString(zoneNumber)
        writeString(zoneName)
        writeString(zoneLocation)
        writeString(countryCode)

        // Nullable primitives cannot be written directly, so a presence flag comes first. For
        // example, a longitude of -0.12 writes 1 followed by the double, while null writes only 0.
        if (longitude != null){
            writeInt(1)
            writeDouble(longitude!!)
        } else {
            writeInt(0)
        }

        if (latitude != null){
            writeInt(1)
            writeDouble(latitude!!)
        } else  {
            writeInt(0)
        }

        writeString(distance)
        writeString(postcode)

        if (zoneType != null ){
            writeInt(1)
            writeInt(zoneType)
        } else {
            writeInt(0)
        }

        if (position != null ){
            writeInt(1)
            writeInt(position)
        } else {
            writeInt(0)
        }

        // availability is non-null, so it is written without a flag, and the reader calls
        // Availability.CREATOR unconditionally at this point.
        availability.writeToParcel(out, flags)

        writeString(zoneInfoNotes)
        writeString(zoneEventNotes)
        writeString(operatorId)
        writeString(operatorName)
        writeString(operatorInfoNotes)
        writeInt(if (allowAdvanceParking) 1 else 0)
        writeInt(if (isPermitOnly) 1 else 0)
        writeInt(if (hasPermits) 1 else 0)
        writeString(discountCode)
        writeInt(maxAdvanceDays)
        // A null list is written with a count of -1, and createStringArrayList turns that back
        // into null, so no separate flag is needed.
        writeStringList(vehicleRestrictions)

        if (chargeMethod != null ){
            writeInt(1)
            writeInt(chargeMethod)
        } else {
            writeInt(0)
        }

        writeInt(if (isAllowLatePay) 1 else 0)
        writeInt(maxLatePayDays)

        if (provider != null ){
            writeInt(1)
            // The enum is stored by its constant name and restored with Provider.valueOf. Renaming
            // a constant would make valueOf throw IllegalArgumentException on data that was
            // written earlier.
            writeString(provider.name)
        } else {
            writeInt(0)
        }

        writeInt(minLatePayHours)

        // Nested objects write their own fields inline after the flag, and the reader passes the
        // same parcel to the matching CREATOR.
        if (emissionsZone != null ){
            writeInt(1)
            emissionsZone.writeToParcel(out, flags)
        } else {
            writeInt(0)
        }

        if (geoJson != null ){
            writeInt(1)
            geoJson.writeToParcel(out, flags)
        } else {
            writeInt(0)
        }

        if (charity != null ){
            writeInt(1)
            charity.writeToParcel(out, flags)
        } else {
            writeInt(0)
        }

        // The count comes first so the reader can size its loop. writeParcelable also writes each
        // element's class name, which is why the reader uses readParcelable here instead of a
        // CREATOR.
        writeInt(favourites.size)
        favourites.forEach {
            writeParcelable(it, flags)
        }

        // Unlike favourites, each ImageInfo writes only its fields, with no class name, which
        // matches the direct ImageInfo.CREATOR reads on the other side.
        writeInt(coverImageUrls.size)
        coverImageUrls.forEach {
            it.writeToParcel(out, flags)
        }

        writeInt(if (isAutopayEnabled) 1 else 0)
        writeString(purchaseDate)

        // zonePosition and offStreet are the last two entries, so anything appended to the format
        // has to be read after them in the constructor as well.
        if (zonePosition != null ){
            writeInt(1)
            zonePosition.writeToParcel(out, flags)
        } else {
            writeInt(0)
        }

        if (offStreet != null) {
            writeInt(1)
            offStreet.writeToParcel(out, flags)
        } else {
            writeInt(0)
        }
    }

    // Returning 0 declares that no file descriptors are written into the parcel.
    override fun describeContents(): Int {
        return 0
    }

    // Android finds CREATOR by reflection, so Keep stops code shrinking from removing or renaming
    // the companion.
    @Keep
    companion object {
        /**
         * JvmField exposes CREATOR as a static Java field with exactly that name, which is what
         * the Parcelable framework requires.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<Zone> {
            override fun createFromParcel(parcel: Parcel) = Zone(parcel)

            // Gives the framework a typed array of nulls that it fills when it reads arrays of
            // Zone.
            override fun newArray(size: Int) = arrayOfNulls<Zone>(size)
        }
    }
}
