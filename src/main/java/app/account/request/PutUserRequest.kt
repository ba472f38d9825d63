/*
 * Mutable body for updating a user profile, covering names, contact details, password change
 * fields, SMS and marketing preferences, vehicles and cards. Gson writes it under capitalized
 * keys. Callers set only the public vars they need and leave the rest null.
 */
package app.account.request

import app.account.model.CardDetails
import app.account.model.MarketingPreferences
import app.account.model.SmsPreferences
import app.account.model.Vehicle
import com.google.gson.annotations.SerializedName

class PutUserRequest {
    @SerializedName("Title")
    var title: String? = null

    @SerializedName("FirstName")
    var firstName: String? = null

    @SerializedName("Surname")
    var surname: String? = null

    @SerializedName("Email")
    var email: String? = null

    @SerializedName("Mobile")
    var mobile: String? = null

    @SerializedName("EmailVATReceipt")
    var emailVatReceipt: Boolean? = null

    @SerializedName("SMSSettings")
    var smsSettings: SmsPreferences? = null

    @SerializedName("Password")
    var password: String? = null

    @SerializedName("CurrentPassword")
    var currentPassword: String? = null

    @SerializedName("CountryCode")
    var countryCode: String? = null

    /**
     * vehicles, cards and trustProviders are private with no setter in this class, so here they
     * stay null, and Gson by default leaves null fields out of the JSON.
     */
    @SerializedName("Vehicles")
    private var vehicles: ArrayList<Vehicle>? = null

    @SerializedName("Cards")
    private var cards: ArrayList<CardDetails>? = null

    @SerializedName("TrustProviders")
    private var trustProviders: Boolean? = null

    @SerializedName("CommunicationPreferences")
    var communicationPreferences: MarketingPreferences? = null

    @SerializedName("VerifyCode")
    var verifyCode: String? = null
}
