/*
 * Immutable body carrying the contact details for a callback: first and last name, contact number,
 * email and company name. Each value is nullable, and Gson writes them under capitalized keys. Two
 * objects are equal when all five values match, with two nulls counting as a match. hashCode
 * combines the same five fields, so equal objects share a hash.
 */
package app.account.request

import com.google.gson.annotations.SerializedName

class PostUserCallBackDetailsRequest (
                                                   @SerializedName("FirstName")
                                                   private val firstName: String?,
                                                   @SerializedName("LastName")
                                                   private val lastName: String?,
                                                   @SerializedName("ContactNumber")
                                                   private val contactNumber: String?,
                                                   @SerializedName("Email")
                                                   private val email: String?,
                                                   @SerializedName("CompanyName")
                                                   private val companyName: String?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PostUserCallBackDetailsRequest) return false

        return firstName == other.firstName &&
        lastName == other.lastName &&
        contactNumber == other.contactNumber &&
        email == other.email &&
        companyName == other.companyName
    }

    /**
     * Starts from firstName's hash, or 0 when it is null, then multiplies by 31 before adding each
     * later field, so reordering these lines changes every hash.
     */
    override fun hashCode(): Int {
        var result = firstName?.hashCode() ?: 0
        result = 31 * result + (lastName?.hashCode() ?: 0)
        result = 31 * result + (contactNumber?.hashCode() ?: 0)
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (companyName?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints every field, contact number and email included, and shows a null value as the text
     * null.
     */
    override fun toString(): String {
        return "PostUserCallBackDetailsRequest(firstName=$firstName, lastName=$lastName, contactNumber=$contactNumber, email=$email, companyName=$companyName)"
    }
}
