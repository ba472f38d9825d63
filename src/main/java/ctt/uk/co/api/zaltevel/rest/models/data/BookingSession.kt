/*
 * Extends Session with booking details such as stay limit, dates, vehicle, zone, payment and
 * status flags, and carries them across a Parcel. The Parcel constructor lets Session read its own
 * part first. It then reads the extra fields in exactly the order writeToParcel writes them after
 * super.writeToParcel. copyFrom fills the Session-level properties from another Session and
 * returns this, so the filled booking can be used in the same expression.
 */
package ctt.uk.co.api.zaltevel.rest.models.data

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import app.account.model.ParkingZone
import app.account.model.PermitType
import app.account.model.Vehicle

class BookingSession : Session {
    /**
     * maxStayMinutes, locationName and vehicle are public. The other booking fields are private
     * and, in this class, are set only by the Parcel constructor.
     */
    var maxStayMinutes: Int? = null
    var locationName: String? = null
    private var registration: String? = null
    private var isExtendable: Boolean = false
    private var startDate: String? = null
    private var endDate: String? = null
    private var isCancellable: Boolean = false
    private var paymentMethod2: PermitType? = null
    private var isActive: Boolean = false
    var vehicle: Vehicle? = null
    private var tariffId: Int? = null
    private var zoneName2: String? = null
    private var currency: String? = null
    private var reference: String? = null
    private var isPaid2: Boolean = false
    private var zone: ParkingZone? = null
    private var autoRenew: Boolean? = null
    private var allowOvertime: Boolean? = null
    private var sendReminder: Boolean? = null
    private var isCompleted: Boolean = false
    private var receiptUrl: String? = null
    private var isRecurring: Boolean = false
    private var isVerified: Boolean = false
    private var notes: String? = null
    private var isFavourite: Boolean? = null

    constructor()

    /**
     * super(dest) must run first because writeToParcel writes the Session data before these
     * fields. Every read below then follows the write order field by field.
     */
    constructor(dest: Parcel) : super(dest) {
        // Nullable Ints and Booleans use readValue, which carries null; strings use readString,
        // which also carries null.
        this.maxStayMinutes = dest.readValue(Int::class.java.classLoader) as Int?
        this.locationName = dest.readString()
        this.registration = dest.readString()
        // Non-null Booleans are cast with as Boolean. writeToParcel writes a real Boolean for each
        // of them, so a matching read gets one back.
        this.isExtendable = dest.readValue(Boolean::class.java.classLoader) as Boolean
        this.startDate = dest.readString()
        this.endDate = dest.readString()
        this.isCancellable = dest.readValue(Boolean::class.java.classLoader) as Boolean
        // readValue needs a class loader that can find the stored object's class, so PermitType,
        // Vehicle and ParkingZone each use their own.
        this.paymentMethod2 = dest.readValue(PermitType::class.java.classLoader) as PermitType?
        this.isActive = dest.readValue(Boolean::class.java.classLoader) as Boolean
        this.vehicle = dest.readValue(Vehicle::class.java.classLoader) as Vehicle?
        this.tariffId = dest.readValue(Int::class.java.classLoader) as Int?
        this.zoneName2 = dest.readString()
        this.currency = dest.readString()
        this.reference = dest.readString()
        this.isPaid2 = dest.readValue(Boolean::class.java.classLoader) as Boolean
        this.zone = dest.readValue(ParkingZone::class.java.classLoader) as ParkingZone?
        this.autoRenew = dest.readValue(Boolean::class.java.classLoader) as  Boolean?
        this.allowOvertime = dest.readValue(Boolean::class.java.classLoader) as Boolean?
        this.sendReminder = dest.readValue(Boolean::class.java.classLoader) as Boolean?
        this.isCompleted = dest.readValue(Boolean::class.java.classLoader) as Boolean
        this.receiptUrl = dest.readString()
        this.isRecurring  = dest.readValue(Boolean::class.java.classLoader) as Boolean
        this.isVerified = dest.readValue(Boolean::class.java.classLoader) as Boolean
        this.notes = dest.readString()
        this.isFavourite = dest.readValue(Boolean::class.java.classLoader) as Boolean?
    }

    /**
     * Overwrites each listed Session-level property with the value from session and returns this.
     * The booking fields declared in this class are left as they were.
     */
    fun copyFrom(session:Session):BookingSession{
        this.auditlink = session.auditlink
        this.zoneNumber = session.zoneNumber
        this.zoneName = session.zoneName
        this.zoneLocation = session.zoneLocation
        this.zoneUniqueId = session.zoneUniqueId
        this.countryCode = session.countryCode
        this.operatorId = session.operatorId
        this.provider = session.provider
        this.properties = session.properties
        this.duration = session.duration
        this.vehicles = session.vehicles
        this.costs = session.costs
        this.chargeMethod = session.chargeMethod
        this.parkAgain = session.parkAgain
        this.extendable = session.extendable
        this.canStop = session.canStop
        this.parknRide = session.parknRide
        this.permitId = session.permitId
        this.parkingNote = session.parkingNote
        this.paid = session.paid
        this.hasBeenExtended = session.hasBeenExtended
        this.type = session.type
        this.paymentMethod = session.paymentMethod
        this.vatInvoiceId = session.vatInvoiceId
        this.cv2Required = session.cv2Required
        this.jobReference = session.jobReference
        this.zoneType = session.zoneType
        this.isThreeDSRequired = session.isThreeDSRequired
        this.refundRequested = session.refundRequested
        this.accessBarcodes = session.accessBarcodes
        this.interfaceType = session.interfaceType
        this.barcodes = session.barcodes
        this.preAuthFlag = session.preAuthFlag
        this.preAuthValue = session.preAuthValue
        this.zoneEventNotes = session.zoneEventNotes
        return this
    }

    /**
     * A new field must be added at the same position here and in the Parcel constructor. Any
     * mismatch shifts every later read onto the wrong value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeValue(maxStayMinutes)
        dest.writeString(locationName)
        dest.writeString(registration)
        dest.writeValue(isExtendable)
        dest.writeString(startDate)
        dest.writeString(endDate)
        dest.writeValue(isCancellable)
        dest.writeValue(paymentMethod2)
        dest.writeValue(isActive)
        dest.writeValue(vehicle)
        dest.writeValue(tariffId)
        dest.writeString(zoneName2)
        dest.writeString(currency)
        dest.writeString(reference)
        dest.writeValue(isPaid2)
        dest.writeValue(zone)
        dest.writeValue(autoRenew)
        dest.writeValue(allowOvertime)
        dest.writeValue(sendReminder)
        dest.writeValue(isCompleted)
        dest.writeString(receiptUrl)
        dest.writeValue(isRecurring)
        dest.writeValue(isVerified)
        dest.writeString(notes)
        dest.writeValue(isFavourite)
    }

    /**
     * Returning 0 declares that the parcel contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    @Keep
    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<BookingSession> = object : Parcelable.Creator<BookingSession> {
            // Delegates to the Parcel constructor, so the read order is Session data first and
            // then the booking fields.
            override fun createFromParcel(inputStream: Parcel): BookingSession {
                return BookingSession(inputStream)
            }

            override fun newArray(size: Int): Array<BookingSession?> {
                return arrayOfNulls(size)
            }
        }
    }
}
