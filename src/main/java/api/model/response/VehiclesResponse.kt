/*
 * Holds a "Preferred" string and the "Vehicles" list. The list stays empty rather than null when
 * its key is missing.
 */
package api.model.response

import app.account.model.Vehicle
import com.google.gson.annotations.SerializedName

open class VehiclesResponse : BaseResponse() {
    @SerializedName("Preferred") val preferred: String? = null
    @SerializedName("Vehicles") val vehicles: ArrayList<Vehicle> = arrayListOf()
}
