/*
 * Carries a single "Count" value from JSON, which reads 0 when the key is absent.
 */
package api.model.response

import com.google.gson.annotations.SerializedName

open class CountResponse : BaseResponse() {
    @SerializedName("Count") val count: Int = 0
}
