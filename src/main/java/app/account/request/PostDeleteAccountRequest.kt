/*
 * Immutable body for deleting an account, holding a reason id and an optional comment. The comment
 * defaults to null, so callers may pass only the reason.
 */
package app.account.request

import com.google.gson.annotations.SerializedName

class PostDeleteAccountRequest(
    @SerializedName("ReasonId")
    private val reasonId: Int,
    @SerializedName("Comment")
    private val comment: String? = null
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PostDeleteAccountRequest) return false

        return reasonId == other.reasonId &&
        comment == other.comment
    }

    /**
     * With reasonId 3 and no comment the result is 31 * 3 + 0 = 93.
     */
    override fun hashCode(): Int {
        var result = reasonId
        result = 31 * result + (comment?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PostDeleteAccountRequest(reasonId=$reasonId, comment=$comment)"
    }
}
