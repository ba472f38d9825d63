/*
 * Describes an outgoing conversation request that is turned into a Uri. Fluent setters return this
 * so calls can be chained before buildUri. buildUri starts from baseUri with its query cleared, or
 * from an empty builder, and appends encodedPath. It then adds the post value under postKey, every
 * entry of queries, and the conversation id as "id". Entities, referer and source are kept only
 * inside queries. Subclasses override encodedPath, postKey and postValue to change the endpoint
 * and the main parameter.
 */
package com.welrolix.nanoengine.model.conversation.statement

import android.net.Uri
import com.welrolix.nanoengine.TokenEncoder
import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.utils.IdAndTimeGenerator
import kotlin.jvm.Transient

/**
 * Base class to a nano engine search query and response
 */
@SuppressWarnings("WeakerAccess")
open class StatementRequest : SourcedStatement {

    /**
     * Marked transient, so Gson's default serialization skips it, like the other transient fields
     * here. Set only through conversationId().
     */
    @Transient
    var conversationId: String? = null
        private set

    // stored in the request queries
    var entities: String?
        get() = queries["entities"]
        /**
         * Assigning null leaves any existing "entities" entry in place instead of removing it.
         */
        private set(value) {
            if (value != null) queries["entities"] = value
        }

    // stored in the request queries
    private var referer: String?
        get() = queries["referer"] ?: "MISSING"
        set(value) {
            if (value != null) {
                queries["referer"] = value
            }
        }

    @Transient
    var queries: HashMap<String, String> = hashMapOf()
        /**
         * The protected setter lets subclasses replace the whole map.
         */
        protected set

    @Transient
    open var encodedPath: String = "api/conversation/v1/statement"

    @Transient
    protected var baseUri: Uri? = null

    @Transient
    var callback: OnStatementResponse? = null
        private set


    constructor() : super()

    constructor(base: Uri? = null) : this() {
        this.baseUri = base
    }

    @JvmOverloads
    constructor(text: String,
                timestamp: Long = IdAndTimeGenerator.generateTimestamp(),
                scope: NotificationScope = NotificationScope.UnknownScope
    ) : super(text, timestamp, scope)

    /**
     * After the super call, a non-null source is copied into the "src" query, and sId is carried
     * over.
     */
    internal constructor(outgoingStatement: SourcedStatement) : super(
            outgoingStatement.text, outgoingStatement.timestamp, outgoingStatement.scope, outgoingStatement.source) {

        source?.let { appendQuery("src", it) }
        sId = outgoingStatement.sId

    }

    /**
     * Copies sId, callback and baseUri but starts with a new empty queries map, so query entries
     * from the original are not carried over.
     */
    constructor(statementRequest: StatementRequest) : super(
            statementRequest.text, statementRequest.timestamp, statementRequest.scope) {

        sId = statementRequest.sId

        callback = statementRequest.callback
        baseUri = statementRequest.baseUri
    }

    protected open val postKey: String
        get() = "statement"

    fun getStatement(): String = text

    fun entities(entities: String?): StatementRequest {
        this.entities = entities
        return this
    }

    fun appendQuery(key: String, value: String): StatementRequest {
        queries[key] = value
        return this
    }

    fun baseUri(uri: Uri?): StatementRequest {
        this.baseUri = uri
        return this
    }

    open fun buildUri(): Uri.Builder {
        // clearQuery drops any query already present on baseUri, so only this request's parameters
        // appear after the appended path.
        val builder = (baseUri?.buildUpon()?.clearQuery() ?: Uri.Builder())
                .appendEncodedPath(encodedPath)

        // Example: text "hi" adds statement=hi with the default postKey. Blank text adds no such
        // parameter.
        postValue?.takeIf { it.isNotBlank() }?.also { builder.appendQueryParameter(postKey, it) }

        // Entries come from a HashMap, so the order of these parameters is not fixed.
        queries.forEach {
            builder.appendQueryParameter(it.key, it.value)
        }
        builder.appendQueryParameter("id", conversationId)

        return builder
    }

    /**
     * Defaults to the statement text. Subclasses can send a different value under their own
     * postKey.
     */
    protected open val postValue: String
        get() = text

    fun callback(callback: OnStatementResponse?): StatementRequest {
        this.callback = callback
        return this
    }

    fun conversationId(conversationId: String): StatementRequest {
        this.conversationId = conversationId
        return this
    }

    /**
     * Only text is encoded here. Other query values are appended as they are.
     */
    open fun encode(statementTokenizer: TokenEncoder): StatementRequest {
        text = statementTokenizer.encode(text)
        return this
    }

    fun referer(referer: String?): StatementRequest {
        this.referer = referer
        return this
    }

    /**
     * Replaces text, which is also the default post value used by buildUri.
     */
    fun statement(statement: String): StatementRequest {
        this.text = statement
        return this
    }

}
