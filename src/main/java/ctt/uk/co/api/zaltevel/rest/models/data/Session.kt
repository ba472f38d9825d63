/*
 * Holds one parking session: Gson fills the properties from the JSON keys in each @SerializedName,
 * and the object is then passed between Android components as a Parcelable. The is/has helpers
 * turn the Int-coded flags into Booleans. writeToParcel and the Parcel constructor are a pair that
 * must list the fields in the same order with matching calls. CREATOR is what the framework uses
 * to rebuild a Session.
 */
package ctt.uk.co.api.zaltevel.rest.models.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.account.model.AccessConfig
import app.account.model.PaymentSummary
import app.account.model.PermitType
import app.account.model.SessionTime
import app.account.model.Vehicle
import com.google.gson.annotations.SerializedName
import ctt.uk.co.api.zaltevel.rest.models.data.enums.PaymentMethod
import ctt.uk.co.api.zaltevel.rest.models.data.enums.Provider
import ctt.uk.co.api.zaltevel.rest.models.data.enums.ValidityStatus

/**
 * The no-argument constructor is where both Gson and the Parcel constructor start, so every
 * property gets its initializer before any value is read.
 */
open class Session() : Parcelable {

    @SerializedName("Vehicles")
    var vehicles: ArrayList<Vehicle>? = ArrayList()

    @SerializedName("Auditlink")
    var auditlink: String? = null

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

    @SerializedName("Costs")
    var costs: PaymentSummary? = null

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

    /**
     * Non-null, with a default of false, so a missing JSON key leaves it false.
     */
    @SerializedName("ThreeDSRequired")
    var isThreeDSRequired = false

    @SerializedName("RefundRequested")
    var refundRequested: Boolean? = null

    @SerializedName("AccessBarcodes")
    var accessBarcodes: ArrayList<AccessBarcode>? = null

    @SerializedName("Interface")
    var interfaceType: PaymentMethod? = null

    @SerializedName("Barcodes")
    var barcodes: ArrayList<AccessBarcode>? = null

    var preAuthFlag: Boolean? = null

    @SerializedName("PreAuthValue")
    var preAuthValue: Int? = null

    @SerializedName("ZoneEventNotes")
    var zoneEventNotes: String? = null

    /**
     * Any positive count means extended: 2 gives true, while null, 0 or a negative value falls
     * through the takeIf to false.
     */
    open fun isHasBeenExtended(): Boolean = hasBeenExtended?.takeIf { it > 0 }?.let { true } ?: let { false }

    open fun isExtendable(): Boolean = extendable?.takeIf { it > 0 }?.let { true } ?: let { false }

    open fun isParkAgain(): Boolean = parkAgain?.takeIf { it > 0 }?.let { true } ?: let { false }

    open fun hasPreAuthValue(): Boolean = preAuthValue?.takeIf { it > 0 }?.let { true } ?: let { false }

    /**
     * Unlike the helpers above, only exactly 1 means paid: 2 returns false, and so does null.
     */
    open fun isPaid(): Boolean = paid?.let { it == 1 } ?: let { false }

    /**
     * This order is the wire format. The Parcel constructor reads the same fields in the same
     * sequence, so adding, removing or moving a field in one place but not the other makes every
     * later read pick up the wrong value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(auditlink)
        parcel.writeString(zoneNumber)
        parcel.writeString(zoneName)
        parcel.writeString(zoneLocation)
        parcel.writeString(zoneUniqueId)
        parcel.writeString(countryCode)
        parcel.writeString(operatorId)
        // writeValue tags each value with its kind, so the object-typed fields must be types
        // Parcel can write, such as Parcelable, Serializable or an enum, or it throws at runtime.
        parcel.writeValue(provider)
        parcel.writeValue(properties)
        parcel.writeValue(duration)
        parcel.writeList(vehicles)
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
        parcel.writeValue(isThreeDSRequired)
        parcel.writeValue(refundRequested)
        // A null barcode list is written as a length of -1, which createTypedArrayList turns back
        // into null. These lists therefore stay null across the round trip, unlike vehicles.
        parcel.writeTypedList(accessBarcodes)
        parcel.writeValue(interfaceType)
        parcel.writeTypedList(barcodes)
        parcel.writeValue(preAuthFlag)
        parcel.writeValue(preAuthValue)
        parcel.writeString(zoneEventNotes)
    }

    override fun describeContents()  =  0

    /**
     * Calls this() first so all initializers run, then reads each field in writeToParcel's order.
     * Each readValue is given the field class's loader so Parcelable and Serializable values can
     * be rebuilt.
     */
    constructor(inputStream: Parcel) : this() {
        this.auditlink = inputStream.readString()
        this.zoneNumber = inputStream.readString()
        this.zoneName = inputStream.readString()
        this.zoneLocation = inputStream.readString()
        this.zoneUniqueId = inputStream.readString()
        this.countryCode = inputStream.readString()
        this.operatorId = inputStream.readString()
        this.provider = inputStream.readValue(Provider::class.java.classLoader) as Provider?
        this.properties = inputStream.readValue(AccessConfig::class.java.classLoader) as AccessConfig?
        this.duration = inputStream.readValue(SessionTime::class.java.classLoader) as SessionTime?
        this.vehicles?.let { inputStream.readList(it, Vehicle::class.java.classLoader) }
        // costs is read after the vehicles list, matching its place just after writeList in
        // writeToParcel.
        this.costs = inputStream.readValue(PaymentSummary::class.java.classLoader) as PaymentSummary?
        this.chargeMethod = inputStream.readValue(Int::class.java.classLoader) as Int?
        this.parkAgain = inputStream.readValue(Int::class.java.classLoader) as Int?
        this.extendable = inputStream.readValue(Int::class.java.classLoader) as Int?
        this.canStop = inputStream.readValue(Int::class.java.classLoader) as Int?
        this.parknRide = inputStream.readString()
        this.permitId = inputStream.readString()
        this.parkingNote = inputStream.readString()
        this.paid = inputStream.readValue(Int::class.java.classLoader) as Int?
        this.type = inputStream.readValue(ValidityStatus::class.java.classLoader) as ValidityStatus?
        this.paymentMethod = inputStream.readValue(PermitType::class.java.classLoader) as PermitType?
        this.hasBeenExtended = inputStream.readValue(Int::class.java.classLoader) as Int?
        this.vatInvoiceId = inputStream.readString()
        this.cv2Required = inputStream.readValue(Boolean::class.java.classLoader) as Boolean?
        this.jobReference = inputStream.readString()
        this.zoneType = inputStream.readString()
        // The cast is to non-null Boolean, so a null here would throw; writeToParcel writes the
        // non-null property, so a matching Parcel always holds a value.
        this.isThreeDSRequired = inputStream.readValue(Boolean::class.java.classLoader) as Boolean
        this.refundRequested = inputStream.readValue(Boolean::class.java.classLoader) as Boolean?
        accessBarcodes = inputStream.createTypedArrayList(AccessBarcode.CREATOR)
        this.interfaceType = inputStream.readValue(PaymentMethod::class.java.classLoader) as PaymentMethod?
        barcodes = inputStream.createTypedArrayList(AccessBarcode.CREATOR)
        this.preAuthFlag = inputStream.readValue(Boolean::class.java.classLoader) as Boolean?
        this.preAuthValue = inputStream.readValue(Int::class.java.classLoader) as Int?
        this.zoneEventNotes = inputStream.readString()
    }

    @Keep
    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<Session> {
            override fun createFromParcel(inputStream: Parcel)  =  Session(inputStream)

            override fun newArray(size: Int): Array<Session?>  =  arrayOfNulls(size)
        }
    }
}
