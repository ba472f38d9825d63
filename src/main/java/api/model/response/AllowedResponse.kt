/*
 * Holds the "Allowed" flag parsed by Gson, which stays false when the key is missing.
 */
package api.model.response

import com.google.gson.annotations.SerializedName

class AllowedResponse : BaseResponse() {
    @SerializedName("Allowed") val allowed: Boolean = false
}
