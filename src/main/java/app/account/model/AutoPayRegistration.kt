/*
 * Holds one auto-pay registration as read by Gson and passes it between Android components as a
 * Parcelable. Equality, hashing and the string form all cover the same five fields, so two
 * registrations with equal content behave as one key in sets and maps. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order: two ints, a vehicle count
 * followed by that many vehicles, the optional payment card, then the status by its constant name.
 */
package app.account.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import ctt.uk.co.api.zaltevel.rest.models.data.enums.AccountStatus

class AutoPayRegistration(
    @field:SerializedName("AutoPayId") val autoPayId: Int,
    @field:SerializedName("OperatorId") val operatorId: Int,
    @field:SerializedName("Vehicles") val vehicles: ArrayList<Vehicle>,
    @field:SerializedName("PaymentMethod") val paymentMethod: PaymentCard?,
    @field:SerializedName("Status") val status: AccountStatus
) : Parcelable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is AutoPayRegistration &&
                autoPayId == other.autoPayId &&
                operatorId == other.operatorId &&
                vehicles == other.vehicles &&
                paymentMethod == other.paymentMethod &&
                status == other.status
    }

    override fun hashCode(): Int {
        var result = autoPayId
        // Each step multiplies the running total by 31 before adding the next field, so with
        // autoPayId 1 and operatorId 2 the total is 33 here; overflow simply wraps.
        result = 31 * result + operatorId
        result = 31 * result + vehicles.hashCode()
        result = 31 * result + (paymentMethod?.hashCode() ?: 0)
        result = 31 * result + status.hashCode()
        return result
    }

    override fun toString(): String =
        "AutoPayRegistration(autoPayId=$autoPayId, operatorId=$operatorId, vehicles=$vehicles, paymentMethod=$paymentMethod, status=$status)"

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeInt(autoPayId)
        writeInt(operatorId)
        // The count tells the reader how many vehicles follow and sizes its list; a count of 0
        // writes no vehicles, and the reader's 1..0 range then runs no reads.
        writeInt(vehicles.count())
        vehicles.forEach { writeParcelable(it, flags) }
        writeParcelable(paymentMethod, flags)
        writeString(status.name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AutoPayRegistration> = object : Parcelable.Creator<AutoPayRegistration> {
            override fun newArray(size: Int): Array<AutoPayRegistration?> = arrayOfNulls(size)

            override fun createFromParcel(parcel: Parcel): AutoPayRegistration = parcel.run {
                val autoPayId = readInt()
                val operatorId = readInt()
                val vehiclesCount = readInt()
                val vehicles = ArrayList<Vehicle>(vehiclesCount)
                (1..vehiclesCount).forEach { _ ->
                    vehicles.add(readParcelable(AutoPayRegistration::class.java.classLoader))
                }
                val paymentMethod = readParcelable<PaymentCard>(AutoPayRegistration::class.java.classLoader)
                // The status comes back through valueOf, which throws if the stored name matches
                // no AccountStatus constant.
                val status = AccountStatus.valueOf(readString()!!)
                AutoPayRegistration(autoPayId, operatorId, vehicles, paymentMethod, status)
            }
        }
    }
}
