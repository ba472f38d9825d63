package com.welrolix.convesationui.bot

import app.chat.action.MessageEvent
import app.chat.action.ScopedState
import app.chat.action.UploadError
import com.welrolix.convesationui.structure.ChatFeatures
import com.welrolix.nanoengine.FeedbackConfig
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.bot.BotEngineHolder
import com.welrolix.nanoengine.bot.WelrolixApi
import com.welrolix.nanoengine.channel.request.isTextOnly
import com.welrolix.nanoengine.channel.session.SessionResponse
import com.welrolix.nanoengine.model.configuration.ChatConfigurationProvider
import com.welrolix.nanoengine.model.conversation.statement.BotStatement
import com.welrolix.nanoengine.model.conversation.statement.OnStatementResponse
import com.welrolix.nanoengine.model.conversation.statement.StatementFactory
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import com.welrolix.nanoengine.nonbot.EntitiesProvider
import com.welrolix.sdkcore.model.EventTrackerHandler
import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.model.SearchResult
import com.welrolix.sdkcore.utils.EventListener
import com.welrolix.sdkcore.utils.SdkError
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response

/**
 * The bot conversation behind a BotChatUIHandler, on the knowledge-base engine
 * (BotEngineHolder): it creates the conversation, posts the user's statements and hands the
 * answers ("message"), the chat states ("state") and the errors ("error") to its listener.
 */
class ChatController(val account: BotAccount) {

    private val engine = BotEngineHolder.initializeConversation(account)

    private val api: WelrolixApi
        get() = BotEngineHolder.API

    private var listener: EventListener? = null

    var configurationProvider: ChatConfigurationProvider? = null
        private set

    var eventTracker: EventTrackerHandler? = null

    private var entitiesProvider: EntitiesProvider? = null

    private val statementTrace = StatementTrace()

    private val registeredFeedback: MutableMap<Long, String> = mutableMapOf()

    private var started = false

    /**
     * True once the conversation exists on the knowledge base and until the chat ends.
     */
    val isActive: Boolean
        get() = started && account.info.id.isNotEmpty()

    /**
     * The article of the answer the user's last question got, for channeling reports and forms.
     */
    val tracedArticleId: Long
        get() = statementTrace.tracedArticleId

    /**
     * The question that started the current exchange.
     */
    val tracedStatement: String?
        get() = statementTrace.getStartingStatement()

    /**
     * The FAQ list the widget configuration offers, if any.
     */
    val faQs: BotStatement?
        get() = configurationProvider?.getFAQs()

    fun setListener(listener: EventListener?) {
        this.listener = listener
    }

    fun setConfigurationProvider(provider: ChatConfigurationProvider?) {
        configurationProvider = provider
    }

    fun setEntitiesProvider(provider: EntitiesProvider?) {
        entitiesProvider = provider
    }

    /**
     * The configured value, or the chat's default for the feature.
     */
    fun isEnabled(featureName: String): Boolean =
        configurationProvider?.isEnabled(featureName, ChatFeatures.isEnabled(featureName))
            ?: ChatFeatures.isEnabled(featureName)

    fun getFeedbackConfig(): FeedbackConfig =
        configurationProvider?.feedbackConfig?.feedbackConfig ?: FeedbackConfig()

    fun onConfigurationUpdate() {}

    /**
     * Creates the conversation; "started" goes to the listener once the knowledge base has it.
     */
    fun startChat(initialStatement: SearchResult?) {
        api.createConversationSession(account, account.info.isTextOnly, account.accountEntities,
            object : OnDataResponse.DefaultDataResponse<SessionResponse>() {

                override fun onResponse(response: Response<SessionResponse>) {
                    val sessionId = response.data?.id
                    if (response.error != null || sessionId == null) {
                        onError(response.error ?: SdkError("conversation_creation_error", "Empty response"))
                        return
                    }
                    account.info.id = sessionId
                    started = true
                    listener?.handleEvent("state", ScopedState("started", NotificationScope.NanoBotScope))
                    initialStatement?.let { post(it) }
                }

                override fun onError(error: SdkError) {
                    listener?.handleEvent("error", UploadError(error))
                }
            })
    }

    /**
     * Posts the statement; the answer comes back as a "message" with the request attached, a
     * failure as a "statement_error" carrying the statement.
     */
    fun post(message: SearchResult) {
        val request = StatementFactory.create(message)

        statementTrace.startTrace()
        statementTrace.addTrace(request)

        engine.postStatement(request, object : OnStatementResponse {

            override fun onResponse(response: Response<BotStatement>) {
                val statement = response.data
                if (response.error != null || statement == null) {
                    onError(response.error ?: SdkError("statement_error", "Empty response"))
                    return
                }
                statement.statementRequest = request
                statementTrace.traceArticleId(statement.articleId)
                listener?.handleEvent("message", MessageEvent(statement, null))
            }

            override fun onError(error: SdkError) {
                listener?.handleEvent("error",
                    UploadError(SdkError("statement_error", error.reason, error.description, message)))
            }
        })
    }

    /**
     * Other requests (articles, feedback, channeling) go to the account's conversation, as the
     * engine's own statements do. A statement callback gets the answer as a statement.
     */
    fun postRequest(request: StatementRequest, callback: OnDataResponse<*>) {
        request.baseUri(account.getBaseUri().build()).conversationId(account.info.id)
        val answer = (callback as? OnStatementResponse)?.let { StatementAnswer(it) } ?: callback
        @Suppress("UNCHECKED_CAST")
        api.postApi(request, answer as OnDataResponse<Any>)
    }

    private class StatementAnswer(private val callback: OnStatementResponse) : OnStatementResponse by callback {

        override fun onResponse(response: Response<BotStatement>) {
            val statement = response.data
            if (response.error != null || statement == null)
                callback.onError(response.error ?: SdkError("statement_error", "Empty response"))
            else
                callback.onResponse(statement)
        }
    }

    /**
     * The article the widget configuration opens the chat with; an empty statement when none is
     * configured.
     */
    fun getWelcomeArticle(callback: OnStatementResponse) {
        val articleId = configurationProvider?.getWelcomeArticleId()
        if (articleId.isNullOrBlank()) {
            callback.onResponse(BotStatement())
            return
        }
        BotEngineHolder.internalAccess.postArticleIdRequest(articleId, callback)
    }

    fun registerFeedback(articleId: Long, feedbackType: String) {
        registeredFeedback[articleId] = feedbackType
    }

    fun getRegisteredFeedback(articleId: Long): String? = registeredFeedback[articleId]

    fun report(status: String, articleId: Long, apiName: String?, statement: String?) {
        api.reportChanneling(status, articleId, apiName, statement)
    }

    fun onPause() {}

    fun onResume() {}

    fun endChat() {
        started = false
        listener?.handleEvent("state", ScopedState("ended", NotificationScope.NanoBotScope))
    }

    fun destruct() {
        started = false
        listener = null
        eventTracker = null
        entitiesProvider = null
        registeredFeedback.clear()
    }
}
