/*
 * Holds one delete-account reason, an id and a name read by Gson, and flattens it to a Parcel as
 * an int and then a string. DeleteAccountCategory writes and reads these reasons inline in its own
 * parcel, so it shares this field order.
 */
package app.account.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class DeleteAccountReason(
        @SerializedName("Id")
        val id: Int,
        @SerializedName("Name")
        val name: String
): Parcelable{

    companion object CREATOR : Parcelable.Creator<DeleteAccountReason> {

        override fun createFromParcel(source: Parcel): DeleteAccountReason {
            return DeleteAccountReason(
                    source.readInt(),
                    source.readString()!!
            )
        }

        override fun newArray(size: Int): Array<DeleteAccountReason?> {
            return Array(size) { null }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeleteAccountReason) return false

        return id == other.id
                && name == other.name
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name.hashCode()
        return result
    }

    override fun toString(): String {
        return "DeleteAccountReason(id=$id, name=$name)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
    }


}
