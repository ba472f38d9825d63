/*
 * Payment methods, currently only AUTOPAY, whose serialized name and value are both "APAY".
 */
package ctt.uk.co.api.zaltevel.rest.models.data.enums

import com.google.gson.annotations.SerializedName

enum class PaymentMethod(val value: String) {
    @SerializedName("APAY") AUTOPAY("APAY")
}
