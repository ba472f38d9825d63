/*
 * Carries nullable "SetupToken" and "ReferenceId" strings, plus the message inherited from
 * MessageResponse.
 */
package api.model.response

import com.google.gson.annotations.SerializedName

data class GetThreeDsResponse(
    @SerializedName("SetupToken") val setupToken: String?,
    @SerializedName("ReferenceId") val referenceId: String?
) : MessageResponse()
