/*
 * Holds the credentials and settings of one bot account and turns them into what outgoing requests
 * need: a base URI, HTTP headers, a referrer string and a context string. Setting userId writes a
 * Cookie entry into httpHeaders. The entity properties read and write a lazily created
 * AccountEntities. welcomeMessage reads and writes through the object returned by info().
 * getBaseUri picks its authority in this order: host, then domain, then the account name.
 */
package com.welrolix.nanoengine.bot

import android.net.Uri
import androidx.annotation.StringDef
import com.google.gson.annotations.SerializedName
import com.welrolix.nanoengine.AccountCredentials
import com.welrolix.nanoengine.channel.request.SessionInfo
import com.welrolix.nanoengine.channel.request.welcomeMessage

/**
 * A Bot account type.
 *
 * @property account - The names of the Bot account.
 * @property knowledgeBase - The knowledge base name.
 * Optional param.
 * @property domain - The base domain name. Optional param.
 */

open class BotAccount @JvmOverloads constructor(
    apiKey: String,
    var account: String? = null,
    @SerializedName("kb")
    var knowledgeBase: String? = null,
    var domain: String? = null,
    var contexts: Map<String, String>? = null
) : AccountCredentials(apiKey) {

    @Retention(AnnotationRetention.SOURCE)
    @StringDef(None, MissingEntities, InitializationEntities)
    annotation class EntitiesType

    private var baseUri: Uri? = null

    private var mDebug: Boolean = false

    var host: String? = null

    var lastConversation: SessionInfo = this.info()

    internal val accountEntities by lazy {
        AccountEntities()
    }

    val httpHeaders = mutableMapOf<String, String>()

    var userId: String? = null
        set(value) {
            // A null userId is ignored, so the earlier value and its Cookie header stay in place;
            // for example "abc" gives "bc.visitor_token=abc; u=abc".
            if (value != null) {
                field = value
                httpHeaders.put("Cookie", formatUserToken(value))
            }
        }

    var welcomeMessage: String?
        get() = this.info().welcomeMessage
        set(value) {
            this.info().welcomeMessage = value
        }

    var entities : Array<String>
        get() = accountEntities.missingEntities
        set(value) { accountEntities.missingEntities = value }

    var initializationEntities: Map<String, String>
        get() = accountEntities.initializationEntities
        set(value) {
            accountEntities.initializationEntities = value
        }

    var referrer: String? = null
        get() = "app/com.welrolix.nanoengine/Android/420/${field ?: "mobile"}"

    /**
     * Joins the contexts as key:value pairs, so {a=1, b=2} gives "a:1,b:2"; a null map gives null
     * and an empty map gives an empty string.
     */
    val context
        get(): String? =
            contexts?.map {pair -> "${pair.key}:${pair.value}" }?.joinToString(",")

    fun getBaseUri(): Uri.Builder = getBaseUriBuilder()

    private fun formatUserToken(token: String) = "bc.visitor_token=$token; u=$token"

    /**
     * Uses the host when set, else the domain, else the account's own subdomain.
     */
    private fun getBaseUriBuilder(): Uri.Builder {

        // With a null account no authority or path is set, and the bare https builder is returned.
        var uri = Uri.Builder().scheme("https")

        this.account?.let {

            // A set host wins, keeps its own scheme, and gets "~account" appended; a domain is
            // used only if it is not blank, and it also gets "~account" as the path.
            this.host?.let {host ->
                uri = Uri.parse(host).buildUpon().apply {
                    appendEncodedPath("~${this@BotAccount.account}")
                }

            } ?: this.domain.takeIf { !it.isNullOrBlank() }?.let { domain ->
                uri.authority("$domain.kbservice.example").appendEncodedPath("~$it")

            } ?: uri.authority("$it.kbservice-api.example")
        }

        return uri
    }

    /**
     * Two accounts are equal only when they share an apiKey and a non-null account; a String equal
     * to the apiKey also counts as equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is BotAccount)
            this.apiKey() == other.apiKey() && account != null && account == other.account
        else other is String && this.apiKey() == other
    }

    /**
     * Sets the property the same way, so the null check and the Cookie header apply here too.
     */
    fun userId(userId: String) {
        this.userId = userId
    }

    override fun toString(): String = "Bot-${this.account} (KB-${this.knowledgeBase})"

    companion object {
        /**
         * These are the values accepted by EntitiesType.
         */
        const val None = "0"
        const val MissingEntities = "supportEntities"
        const val InitializationEntities = "entities"
    }
}
