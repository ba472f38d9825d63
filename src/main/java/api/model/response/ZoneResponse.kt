/*
 * Holds one "Zone" object, declared var so it can be replaced after parsing.
 */
package api.model.response

import app.account.model.ParkingZone
import com.google.gson.annotations.SerializedName

open class ZoneResponse : BaseResponse() {
    @SerializedName("Zone") var zone: ParkingZone? = null
}
