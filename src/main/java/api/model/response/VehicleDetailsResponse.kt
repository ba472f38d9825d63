/*
 * Reads a "Vehicle" object and a private "VehicleId" string; only the vehicle can be read from
 * outside.
 */
package api.model.response

import app.account.model.Vehicle
import com.google.gson.annotations.SerializedName

open class VehicleDetailsResponse : BaseResponse() {
    @SerializedName("VehicleId") private val vehicleId: String? = null
    @SerializedName("Vehicle") val vehicle: Vehicle? = null
}
