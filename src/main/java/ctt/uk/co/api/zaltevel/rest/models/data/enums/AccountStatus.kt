/*
 * Account states that Gson maps to and from the strings "1" and "2", with value holding the same
 * number.
 */
package ctt.uk.co.api.zaltevel.rest.models.data.enums

import com.google.gson.annotations.SerializedName

enum class AccountStatus(val value: Int) {
    @SerializedName("1") ACTIVE(1),
    @SerializedName("2") SUSPENDED(2)
}
