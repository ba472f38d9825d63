/*
 * Parses a "Categories" list of DeleteAccountCategory, which is null when the key is absent.
 */
package api.model.response

import app.account.model.DeleteAccountCategory
import com.google.gson.annotations.SerializedName

class CategoriesResponse : BaseResponse() {
    @SerializedName("Categories") val categories: List<DeleteAccountCategory>? = null
}
