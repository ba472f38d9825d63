/*
 * Holds a county entry that Gson reads from the Id and County keys, with value equality over both
 * nullable fields.
 */
package app.account.model

import com.google.gson.annotations.SerializedName

class County(
        @SerializedName("Id") val id: String?,
        @SerializedName("County") val county: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is County) return false
        return id == other.id && county == other.county
    }

    override fun hashCode(): Int {
        // A null field adds 0, so equal objects that hold nulls still get the same hash.
        var result = id?.hashCode() ?: 0
        result = 31 * result + (county?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "County(id=$id, county=$county)"
    }
}
