/*
 * Mutable body for updating a PCN record. All five fields start null, and callers set them before
 * Gson writes them under capitalized keys.
 */
package app.account.request

import com.google.gson.annotations.SerializedName

class PcnUpdateRequest {
    @SerializedName("PcnReference")
    var pcnReference: String? = null

    @SerializedName("PcnDatetime")
    var pcnDatetime: String? = null

    @SerializedName("Email")
    var email: String? = null

    @SerializedName("Auditlink")
    var auditlink: String? = null

    @SerializedName("AddressId")
    var addressId: String? = null
}
