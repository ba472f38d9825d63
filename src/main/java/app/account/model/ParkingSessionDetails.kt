/*
 * Extends the base parking session with extra detail fields and makes the whole object Parcelable.
 * Callers can build one empty and fill it with copyFrom, which takes over the base fields of
 * another session. writeToParcel lets the base class write its part first and then appends the
 * detail fields. The Parcel constructor reads them back in the same order after super has consumed
 * the base part, so any field added, removed or moved must change in both places.
 */
package app.account.model

import android.os.Parcel
import android.os.Parcelable

class ParkingSessionDetails : ParkingSession2, Parcelable {
    var sessionId: Int? = null
    var reference: String? = null
    var vehicleReg: String? = null
    var expired = false
    var location: String? = null
    var zone: String? = null
    var cancelled = false
    var permit: ServiceInfo? = null
    var tariffName: String? = null
    // The base class's "IsPaid" is an Int, so this flag keeps its own name; Java callers still
    // call setPaid(boolean).
    @set:JvmName("setPaid")
    var paidFlag = false
    var vehicle: Vehicle? = null
    var duration2: Int? = null
    var startTime: String? = null
    var endTime: String? = null
    var receipt: String? = null
    var extended = false
    var discount: Transaction? = null
    var autoRenew: Boolean? = null
    var reminder: Boolean? = null
    var refundable: Boolean? = null
    var active = false
    var note: String? = null
    var deleted = false
    var synced = false
    var externalId: String? = null
    var flagged: Boolean? = null

    /**
     * Leaves every detail field at the default shown above: null for nullable fields and false for
     * plain flags.
     */
    constructor() : super()

    // Copies every base session field from the given session into this one.
    fun copyFrom(session: ParkingSession2) = apply {
        // apply returns this same object, so the call can be chained or used as an expression; the
        // fields declared in this class, such as sessionId or paidFlag, are left as they were.
        auditLink = session.auditLink
        zoneNumber = session.zoneNumber
        zoneName = session.zoneName
        zoneLocation = session.zoneLocation
        zoneUniqueId = session.zoneUniqueId
        countryCode = session.countryCode
        operatorId = session.operatorId
        provider = session.provider
        properties = session.properties
        duration = session.duration
        vehicles = session.vehicles
        costs = session.costs
        chargeMethod = session.chargeMethod
        parkAgain = session.parkAgain
        extendable = session.extendable
        canStop = session.canStop
        parknRide = session.parknRide
        permitId = session.permitId
        parkingNote = session.parkingNote
        paid = session.paid
        hasBeenExtended = session.hasBeenExtended
        type = session.type
        paymentMethod = session.paymentMethod
        vatInvoiceId = session.vatInvoiceId
        cv2Required = session.cv2Required
        jobReference = session.jobReference
        zoneType = session.zoneType
        threeDSRequired = session.threeDSRequired
        refundRequested = session.refundRequested
        accessBarcodes = session.accessBarcodes
        `interface` = session.`interface`
        barcodes = session.barcodes
        confirmed = session.confirmed
        preAuthValue = session.preAuthValue
        zoneEventNotes = session.zoneEventNotes
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        // The base part must come first because the Parcel constructor hands the stream to super
        // before reading any field of its own.
        super.writeToParcel(parcel, i)
        // writeValue tags each value with its type, so nullable fields such as sessionId
        // round-trip as null; readValue in the Parcel constructor relies on that tag.
        parcel.writeValue(sessionId)
        parcel.writeString(reference)
        parcel.writeString(vehicleReg)
        parcel.writeValue(expired)
        parcel.writeString(location)
        parcel.writeString(zone)
        parcel.writeValue(cancelled)
        // permit, vehicle and discount also go through writeValue, so their types must be ones a
        // Parcel can write, such as Parcelable or Serializable, or writing throws.
        parcel.writeValue(permit)
        parcel.writeString(tariffName)
        parcel.writeValue(paidFlag)
        parcel.writeValue(vehicle)
        parcel.writeValue(duration2)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        parcel.writeString(receipt)
        parcel.writeValue(extended)
        parcel.writeValue(discount)
        parcel.writeValue(autoRenew)
        parcel.writeValue(reminder)
        parcel.writeValue(refundable)
        parcel.writeValue(active)
        parcel.writeString(note)
        parcel.writeValue(deleted)
        parcel.writeValue(synced)
        parcel.writeString(externalId)
        parcel.writeValue(flagged)
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    constructor(inputStream: Parcel) : super(inputStream) {
        sessionId = inputStream.readValue(Int::class.java.classLoader) as Int?
        reference = inputStream.readString()
        vehicleReg = inputStream.readString()
        // Plain flags are cast to non-null Boolean; this holds because writeToParcel always writes
        // a boxed true or false for them, never null.
        expired = inputStream.readValue(Boolean::class.java.classLoader) as Boolean
        location = inputStream.readString()
        zone = inputStream.readString()
        cancelled = inputStream.readValue(Boolean::class.java.classLoader) as Boolean
        permit = inputStream.readValue(ServiceInfo::class.java.classLoader) as ServiceInfo?
        tariffName = inputStream.readString()
        paidFlag = inputStream.readValue(Boolean::class.java.classLoader) as Boolean
        vehicle = inputStream.readValue(Vehicle::class.java.classLoader) as Vehicle?
        duration2 = inputStream.readValue(Int::class.java.classLoader) as Int?
        startTime = inputStream.readString()
        endTime = inputStream.readString()
        receipt = inputStream.readString()
        extended = inputStream.readValue(Boolean::class.java.classLoader) as Boolean
        discount = inputStream.readValue(Transaction::class.java.classLoader) as Transaction?
        autoRenew = inputStream.readValue(Boolean::class.java.classLoader) as Boolean?
        reminder = inputStream.readValue(Boolean::class.java.classLoader) as Boolean?
        refundable = inputStream.readValue(Boolean::class.java.classLoader) as Boolean?
        active = inputStream.readValue(Boolean::class.java.classLoader) as Boolean
        note = inputStream.readString()
        deleted = inputStream.readValue(Boolean::class.java.classLoader) as Boolean
        synced = inputStream.readValue(Boolean::class.java.classLoader) as Boolean
        externalId = inputStream.readString()
        flagged = inputStream.readValue(Boolean::class.java.classLoader) as Boolean?
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ParkingSessionDetails> =
            object : Parcelable.Creator<ParkingSessionDetails> {
                override fun createFromParcel(inputStream: Parcel) =
                    ParkingSessionDetails(inputStream)

                // Returns an array of the requested size filled with nulls, as Parcelable.Creator
                // expects.
                override fun newArray(i: Int) = arrayOfNulls<ParkingSessionDetails?>(i)
            }
    }
}
