package ctt.uk.co.api.zaltevel.rest.models.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import ctt.uk.co.api.zaltevel.rest.models.data.enums.Provider
import payments.PaymentMethod
import serialization.JsonKey
import sessiondata.AutoPayLocation
import sessiondata.Duration
import sessiondata.Properties
import sessiondata.SessionCosts
import sessiontypes.Interface
import sessiontypes.Type

/**
 * The parcel format is a fixed sequence with no field tags. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them. A new field must go at the same position
 * in both, or every later read is misaligned.
 */
open class Session() : Parcelable {

    @JsonKey("Vehicles")
    var vehicles: ArrayList<AutoPayLocation>? = ArrayList()

    @JsonKey("Auditlink")
    var auditlink: String? = null

    @JsonKey("ZoneNumber")
    var zoneNumber: String? = null

    @JsonKey("ZoneName")
    var zoneName: String? = null

    @JsonKey("ZoneLocation")
    var zoneLocation: String? = null

    @JsonKey("ZoneUniqueId")
    var zoneUniqueId: String? = null

    @JsonKey("CountryCode")
    var countryCode: String? = null

    @JsonKey("OperatorId")
    var operatorId: String? = null

    @JsonKey("Provider")
    var provider: Provider? = null

    @JsonKey("Properties")
    var properties: Properties? = null

    @JsonKey("Duration")
    var duration: Duration? = null

    @JsonKey("Costs")
    var costs: SessionCosts? = null

    @JsonKey("ChargeMethod")
    var chargeMethod: Int? = null

    @JsonKey("ParkAgain")
    var parkAgain: Int? = null

    @JsonKey("Extendable")
    var extendable: Int? = null

    @JsonKey("CanStop")
    var canStop: Int? = null

    @JsonKey("ParknRide")
    var parknRide: String? = null

    @JsonKey("PermitId")
    var permitId: String? = null

    @JsonKey("ParkingNote")
    var parkingNote: String? = null

    @JsonKey("IsPaid")
    var paid: Int? = null

    @JsonKey("Type")
    var type: Type? = null

    @JsonKey("PaymentMethod")
    var paymentMethod: PaymentMethod? = null

    @JsonKey("HasBeenExtended")
    var hasBeenExtended: Int? = null

    @JsonKey("VATinvoiceID")
    var vatInvoiceId: String? = null

    @JsonKey("CV2Required")
    var cv2Required: Boolean? = null

    @JsonKey("JobReference")
    var jobReference: String? = null

    @JsonKey("ZoneType")
    var zoneType: String? = null

    @JsonKey("ThreeDSRequired")
    var isThreeDSRequired = false

    @JsonKey("RefundRequested")
    var refundRequested: Boolean? = null

    @JsonKey("AccessBarcodes")
    var accessBarcodes: ArrayList<AccessBarcode>? = null

    @JsonKey("Interface")
    var interfaceType: Interface? = null

    @JsonKey("Barcodes")
    var barcodes: ArrayList<AccessBarcode>? = null

    var preAuthFlag: Boolean? = null

    @JsonKey("PreAuthValue")
    var preAuthValue: Int? = null

    @JsonKey("ZoneEventNotes")
    var zoneEventNotes: String? = null

    /**
     * Any positive count counts as true. Null, zero and negative values count as false; for
     * example, 2 gives true and 0 gives false.
     */
    open fun isHasBeenExtended(): Boolean = hasBeenExtended?.takeIf { it > 0 }?.let { true } ?: let { false }

    open fun isExtendable(): Boolean = extendable?.takeIf { it > 0 }?.let { true } ?: let { false }

    open fun isParkAgain(): Boolean = parkAgain?.takeIf { it > 0 }?.let { true } ?: let { false }

    open fun hasPreAuthValue(): Boolean = preAuthValue?.takeIf { it > 0 }?.let { true } ?: let { false }

    /**
     * Only exactly 1 counts as paid, unlike the "greater than zero" checks above. A value of 2
     * gives false.
     */
    open fun isPaid(): Boolean = paid?.let { it == 1 } ?: let { false }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(auditlink)
        parcel.writeString(zoneNumber)
        parcel.writeString(zoneName)
        parcel.writeString(zoneLocation)
        parcel.writeString(zoneUniqueId)
        parcel.writeString(countryCode)
        parcel.writeString(operatorId)
        parcel.writeValue(provider)
        parcel.writeValue(properties)
        parcel.writeValue(duration)
        // Written with writeList, so it must be read back with readList at the same position.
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
        // This is a non-null Boolean boxed through writeValue. The reader casts it without a
        // nullable type.
        parcel.writeValue(isThreeDSRequired)
        parcel.writeValue(refundRequested)
        // writeTypedList writes a null list as a -1 length. createTypedArrayList turns that back
        // into null.
        parcel.writeTypedList(accessBarcodes)
        parcel.writeValue(interfaceType)
        parcel.writeTypedList(barcodes)
        parcel.writeValue(preAuthFlag)
        parcel.writeValue(preAuthValue)
        parcel.writeString(zoneEventNotes)
    }

    override fun describeContents()  =  0

    constructor(inputStream: Parcel) : this() {
        this.auditlink = inputStream.readString()
        this.zoneNumber = inputStream.readString()
        this.zoneName = inputStream.readString()
        this.zoneLocation = inputStream.readString()
        this.zoneUniqueId = inputStream.readString()
        this.countryCode = inputStream.readString()
        this.operatorId = inputStream.readString()
        this.provider = inputStream.readValue(Provider::class.java.classLoader) as Provider?
        this.properties = inputStream.readValue(Properties::class.java.classLoader) as Properties?
        this.duration = inputStream.readValue(Duration::class.java.classLoader) as Duration?
        this.vehicles?.let { inputStream.readList(it, AutoPayLocation::class.java.classLoader) }
        this.costs = inputStream.readValue(SessionCosts::class.java.classLoader) as SessionCosts?
        this.chargeMethod = inputStream.readValue(Int::class.java.classLoader) as Int?
        this.parkAgain = inputStream.readValue(Int::class.java.classLoader) as Int?
        this.extendable = inputStream.readValue(Int::class.java.classLoader) as Int?
        this.canStop = inputStream.readValue(Int::class.java.classLoader) as Int?
        this.parknRide = inputStream.readString()
        this.permitId = inputStream.readString()
        this.parkingNote = inputStream.readString()
        this.paid = inputStream.readValue(Int::class.java.classLoader) as Int?
        this.type = inputStream.readValue(Type::class.java.classLoader) as Type?
        this.paymentMethod = inputStream.readValue(PaymentMethod::class.java.classLoader) as PaymentMethod?
        this.hasBeenExtended = inputStream.readValue(Int::class.java.classLoader) as Int?
        this.vatInvoiceId = inputStream.readString()
        this.cv2Required = inputStream.readValue(Boolean::class.java.classLoader) as Boolean?
        this.jobReference = inputStream.readString()
        this.zoneType = inputStream.readString()
        // The cast is non-null because writeToParcel always writes a non-null Boolean at this
        // position.
        this.isThreeDSRequired = inputStream.readValue(Boolean::class.java.classLoader) as Boolean
        this.refundRequested = inputStream.readValue(Boolean::class.java.classLoader) as Boolean?
        accessBarcodes = inputStream.createTypedArrayList(AccessBarcode.CREATOR)
        this.interfaceType = inputStream.readValue(Interface::class.java.classLoader) as Interface?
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
