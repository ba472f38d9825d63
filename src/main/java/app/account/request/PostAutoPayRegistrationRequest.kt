/*
 * Immutable body for an auto-pay registration, holding an operator id, a list of vrms strings and
 * an optional card id. Two lists are equal when they hold the same strings in the same order.
 */
package app.account.request

import com.google.gson.annotations.SerializedName

class PostAutoPayRegistrationRequest (
    @SerializedName("operatorId")
    private val operatorId: Int,
    @SerializedName("vrms")
    private val vrms: ArrayList<String>,
    @SerializedName("cardId")
    private val cardId: String?
){

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PostAutoPayRegistrationRequest) return false

        return operatorId == other.operatorId &&
        vrms == other.vrms &&
        cardId == other.cardId
    }

    /**
     * Starts from operatorId itself, so operatorId 2 with an empty list (hash 1) and null cardId
     * gives 31 * (31 * 2 + 1) = 1953.
     */
    override fun hashCode(): Int {
        var result = operatorId
        result = 31 * result + vrms.hashCode()
        result = 31 * result + (cardId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PostAutoPayRegistrationRequest(operatorId=$operatorId, vrms=$vrms, cardId=$cardId)"
    }
}
