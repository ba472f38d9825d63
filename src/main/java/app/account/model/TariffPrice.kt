/*
 * Describes one price within a tariff period as Gson reads it, with optional lists of vehicle and
 * fuel-type restriction strings; equality compares all four fields, the lists by content and
 * order.
 */
package app.account.model

import com.google.gson.annotations.SerializedName

class TariffPrice(
    @field:SerializedName("Description") val description: String?,
    @field:SerializedName("Price") val price: String?,
    @field:SerializedName("VehicleRestrictions") val vehicleRestrictions: ArrayList<String>?,
    @field:SerializedName("FuelTypeRestrictions") val fuelTypeRestrictions: ArrayList<String>?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is TariffPrice &&
                description == other.description &&
                price == other.price &&
                vehicleRestrictions == other.vehicleRestrictions &&
                fuelTypeRestrictions == other.fuelTypeRestrictions
    }

    override fun hashCode(): Int {
        // With every field null the hash is 0; each non-null field is folded in by multiplying the
        // total by 31 and adding its hash, so the result depends on field order as well as values.
        var result = description?.hashCode() ?: 0
        result = 31 * result + (price?.hashCode() ?: 0)
        result = 31 * result + (vehicleRestrictions?.hashCode() ?: 0)
        result = 31 * result + (fuelTypeRestrictions?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "TariffPrice(description=$description, price=$price, vehicleRestrictions=$vehicleRestrictions, fuelTypeRestrictions=$fuelTypeRestrictions)"
}
