/*
 * Runs the feedback flow for a bot answer through the UI handler and the injected request poster.
 * handleMessage shows a FeedbackElement, and a type choice posts a FeedbackRequest. After
 * approval, a positive answer wraps up and offers channel options, while a negative one shows
 * configured negative options plus channels, which can lead to a free-text prompt that submit
 * sends. prevEventId links follow-up requests to the first accepted one, and pendingUserFeedback
 * holds the statement and reason while text is awaited. clear resets this shared state;
 * postRequest must be assigned by the owner, because the default drops requests.
 */
package com.welrolix.convesationui.bot

import android.content.Context
import com.welrolix.convesationui.structure.convert.ChatElementFactory
import com.welrolix.convesationui.structure.elements.FeedbackElement
import com.welrolix.convesationui.structure.elements.IncomingElement
import com.welrolix.convesationui.structure.elements.OptionsElement
import com.welrolix.convesationui.structure.elements.OutgoingElement
import com.welrolix.convesationui.structure.feedback.FeedbackOption
import com.welrolix.convesationui.structure.handlers.FeedbackElementHandler
import com.welrolix.nanoengine.FeedbackConfig
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.channel.ApprovalResponse
import com.welrolix.nanoengine.channel.ChannelsHolder
import com.welrolix.nanoengine.channel.request.ChannelingRequest
import com.welrolix.nanoengine.channel.request.FeedbackRequest
import com.welrolix.nanoengine.model.conversation.statement.BaseStatement
import com.welrolix.nanoengine.model.conversation.statement.SourcedStatement
import com.welrolix.nanoengine.model.conversation.statement.StatementOption
import com.welrolix.nanoengine.model.conversation.statement.StatementOption2
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import com.welrolix.nanoengine.model.conversation.statement.BotStatement
import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.model.SearchResult
import com.welrolix.sdkcore.utils.SdkError
import com.welrolix.sdkcore.utils.log
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response
import java.lang.reflect.Type

internal class FeedbackManager(feedbackConfiguration: FeedbackConfig,
                               private val botAccount: BotAccount,
                               ) {

    companion object {
        /**
         * Builds an option whose FeedbackAction of type "type" routes through handleFeedbackAction
         * to onFeedbackTypeSelected with the option's value; a null text becomes an empty label.
         */
        fun feedbackSelectionEventOption(feedback: FeedbackOption, statement: BotStatement): StatementOption2 {
            return StatementOption2(feedback.text ?: "", "feedback_state", "other", statement,
                FeedbackAction("type", feedback.value))
        }
    }

    /**
     * Held as a mutable copy of the constructor argument so the owner can swap configuration after
     * construction; later prompts and texts read it at use time.
     */
    var feedbackConfiguration: FeedbackConfig = feedbackConfiguration

    /**
     * Every UI change goes through this handler; a null result from injectElement is treated as a
     * failed injection and stops the step that depends on it.
     */
    var elementHandler: FeedbackElementHandler = DefaultElementHandler()

    // requests are dropped until a poster is assigned
    var postRequest: (StatementRequest, OnDataResponse<*>) -> Unit = { _, _ -> }

    /**
     * Called only after a request is approved, with the article id and the feedback type that was
     * sent.
     */
    var registerFeedback: (articleId: Long, feedback:String) -> Unit =
        { articleId, feedback -> }

    /**
     * Consulted when a statement's meta has no type; with the default, a fresh element starts with
     * type "none".
     */
    var getRegisteredFeedback: (articleId: Long) -> String? = { "none" }

    /**
     * Reported only for the first feedback of a round: null on success, an error with code
     * "feedback_error" on failure.
     */
    var onFeedbackResult: (SdkError?) -> Unit = { }

    /**
     * The element from the latest handleMessage; getFeedbackElement reuses it when its statement
     * timestamp matches.
     */
    private var feedbackElement: FeedbackElement? = null

    /**
     * Null means no feedback has been accepted in this round; onFeedbackResponse uses that to
     * detect the first response, and follow-up requests carry it.
     */
    private var prevEventId: String? = null
    /**
     * Keys "statement" and "reason", set by alertPending; while non-null, isPending is true and
     * submit sends user text.
     */
    private var pendingUserFeedback: Map<String, Any?>? = null
    private var lastOptions: Long? = null

    /**
     * Echoes the action option as an outgoing message with status 99; the block given to
     * injectElement records the pending feedback and removes removable elements, and the clarify
     * prompt is shown only if the echo was injected.
     */
    private fun alertPending(statement: BotStatement, optionAction: FeedbackConfig.NegativeOption) {
        val optionElement = OutgoingElement(statement = SourcedStatement(optionAction.actionOption ?: "", NotificationScope.NanoBotScope), status = 99)

        elementHandler.injectElement(optionElement) {
            pendingUserFeedback = mapOf("statement" to statement, "reason" to optionAction.reason)
            clearRemovables()
        }?.let {
            elementHandler.injectElement(IncomingElement(statement = BaseStatement(feedbackConfiguration.clarifyBadAnswerPrompt, NotificationScope.NanoBotScope)))
        }
    }

    private fun clearRemovables() {
        elementHandler.removeElements { it.isRemovable }
    }

    /**
     * kb falls back to "MISSING" when the account has no knowledge base; requestText may be null
     * when the answer has no originating request.
     */
    private fun createFeedbackRequest(statement: BotStatement, feedbackType: String,
                                      reason: String? = null, userText: String? = null): FeedbackRequest {

        log(statement.text)

        return FeedbackRequest(statement.articleId, feedbackType, statement).apply {
            kb = botAccount.knowledgeBase ?: "MISSING"
            requestText = statement.statementRequest?.text
            this.reason = reason
            this.userText = userText
        }
    }

    /**
     * Returns the element's timestamp even if injection failed, since the handler's result is not
     * checked.
     */
    private fun <Opt: StatementOption>injectOptions(options: List<Opt>, statement: BotStatement): Long? {
        val optionsElement = OptionsElement(options, statement)
        elementHandler.injectElement(optionsElement)
        return optionsElement.timestamp()
    }

    /**
     * Channel options from the server go to prepareBadFeedbackOption; if channeling fails,
     * postChanneling's onError still shows the negative options for type "negative".
     */
    private fun onBadFeedbackSelected(feedbackRequest: FeedbackRequest) {
        postChanneling(feedbackRequest, clientState = "negativeFeedback") { options ->
            prepareBadFeedbackOption(feedbackRequest, options) }
    }

    /**
     * A null action, such as a failed cast in handleFeedbackAction, is ignored. If echoing the
     * chosen option fails, state is cleared and nothing is posted.
     */
    private fun onBadOptionSelected(statement: BotStatement, optionAction: FeedbackConfig.NegativeOption?) {
        if (optionAction == null) return

        val feedbackRequest = createFeedbackRequest(statement, "negative", optionAction.reason).apply {
            reason = optionAction.reason
            this.prevEventId = this@FeedbackManager.prevEventId
        }

        val optionStatement = OutgoingElement(statement = SourcedStatement(optionAction.text, NotificationScope.NanoBotScope), status = 99)

        val optionInjected = elementHandler.injectElement(optionStatement)

        if (optionInjected != null) {
            // The continuation exists only when actionPrompt is set; with none, onFeedbackResponse
            // wraps up after approval.
            postRequest(feedbackRequest, FeedbackResponseCallback(feedbackRequest, optionAction.actionPrompt?.let { { onBadWithAction(optionAction, statement) } }))
        } else
            clear()
    }

    /**
     * Reached only from the continuation built in onBadOptionSelected, which exists only when
     * actionPrompt is non-null; the single offered option carries "alertPending", leading to
     * alertPending.
     */
    private fun onBadWithAction(optionAction: FeedbackConfig.NegativeOption, statement: BotStatement) {
        val messageElm = IncomingElement(statement = BaseStatement(optionAction.actionPrompt!!, NotificationScope.NanoBotScope))
        val options = listOf(StatementOption2(optionAction.actionOption ?: "", "feedback_state", "other", statement,
            FeedbackAction("alertPending", optionAction)))

        elementHandler.injectElement(messageElm) { clearRemovables() }?.let {
            lastOptions = injectOptions(options, statement)
        }
    }

    /**
     * For a first feedback, the selection is reset so the user can pick again, and the error is
     * rewritten; for example, code "timeout" becomes reason "timeout" with code "feedback_error".
     * Nothing is reported if no element is held. Later failures still end the round.
     */
    private fun onFeedbackError(firstFeedback: Boolean, error: SdkError?) {
        if (firstFeedback) {
            feedbackElement?.let {
                it.selectedType = null
                elementHandler.updateElement(it.id)
                error?.apply {
                    reason = errorCode
                    errorCode = "feedback_error"
                }
                onFeedbackResult(error ?: SdkError("feedback_error"))
            }
        } else
            wrapUpFeedback()
    }

    private fun onFeedbackResponse(feedbackRequest: FeedbackRequest,
                                   continuationBlock: (() -> Unit)?,
                                   newEventId: String?, error: SdkError?) {

        // Computed before prevEventId is overwritten below; otherwise every response would look
        // like a follow-up.
        val wasFirstFeedback = prevEventId == null

        // A null event id is the failure signal; FeedbackResponseCallback passes null on every
        // error path.
        newEventId ?: return onFeedbackError(wasFirstFeedback, error)

        registerFeedback(feedbackRequest.articleId, feedbackRequest.type)

        feedbackRequest.statementResponse.feedbackMeta?.feedbackType = feedbackRequest.type

        // Replaces the answer's element by its sId with a new one built from the statement, whose
        // meta now carries the sent type.
        elementHandler.updateElement(feedbackRequest.statementResponse.sId, ChatElementFactory.create(feedbackRequest.statementResponse))

        prevEventId = newEventId

        if (wasFirstFeedback) {
            feedbackElement?. let {
                elementHandler.storeElement(it)
            }
            onFeedbackResult(null)
        }

        if (continuationBlock == null)
            wrapUpFeedback()
        else
            continuationBlock()
    }

    /**
     * Marks the choice on the element before posting, so the UI reflects it while the request is
     * in flight; onFeedbackError undoes it on a first-feedback failure.
     */
    private fun onFeedbackTypeSelected(statement: BotStatement, feedbackType: String) {

        feedbackElement?.let {
            it.selectedType = feedbackType
            elementHandler.updateElement(it.id)
        }

        val feedbackRequest = createFeedbackRequest(statement, feedbackType)

        postRequest(feedbackRequest, FeedbackResponseCallback(feedbackRequest, {
            if (feedbackRequest.type != "positive") {
                onBadFeedbackSelected(feedbackRequest)
                return@FeedbackResponseCallback
            }

            // On the positive path, the continuation replaces the wrap-up in onFeedbackResponse,
            // so it is done here before channel options are fetched.
            wrapUpFeedback()

            postChanneling(feedbackRequest, clientState = "positiveFeedback") { options ->
                lastOptions = injectOptions(options, feedbackRequest.statementResponse)
            }
        }))
    }

    /**
     * Each channel becomes a "postback" option. A failed or empty response goes to onError, which
     * acts only for "negative" requests; positive failures add nothing.
     */
    private fun postChanneling(feedbackRequest: FeedbackRequest,
                               clientState: String,
                               handleChannels: (ArrayList<StatementOption>) -> Unit ) {

        val request = ChannelingRequest(botAccount, feedbackRequest.articleId).apply {
            requestText = feedbackRequest.requestText
            this.clientState = clientState
        }

        postRequest(request, object : OnDataResponse<ChannelsHolder> {

            override val type: Type = ChannelsHolder::class.java

            override fun onResponse(response: Response<ChannelsHolder>) {
                val channelsHolder = response.data
                if (response.error == null && channelsHolder != null && channelsHolder.channels.isNotEmpty()) {
                    handleChannels(ArrayList(channelsHolder.channels.map { StatementOption(it, "postback") }))
                    return
                }
                onError(response.error ?: SdkError("Empty response"))
            }

            override fun onError(error: SdkError) {
                if (feedbackRequest.type == "negative")
                    prepareBadFeedbackOption(feedbackRequest, ArrayList())
            }
        })
    }

    /**
     * Negative options are placed before channel options; for example, 2 configured options and 3
     * channels give 5 options with the negatives at indexes 0 and 1. The same list is attached as
     * quick options and injected as an options element.
     */
    private fun prepareBadFeedbackOption(feedbackRequest: FeedbackRequest, options: ArrayList<StatementOption>) {
        val messageBad = BotStatement(feedbackConfiguration.feedbackSubmissionText, feedbackRequest)

        val negativeOptions = feedbackConfiguration.negativeOptions.map {
            StatementOption2(it.text, "feedback_state", "other", feedbackRequest.statementResponse, FeedbackAction("badOption", it))
        }

        options.addAll(0, negativeOptions)

        messageBad.optionsHandler.withQuickOptions(options)

        elementHandler.injectElement(messageBad)?.also {
            lastOptions = injectOptions(options, feedbackRequest.statementResponse)
        }
    }

    /**
     * The block passed with the thanks message removes removable elements; state is reset
     * regardless of injection.
     */
    private fun wrapUpFeedback() {
        elementHandler.injectElement(BaseStatement(feedbackConfiguration.thanksForFeedbackText, NotificationScope.NanoBotScope)) { clearRemovables() }
        clear()
    }

    /**
     * lastOptions is not reset here.
     */
    fun clear() {
        pendingUserFeedback = null
        prevEventId = null
        feedbackElement = null
    }


    /**
     * Returns null when feedback is disabled. The stored type is written back into the meta so
     * later calls see it.
     */
    internal fun getFeedbackElement(statement: BotStatement, context: Context? = null): FeedbackElement? {
        if (!statement.feedbackEnabled) return null

        feedbackElement?.takeIf { it.statementResponse.timestamp == statement.timestamp }?.run { return this }

        val feedbackType = statement.feedbackMeta?.feedbackType ?: getRegisteredFeedback(statement.articleId)
        statement.feedbackMeta?.feedbackType = feedbackType
        return FeedbackElement(statement, "positive", "negative", feedbackType)
    }

    /**
     * Unknown action types are ignored. "type" and "alertPending" cast hard, while "badOption"
     * casts softly and a mismatch is dropped.
     */
    fun handleFeedbackAction(statement: BotStatement, action: FeedbackAction) {
        when (action.type) {
            "userFeedback" -> {
                // The reason comes from alertPending's pending map, and the indicator is the user
                // text supplied by submit.
                val typeSelected = pendingUserFeedback?.get("reason") as? String
                val indicator = action.data as? String

                createFeedbackRequest(statement, "negative", typeSelected,
                indicator).apply {
                    prevEventId = this@FeedbackManager.prevEventId
                }.also {
                    postRequest(it, FeedbackResponseCallback(it))
                }
            }

            "type" -> onFeedbackTypeSelected(statement, action.data as String)

            "badOption" -> onBadOptionSelected(statement, action.data as? FeedbackConfig.NegativeOption)

            "alertPending" -> alertPending(statement, action.data as FeedbackConfig.NegativeOption)
        }
    }

    /**
     * Each message replaces the held element. If the element cannot be injected, the round is
     * cleared; without an element, any stale meta type is reset.
     */
    fun handleMessage(statement: BotStatement, context: Context?) {
        feedbackElement = getFeedbackElement(statement, context)
        feedbackElement.let {
            if (it != null) {
                log(statement.text)
                // Copies the element's current selection into the meta and flags it as pending.
                statement.feedbackMeta?.run {
                    feedbackType = it.selectedType
                    pendingFeedback = true
                }
                elementHandler.injectElement(it)
                    ?: clear()

            } else {
                statement.feedbackMeta?.feedbackType = null
            }
        }
    }

    fun isPending(): Boolean = pendingUserFeedback != null

    /**
     * Returns false while no type is selected, or no element is held, and leaves state as is;
     * otherwise clears removables and state.
     */
    fun stop(): Boolean =
        if (feedbackElement?.selectedType == null) false else {
            clearRemovables()
            clear()
            true
        }

    /**
     * The search result, if given, is marked with status 99, and its text becomes the user text;
     * with no result, the text sent is null. Nothing is posted unless feedback is pending.
     */
    fun submit(statement: SearchResult? = null) {
        statement?.also {

            elementHandler.updateStatus(it, 99)
        }

        pendingUserFeedback?.let {
            handleFeedbackAction(it["statement"] as BotStatement, FeedbackAction("userFeedback", statement?.text))
        }
    }

    /**
     * Success requires no error and result == true; otherwise the error is "Empty response" when
     * data is missing, else "client_error". Both failures reach onFeedbackResponse with a null
     * event id.
     */
    inner class FeedbackResponseCallback(private val feedbackRequest: FeedbackRequest,
                                             private val continuationBlock: (() -> Unit)? = null): OnDataResponse<ApprovalResponse> {

        override fun onError(error: SdkError) {
            onFeedbackResponse(feedbackRequest, continuationBlock,null, error)
        }

        override fun onResponse(response: Response<ApprovalResponse>) {
            if (response.error != null || response.data?.result != true)
                onError(response.error ?: SdkError(if (response.data == null) "Empty response" else "client_error"))
            else
                onFeedbackResponse(feedbackRequest, continuationBlock, response.data?.newEventId, response.error)
        }

        override val type: Type = ApprovalResponse::class.java
    }

    private class DefaultElementHandler: FeedbackElementHandler
}
