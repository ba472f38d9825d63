/*
 * Wraps the "Counties" list; data-class equality compares only this list, not inherited fields.
 */
package api.model.response

import app.account.model.County
import com.google.gson.annotations.SerializedName

data class GetAddressCountiesResponse(
    @SerializedName("Counties") var counties: ArrayList<County>
) : BaseResponse()
