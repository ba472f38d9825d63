/*
 * Top level of the tariff data Gson reads: lists of fees, restrictions and tariffs, each of which
 * may be null, plus free-text notes and a last-updated string kept as text rather than parsed.
 */
package app.account.model

import com.google.gson.annotations.SerializedName

class TariffSummary(
    @field:SerializedName("Fees") val fees: ArrayList<TariffFee>?,
    @field:SerializedName("Restrictions") val restrictions: ArrayList<TariffRestriction>?,
    @field:SerializedName("Tariffs") val tariffs: ArrayList<TariffSummaryTariff>?,
    @field:SerializedName("Notes") val notes: String?,
    @field:SerializedName("LastUpdated") val lastUpdated: String?
) {
    /**
     * Equality reaches down through the nested lists to TariffFee, TariffRestriction and
     * TariffSummaryTariff, and from there to periods and prices, so two summaries match only when
     * every nested value matches in the same order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is TariffSummary &&
                fees == other.fees &&
                restrictions == other.restrictions &&
                tariffs == other.tariffs &&
                notes == other.notes &&
                lastUpdated == other.lastUpdated
    }

    override fun hashCode(): Int {
        var result = fees?.hashCode() ?: 0
        result = 31 * result + (restrictions?.hashCode() ?: 0)
        result = 31 * result + (tariffs?.hashCode() ?: 0)
        result = 31 * result + (notes?.hashCode() ?: 0)
        result = 31 * result + (lastUpdated?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "TariffSummary(fees=$fees, restrictions=$restrictions, tariffs=$tariffs, notes=$notes, lastUpdated=$lastUpdated)"
}
