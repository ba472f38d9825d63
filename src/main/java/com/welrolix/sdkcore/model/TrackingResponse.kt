/*
 * Parsed tracking reply. A non-null "Error" string becomes an SdkError coded tracking_error, and
 * "sid" holds the session id, which is read-only outside the class.
 */
package com.welrolix.sdkcore.model

import com.google.gson.annotations.SerializedName
import com.welrolix.sdkcore.utils.SdkError

class TrackingResponse {

    @SerializedName(value = "Error")
    private var errorData : String? = null

    val error: SdkError?
        get() = errorData?.let {
            SdkError("tracking_error", it)
        }

    @SerializedName(value = "sid")
    var sessionId:String? = null
        private set
}
