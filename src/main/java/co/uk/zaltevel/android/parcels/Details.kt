/*
 * Five strings are written in a fixed order (vrm, make, model, colour, vin), and the parcel
 * constructor reads them back in that same order. Reordering either side would swap fields, and
 * null fields survive because writeString and readString accept null.
 */
package co.uk.zaltevel.android.parcels

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.account.model.VehicleDetails

/**
 * A provider's vehicle (VehicleDetails, which is not Parcelable itself) as it travels from the
 * provider sign-in to the import screen.
 */
class Details(val vrm: String?, val make: String?, val model: String?, val colour: String?, val vin: String?) : Parcelable {

    constructor(vehicle: VehicleDetails) : this(vehicle.vrm, vehicle.make, vehicle.model, vehicle.colour, vehicle.vin)

    /**
     * The reads must follow the write order in writeToParcel exactly.
     */
    constructor(inParcel: Parcel) : this(inParcel.readString(), inParcel.readString(), inParcel.readString(),
            inParcel.readString(), inParcel.readString())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(vrm)
        dest.writeString(make)
        dest.writeString(model)
        dest.writeString(colour)
        dest.writeString(vin)
    }

    override fun describeContents(): Int = 0

    @Keep
    companion object CREATOR : Parcelable.Creator<Details> {
        override fun createFromParcel(source: Parcel) = Details(source)

        /**
         * Gives an array of the requested size filled with nulls.
         */
        override fun newArray(size: Int) = arrayOfNulls<Details>(size)
    }
}
