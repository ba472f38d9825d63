/*
 * Order data deserialized by Gson from the serialized names; only transactionId is readable
 * outside the class, and the type is not Parcelable.
 */
package app.account.model

import com.google.gson.annotations.SerializedName

data class OrderDetails(
    @field:SerializedName("OrderNumber") private var orderNumber: String? = null,
    @field:SerializedName("Amount") private var amount: Int = 0,
    @field:SerializedName("CurrencyCode") private var currencyCode: String? = null,
    @field:SerializedName("OrderChannel") private var orderChannel: String? = null,
    @field:SerializedName("TransactionId") var transactionId: String? = null
)
