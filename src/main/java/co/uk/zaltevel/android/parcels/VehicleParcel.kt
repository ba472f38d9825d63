/*
 * Mirrors an account Vehicle as a Parcelable so it can be passed between Android components. Data
 * comes in either from a Vehicle or from a Parcel. It goes out either through writeToParcel or
 * back into a Vehicle through toVehicle or copyToVehicle. The Parcel constructor must read the ten
 * values in exactly the order writeToParcel writes them.
 */
package co.uk.zaltevel.android.parcels

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.account.model.Vehicle

class VehicleParcel : Parcelable {
    var id: String? = null
    var registrationNumber: String? = null
    var country: String? = null
    var make: String? = null
    var colour: String? = null
    var model: String? = null
    var vehicleType: String? = null
    var label: String? = null
    var preferred: Boolean = false
    var corporateAccount: Boolean = false

    constructor()

    /**
     * Each Vehicle property lands in a fixed field, for instance vehicleType into make and state
     * into vehicleType. copyToVehicle writes each field back to the property it came from, so a
     * round trip keeps the values. A null preferred or hasCorpAccount becomes false.
     */
    constructor(vehicle: Vehicle) {
        this.id = vehicle.vehicleId
        this.registrationNumber = vehicle.vrm
        this.country = vehicle.countryCode
        this.make = vehicle.vehicleType
        this.colour = vehicle.colour
        this.model = vehicle.make
        this.vehicleType = vehicle.state
        this.label = vehicle.nickname
        this.preferred = vehicle.preferred == true
        this.corporateAccount = vehicle.hasCorpAccount == true
    }

    constructor(inParcel: Parcel) {
        id = inParcel.readString()
        registrationNumber = inParcel.readString()
        country = inParcel.readString()
        make = inParcel.readString()
        colour = inParcel.readString()
        model = inParcel.readString()
        vehicleType = inParcel.readString()
        label = inParcel.readString()
        // Each Boolean travels as one byte, and any non-zero byte reads as true, matching the 1 or
        // 0 that writeToParcel writes.
        preferred = inParcel.readByte() != 0.toByte()
        corporateAccount = inParcel.readByte() != 0.toByte()
    }

    fun toVehicle(): Vehicle {
        val vehicle = Vehicle()
        copyToVehicle(vehicle)
        return vehicle
    }

    /**
     * Overwrites these ten properties on the given Vehicle in place, and leaves any other state it
     * holds as it was.
     */
    fun copyToVehicle(vehicle: Vehicle) {
        vehicle.vehicleId = this.id
        vehicle.vrm = this.registrationNumber
        vehicle.vehicleType = this.make
        vehicle.make = this.model
        vehicle.colour = this.colour
        vehicle.state = this.vehicleType
        vehicle.preferred = this.preferred
        vehicle.nickname = this.label
        vehicle.countryCode = this.country
        vehicle.hasCorpAccount = this.corporateAccount
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(registrationNumber)
        dest.writeString(country)
        dest.writeString(make)
        dest.writeString(colour)
        dest.writeString(model)
        dest.writeString(vehicleType)
        dest.writeString(label)
        dest.writeByte(if (preferred) 1.toByte() else 0.toByte())
        dest.writeByte(if (corporateAccount) 1.toByte() else 0.toByte())
    }

    @Keep
    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<VehicleParcel> = object : Parcelable.Creator<VehicleParcel> {
            override fun createFromParcel(inParcel: Parcel): VehicleParcel {
                return VehicleParcel(inParcel)
            }

            override fun newArray(size: Int): Array<VehicleParcel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
