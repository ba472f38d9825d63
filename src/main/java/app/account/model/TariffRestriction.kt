/*
 * Holds one named restriction and its text value as read by Gson; both may be null, two
 * restrictions are equal when both strings match, and a null name or value counts as 0 in the
 * hash.
 */
package app.account.model

import com.google.gson.annotations.SerializedName

class TariffRestriction(
    @field:SerializedName("Name") val name: String?,
    @field:SerializedName("Value") val value: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is TariffRestriction &&
                name == other.name &&
                value == other.value
    }

    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "TariffRestriction(name=$name, value=$value)"
}
