/*
 * Holds one named fee and its value as read by Gson, both kept as text and possibly null; equality
 * compares the two strings, and a null one counts as 0 in the hash.
 */
package app.account.model

import com.google.gson.annotations.SerializedName

class TariffFee(
    @field:SerializedName("Name") val name: String?,
    @field:SerializedName("Value") val value: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is TariffFee &&
                name == other.name &&
                value == other.value
    }

    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "TariffFee(name=$name, value=$value)"
}
