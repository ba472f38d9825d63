/*
 * Holds one named set of service endpoints and OAuth client credentials, filled by Gson from JSON
 * keys that match the property names. Every field is a nullable var, so a missing key leaves null.
 * equals and hashCode both cover all eight fields, so two configs match only when every value
 * matches.
 */
package app.account.model

import com.google.gson.annotations.SerializedName

class EnvironmentConfig {

    @SerializedName("name")
    var name: String? = null

    @SerializedName("baseUrl")
    var baseUrl: String? = null

    @SerializedName("oAuthUrl")
    var oAuthUrl: String? = null

    @SerializedName("clientId")
    var clientId: String? = null

    @SerializedName("clientSecret")
    var clientSecret: String? = null

    @SerializedName("tokeniseUrl")
    var tokeniseUrl: String? = null

    @SerializedName("paymentOAuthUrl")
    var paymentOAuthUrl: String? = null

    @SerializedName("zonesMicroserviceUrl")
    var zonesMicroserviceUrl: String? = null

    /**
     * Returns only the name, or an empty string when name is null, so credentials and URLs never
     * appear in this text.
     */
    override fun toString(): String = name ?: ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EnvironmentConfig) return false

        return name == other.name &&
        baseUrl == other.baseUrl &&
        oAuthUrl == other.oAuthUrl &&
        clientId == other.clientId &&
        clientSecret == other.clientSecret &&
        tokeniseUrl == other.tokeniseUrl &&
        paymentOAuthUrl == other.paymentOAuthUrl &&
        zonesMicroserviceUrl == other.zonesMicroserviceUrl
    }

    /**
     * Folds the fields in declaration order with multiplier 31, and a null counts as 0, so a
     * config with every field null hashes to 0.
     */
    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (baseUrl?.hashCode() ?: 0)
        result = 31 * result + (oAuthUrl?.hashCode() ?: 0)
        result = 31 * result + (clientId?.hashCode() ?: 0)
        result = 31 * result + (clientSecret?.hashCode() ?: 0)
        result = 31 * result + (tokeniseUrl?.hashCode() ?: 0)
        result = 31 * result + (paymentOAuthUrl?.hashCode() ?: 0)
        result = 31 * result + (zonesMicroserviceUrl?.hashCode() ?: 0)
        return result
    }
}
