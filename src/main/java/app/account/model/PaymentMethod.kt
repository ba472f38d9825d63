/*
 * Describes a payment method read by Gson, with a type, a name, an availability flag and the
 * accepted card type names. It passes 5 to the IdHolder constructor and assigns id = 5 again in
 * init.
 */
package app.account.model

import com.google.gson.annotations.SerializedName

class PaymentMethod : IdHolder(5) {

    init {
        id = 5
    }

    @SerializedName("Type")
    var type: Int = 0

    @SerializedName("Name")
    var name: String = ""

    @SerializedName("CanUse")
    var canUse: Boolean = false

    @SerializedName("AcceptedPaymentCardTypes")
    var acceptedPaymentCardTypes: ArrayList<String>? = null

    /**
     * Equality and hashing use only the four Gson fields, and the inherited id plays no part.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is PaymentMethod) return false

        // The card type lists must match element by element in order, and null equals only null.
        return type == other.type
                && name == other.name
                && canUse == other.canUse
                && acceptedPaymentCardTypes == other.acceptedPaymentCardTypes
    }

    override fun hashCode(): Int {
        var result = type
        result = 31 * result + name.hashCode()
        result = 31 * result + (if (canUse) 1 else 0)
        result = 31 * result + (acceptedPaymentCardTypes?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ThirdPartyPaymentMethod(type=$type, name=$name, " +
                "canUse=$canUse, acceptedPaymentCardTypes=$acceptedPaymentCardTypes)"
    }
}
