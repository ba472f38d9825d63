/*
 * Immutable body for changing an auto-pay registration. It holds the vrms list and an optional
 * card id but no operator id, and equality and hashing use only these two values.
 */
package app.account.request

import com.google.gson.annotations.SerializedName

class PutAutoPayRegistrationRequest (
    @SerializedName("vrms")
    private val vrms: ArrayList<String>,
    @SerializedName("cardId")
    private val cardId: String?
){

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PutAutoPayRegistrationRequest) return false

        return vrms == other.vrms &&
        cardId == other.cardId
    }

    /**
     * An empty list hashes to 1, so an empty list with a null cardId gives 31.
     */
    override fun hashCode(): Int {
        var result = vrms.hashCode()
        result = 31 * result + (cardId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PutAutoPayRegistrationRequest(vrms=$vrms, cardId=$cardId)"
    }
}
