/*
 * Groups the periods of one tariff under a validity string, as Gson reads them; either part may be
 * null. Equality and hashing follow the periods list in order, so they also depend on each
 * TariffPeriod2 and its prices.
 */
package app.account.model

import com.google.gson.annotations.SerializedName

class TariffSummaryTariff(
    @field:SerializedName("Validity") val validity: String?,
    @field:SerializedName("Periods") val periods: ArrayList<TariffPeriod2>?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is TariffSummaryTariff &&
                validity == other.validity &&
                periods == other.periods
    }

    override fun hashCode(): Int {
        var result = validity?.hashCode() ?: 0
        result = 31 * result + (periods?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "TariffSummaryTariff(validity=$validity, periods=$periods)"
}
