/*
 * Pairs a period description with the prices that apply in it, as Gson reads them. Equality
 * compares the price lists element by element in order, so the same prices in another order make a
 * different period.
 */
package app.account.model

import com.google.gson.annotations.SerializedName

class TariffPeriod2(
    @field:SerializedName("Description") val description: String?,
    @field:SerializedName("Prices") val prices: ArrayList<TariffPrice>?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is TariffPeriod2 &&
                description == other.description &&
                prices == other.prices
    }

    override fun hashCode(): Int {
        var result = description?.hashCode() ?: 0
        result = 31 * result + (prices?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "TariffPeriod(description=$description, prices=$prices)"
}
