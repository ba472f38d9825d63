/*
 * Wraps a nullable "Registrations" list of AutoPayRegistration; equality compares only that list.
 */
package api.model.response

import app.account.model.AutoPayRegistration
import com.google.gson.annotations.SerializedName

data class GetAutoPayRegistrationsResponse(
    @SerializedName("Registrations") val registrations: ArrayList<AutoPayRegistration>?
) : BaseResponse()
