/*
 * Open wrapper for a "Sessions" list of ParkingSession2, which is null when the key is absent.
 */
package api.model.response

import app.account.model.ParkingSession2
import com.google.gson.annotations.SerializedName

open class SessionsResponse : BaseResponse() {
    @SerializedName("Sessions") val sessions: ArrayList<ParkingSession2>? = null
}
