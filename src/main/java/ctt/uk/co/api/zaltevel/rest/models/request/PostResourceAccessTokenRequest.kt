/*
 * Defines a Gson request body carrying a resource type id, which defaults to 0, and an optional
 * identifier.
 */
package ctt.uk.co.api.zaltevel.rest.models.request

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

data class PostResourceAccessTokenRequest(
    @field:SerializedName("ResourceTypeId")
    var resourceTypeId: Int = 0,
    @field:SerializedName("Identifier")
    var identifier: String? = null
) {
    @Keep
    companion object
}
