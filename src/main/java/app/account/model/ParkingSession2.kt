/*
 * Models a parking session received from JSON through Gson's serialized names, with many API flags
 * kept as nullable integers that the is-style getters turn into booleans. The same object is
 * flattened into an Android Parcel by writeToParcel and rebuilt by the parcel constructor through
 * CREATOR, and these two walk the fields in one fixed order that must stay in step. Nullable
 * values go through writeValue/readValue, strings through writeString/readString and lists through
 * the typed-list calls, so nulls survive the round trip.
 */
package app.account.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

import ctt.uk.co.api.zaltevel.rest.models.data.enums.PaymentMethod
import ctt.uk.co.api.zaltevel.rest.models.data.enums.Provider
import ctt.uk.co.api.zaltevel.rest.models.data.enums.ValidityStatus

import java.util.ArrayList

/**
 * Open class with a no-argument primary constructor, which both Gson and the parcel constructor
 * start from; every field begins null except threeDSRequired, which begins false.
 */
open class ParkingSession2() : Parcelable {
    @SerializedName("Auditlink")
    var auditLink: String? = null

    @SerializedName("ZoneNumber")
    var zoneNumber: String? = null

    @SerializedName("ZoneName")
    var zoneName: String? = null

    @SerializedName("ZoneLocation")
    var zoneLocation: String? = null

    @SerializedName("ZoneUniqueId")
    var zoneUniqueId: String? = null

    @SerializedName("CountryCode")
    var countryCode: String? = null

    @SerializedName("OperatorId")
    var operatorId: String? = null

    @SerializedName("Provider")
    var provider: Provider? = null

    @SerializedName("Properties")
    var properties: AccessConfig? = null

    @SerializedName("Duration")
    var duration: SessionTime? = null

    @SerializedName("Vehicles")
    var vehicles: ArrayList<Vehicle>? = null

    @SerializedName("Costs")
    var costs: PaymentSummary? = null

    /**
     * ChargeMethod, ParkAgain, Extendable and CanStop arrive as integers rather than booleans, and
     * the getters below read some of them as flags.
     */
    @SerializedName("ChargeMethod")
    var chargeMethod: Int? = null

    @SerializedName("ParkAgain")
    var parkAgain: Int? = null

    @SerializedName("Extendable")
    var extendable: Int? = null

    @SerializedName("CanStop")
    var canStop: Int? = null

    @SerializedName("ParknRide")
    var parknRide: String? = null

    @SerializedName("PermitId")
    var permitId: String? = null

    @SerializedName("ParkingNote")
    var parkingNote: String? = null

    /**
     * Integer paid state; isPaid treats only the value 1 as paid.
     */
    @SerializedName("IsPaid")
    var paid: Int? = null

    @SerializedName("Type")
    var type: ValidityStatus? = null

    @SerializedName("PaymentMethod")
    var paymentMethod: PermitType? = null

    @SerializedName("HasBeenExtended")
    var hasBeenExtended: Int? = null

    @SerializedName("VATinvoiceID")
    var vatInvoiceId: String? = null

    @SerializedName("CV2Required")
    var cv2Required: Boolean? = null

    @SerializedName("JobReference")
    var jobReference: String? = null

    @SerializedName("ZoneType")
    var zoneType: String? = null

    @SerializedName("ThreeDSRequired")
    var threeDSRequired: Boolean = false

    @SerializedName("RefundRequested")
    var refundRequested: Boolean? = null

    @SerializedName("AccessBarcodes")
    var accessBarcodes: ArrayList<Barcode>? = null

    @SerializedName("Interface")
    var `interface`: PaymentMethod? = null

    @SerializedName("Barcodes")
    var barcodes: ArrayList<Barcode>? = null

    /**
     * Unlike the other fields it has no serialized-name annotation, yet it is still carried
     * through the parcel.
     */
    var confirmed: Boolean? = null

    @SerializedName("PreAuthValue")
    var preAuthValue: Int? = null

    @SerializedName("ZoneEventNotes")
    var zoneEventNotes: String? = null

    /**
     * A value counts as true only when present and positive: 2 gives true, while null, 0 or -1
     * give false.
     */
    open val isHasBeenExtended: Boolean
        get() {
            return if (hasBeenExtended != null && hasBeenExtended!! > 0) true else false
        }

    open val isExtendable: Boolean
        get() {
            return if (extendable != null && extendable!! > 0) true else false
        }

    open val isParkAgain: Boolean
        get() {
            return if (parkAgain != null && parkAgain!! > 0) true else false
        }

    /**
     * Reports a pre-authorisation when preAuthValue is positive, so 500 gives true and 0 gives
     * false.
     */
    open val isPreAuth: Boolean
        get() {
            return if (preAuthValue != null && preAuthValue!! > 0) true else false
        }

    /**
     * Unlike the positive checks above, this requires exactly 1, so a paid value of 2 returns
     * false.
     */
    open fun isPaid(): Boolean {
        return paid != null && paid == 1
    }

    /**
     * Reads every field back in exactly the order writeToParcel wrote them; inserting, removing or
     * reordering a line on only one side shifts every later read onto the wrong value.
     */
    constructor(inputStream: Parcel) : this() {
        auditLink = inputStream.readString()

        zoneNumber = inputStream.readString()

        zoneName = inputStream.readString()

        zoneLocation = inputStream.readString()

        zoneUniqueId = inputStream.readString()

        countryCode = inputStream.readString()

        operatorId = inputStream.readString()

        // readValue restores the object from the type tag that writeValue stored, so a null
        // written on the other side comes back as null.
        provider = inputStream.readValue(Provider::class.java.classLoader) as Provider?

        properties = inputStream.readValue(AccessConfig::class.java.classLoader) as AccessConfig?

        duration = inputStream.readValue(SessionTime::class.java.classLoader) as SessionTime?

        vehicles = inputStream.createTypedArrayList(Vehicle.CREATOR)

        costs = inputStream.readValue(PaymentSummary::class.java.classLoader) as PaymentSummary?

        chargeMethod = inputStream.readValue(Int::class.java.classLoader) as Int?

        parkAgain = inputStream.readValue(Int::class.java.classLoader) as Int?

        extendable = inputStream.readValue(Int::class.java.classLoader) as Int?

        canStop = inputStream.readValue(Int::class.java.classLoader) as Int?

        parknRide = inputStream.readString()

        permitId = inputStream.readString()

        parkingNote = inputStream.readString()

        paid = inputStream.readValue(Int::class.java.classLoader) as Int?

        type = inputStream.readValue(ValidityStatus::class.java.classLoader) as ValidityStatus?

        paymentMethod = inputStream.readValue(PermitType::class.java.classLoader) as PermitType?

        hasBeenExtended = inputStream.readValue(Int::class.java.classLoader) as Int?

        vatInvoiceId = inputStream.readString()

        cv2Required = inputStream.readValue(Boolean::class.java.classLoader) as Boolean?

        jobReference = inputStream.readString()

        zoneType = inputStream.readString()

        // The non-null cast holds because writeToParcel always writes this field from a non-null
        // Boolean.
        threeDSRequired = inputStream.readValue(Boolean::class.java.classLoader) as Boolean

        refundRequested = inputStream.readValue(Boolean::class.java.classLoader) as Boolean?

        accessBarcodes = inputStream.createTypedArrayList(Barcode.CREATOR)

        `interface` = inputStream.readValue(PaymentMethod::class.java.classLoader) as PaymentMethod?

        barcodes = inputStream.createTypedArrayList(Barcode.CREATOR)

        confirmed = inputStream.readValue(Boolean::class.java.classLoader) as Boolean?

        preAuthValue = inputStream.readValue(Int::class.java.classLoader) as Int?

        zoneEventNotes = inputStream.readString()
    }

    /**
     * Writes the fields in the fixed order the parcel constructor expects; writeTypedList records
     * a null list as -1, which createTypedArrayList reads back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(auditLink)
        parcel.writeString(zoneNumber)
        parcel.writeString(zoneName)
        parcel.writeString(zoneLocation)
        parcel.writeString(zoneUniqueId)
        parcel.writeString(countryCode)
        parcel.writeString(operatorId)
        parcel.writeValue(provider)
        parcel.writeValue(properties)
        parcel.writeValue(duration)
        // Vehicle elements are written with their own writeToParcel and rebuilt through
        // Vehicle.CREATOR on the reading side.
        parcel.writeTypedList(vehicles)
        parcel.writeValue(costs)
        parcel.writeValue(chargeMethod)
        parcel.writeValue(parkAgain)
        parcel.writeValue(extendable)
        parcel.writeValue(canStop)
        parcel.writeString(parknRide)
        parcel.writeString(permitId)
        parcel.writeString(parkingNote)
        parcel.writeValue(paid)
        parcel.writeValue(type)
        parcel.writeValue(paymentMethod)
        parcel.writeValue(hasBeenExtended)
        parcel.writeString(vatInvoiceId)
        parcel.writeValue(cv2Required)
        parcel.writeString(jobReference)
        parcel.writeString(zoneType)
        parcel.writeValue(threeDSRequired)
        parcel.writeValue(refundRequested)
        // Both barcode lists use Barcode's own parcel layout and are read back with
        // Barcode.CREATOR.
        parcel.writeTypedList(accessBarcodes)
        parcel.writeValue(`interface`)
        parcel.writeTypedList(barcodes)
        parcel.writeValue(confirmed)
        parcel.writeValue(preAuthValue)
        parcel.writeString(zoneEventNotes)
    }

    /**
     * Returns 0, marking no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ParkingSession2> =
                object : Parcelable.Creator<ParkingSession2> {
                    override fun createFromParcel(inputStream: Parcel): ParkingSession2 {
                        return ParkingSession2(inputStream)
                    }

                    override fun newArray(size: Int): Array<ParkingSession2?> {
                        return arrayOfNulls(size)
                    }
                }
    }
}
