/*
 * Models a delete-account category with its list of DeleteAccountReason entries, filled by Gson
 * and flattened to Android Parcels. writeToParcel writes the id, the name, the reason count and
 * then each reason in turn, and createFromParcel must read them back in exactly that order.
 * Equality and hashing cover all three fields.
 */
package app.account.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class DeleteAccountCategory(
    @SerializedName("Id")
    val id: Int,
    @SerializedName("Name")
    val name: String,
    @SerializedName("Reasons")
    val reasons: List<DeleteAccountReason>

) : Parcelable {

    companion object CREATOR : Parcelable.Creator<DeleteAccountCategory> {

        override fun createFromParcel(source: Parcel): DeleteAccountCategory {
            return DeleteAccountCategory(
                source.readInt(),
                source.readString()!!,
                run {
                    // Reads the count that writeToParcel wrote, then decodes that many reasons
                    // from the same parcel; for 2 reasons the loop runs twice and consumes two
                    // id/name pairs.
                    var reasonsSize = source.readInt()
                    val reasonsList = ArrayList<DeleteAccountReason>(reasonsSize)
                    while (0 != reasonsSize) {
                        reasonsList.add(DeleteAccountReason.CREATOR.createFromParcel(source))
                        reasonsSize--
                    }
                    reasonsList
                }
            )
        }

        override fun newArray(size: Int): Array<DeleteAccountCategory?> {
            return Array(size) { null }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeleteAccountCategory) return false

        return id == other.id
                && name == other.name
                && reasons == other.reasons
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name.hashCode()
        result = 31 * result + reasons.hashCode()
        return result
    }

    override fun toString(): String {
        return "DeleteAccountCategory(id=$id, name=$name, reasons=$reasons)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeInt(reasons.size)
        reasons.forEach {
            it.writeToParcel(dest, 0)
        }
    }

}
