package ctt.uk.co.api.zaltevel.rest.models.request

import androidx.annotation.Keep
import te.c_2

data class PostResourceAccessTokenRequest(
    @field:c_2("ResourceTypeId")
    var resourceTypeId: Int = 0,
    @field:c_2("Identifier")
    var identifier: String? = null
) {
    @Keep
    companion object
}
