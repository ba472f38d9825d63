/*
 * Open wrapper for one "Session" object, which is null when the key is absent; subclasses may add
 * fields.
 */
package api.model.response

import app.account.model.ParkingSession2
import com.google.gson.annotations.SerializedName

open class SessionResponse : BaseResponse() {
    @SerializedName("Session") val session: ParkingSession2? = null
}
