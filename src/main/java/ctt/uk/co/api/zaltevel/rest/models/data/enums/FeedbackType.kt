/*
 * Feedback categories that Gson maps to the codes "1" to "3", matching value.
 */
package ctt.uk.co.api.zaltevel.rest.models.data.enums

import com.google.gson.annotations.SerializedName

enum class FeedbackType(val value: Int) {
    @SerializedName("1")GENERAL_FEEDBACK(1),
    @SerializedName("2")UNPAID_SESSION(2),
    @SerializedName("3")UNHAPPY_REVIEW(3)
}
