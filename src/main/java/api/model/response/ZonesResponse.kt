/*
 * Holds a mutable, nullable "Zones" list of ParkingZone, which is null when the key is missing.
 */
package api.model.response

import app.account.model.ParkingZone
import com.google.gson.annotations.SerializedName

open class ZonesResponse : BaseResponse() {
    @SerializedName("Zones") var zones: ArrayList<ParkingZone>? = null
}
