/*
 * Open wrapper for a "Titles" string list, which is null when the key is absent.
 */
package api.model.response

import com.google.gson.annotations.SerializedName

open class TitlesResponse : BaseResponse() {
    @SerializedName("Titles") val titles: ArrayList<String>? = null
}
