/*
 * Routes bot-conversation events between the chat view and a ChatController: the controller's
 * events return through handleEvent, typed text goes out through post, and bot replies come back
 * as "message" events that are injected together with their quick options. A FeedbackManager
 * exists only when the InstantFeedback feature is enabled. It receives this handler's injection
 * and update functions through an adapter, and while feedback is pending it takes over outgoing
 * messages. Channel escalation opens a web form, hands a live chat to the listener or passes a
 * phone number on. TrackingDispatcher builds analytics events from controller state. The welcome
 * message waits for the "started" state when the controller is not yet active.
 */
package com.welrolix.convesationui.bot

import android.content.Context
import android.text.Html
import androidx.lifecycle.Observer
import com.welrolix.convesationui.fragments.ArticleFragment
import com.welrolix.convesationui.fragments.ArticleViewModel
import com.welrolix.convesationui.fragments.WebViewFragment
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.StoredElement
import com.welrolix.convesationui.structure.elements.OptionsElement
import com.welrolix.convesationui.structure.elements.OutgoingElement
import com.welrolix.convesationui.structure.handlers.BaseChatUIHandler
import com.welrolix.convesationui.structure.handlers.FeedbackElementHandler
import com.welrolix.convesationui.structure.providers.AutocompleteProvider
import com.welrolix.convesationui.structure.providers.BotAutocompleteSource
import com.welrolix.convesationui.structure.providers.BotUIProvider
import com.welrolix.convesationui.utils.linkedArticleId
import com.welrolix.convesationui.views.autocomplete.AutocompleteSettings
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.bot.WelrolixApi
import com.welrolix.nanoengine.bot.BotEvent
import com.welrolix.nanoengine.bot.BotEventResponse
import com.welrolix.nanoengine.channel.ChatChannel
import com.welrolix.nanoengine.channel.Channel
import com.welrolix.nanoengine.channel.PhoneChannel
import com.welrolix.nanoengine.model.configuration.ChatConfigurationProvider
import com.welrolix.nanoengine.model.configuration.ConfigurationLoaded
import com.welrolix.nanoengine.model.configuration.ConfigurationProvider
import com.welrolix.nanoengine.model.configuration.VoiceSupport
import com.welrolix.nanoengine.model.conversation.statement.ArticleMeta
import com.welrolix.nanoengine.model.conversation.statement.ArticleStatement
import com.welrolix.nanoengine.model.conversation.statement.BotStatement
import com.welrolix.nanoengine.model.conversation.statement.InputMethod
import com.welrolix.nanoengine.model.conversation.statement.OnStatementResponse
import com.welrolix.nanoengine.model.conversation.statement.PostbackStatement
import com.welrolix.nanoengine.model.conversation.statement.SourcedStatement
import com.welrolix.nanoengine.model.conversation.statement.StatementFactory
import com.welrolix.nanoengine.model.conversation.statement.StatementOption
import com.welrolix.nanoengine.model.conversation.statement.StatementOption2
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import com.welrolix.nanoengine.nonbot.EntitiesProvider
import com.welrolix.sdkcore.model.EventTrackerHandler
import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.model.SearchResult
import com.welrolix.sdkcore.utils.DataResult
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.SdkError
import com.welrolix.sdkcore.utils.getAs
import com.welrolix.sdkcore.utils.getStringResource
import com.welrolix.sdkcore.utils.log
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response
import com.welrolix.sdkcore.utils.runMain
import app.chat.action.ChatAction
import app.chat.action.MessageEvent
import app.chat.action.ScopedState
import app.chat.action.StatementAction
import app.chat.action.StatementStatusEvent
import app.chat.action.UploadError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Acts as the UI-side bridge for a bot account and is itself a FeedbackElementHandler.
 */
class BotChatUIHandler(context: Context, account: BotAccount) : BaseChatUIHandler(context),
    FeedbackElementHandler {

    /**
     * The controller's listener is set to this handler in init, so its events arrive at
     * handleEvent.
     */
    private var botChatHandler: ChatController = ChatController(account)
    /**
     * Stays null until initInstantFeedbackController finds InstantFeedback enabled, and is cleared
     * again in destruct.
     */
    private var feedbackUIController: FeedbackManager? = null

    private val trackingDispatcher = TrackingDispatcher()

    /**
     * Built on first use; every settings object from inputCmpData shares this one provider.
     */
    private val autocompleteProvider: AutocompleteProvider by lazy {
        AutocompleteProvider(source = BotAutocompleteSource(botChatHandler.account))
    }

    /**
     * Must be assigned before handleOpenArticle runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var uiProvider: BotUIProvider

    /**
     * A one-shot action that runs on the next "started" state and is then cleared; onChatUILoaded
     * sets it when the controller is not active yet.
     */
    private var onFirstLoad: (() -> Unit)? = null

    init {
        this.botChatHandler.setListener(this)
    }

    /**
     * Kept as a function value so the article view model's onPostRequest observer can forward
     * requests to the controller.
     */
    private val postRequest: (StatementRequest, OnDataResponse<*>) -> Unit = { request, callback ->
        botChatHandler.postRequest(request, callback)
    }

    companion object {
        const val TAG_BotChatUIHandler = "BotChatUIHandler"
    }

    /**
     * Dispatches by event name; "statement_status" and "state" use safe casts, so an event of
     * another type is skipped there.
     */
    override fun handleEvent(name: String, event: Event) {

        when (name) {
            "statement_status" -> (event as? StatementStatusEvent)?.let {
                updateStatus(it.data.getAs<SearchResult>(), it.status)
            }
            "user_action" -> handleUserAction(event as ChatAction)
            "data" -> listener?.handleEvent("data", event)
            "error" -> handleErrorEvent(event as UploadError)
            "state" -> handleState(event as? ScopedState)
            "message" -> handleMessageEvent(event as MessageEvent)

            else -> super.handleEvent(name, event)

        }

        // Runs after every branch, including the fallback to super, so a callback attached to the
        // event fires only after handling.
        event.postEvent?.invoke()
    }

    override val scope: NotificationScope
        get() = NotificationScope.NanoBotScope

    override fun isLiveChat(): Boolean = false

    override var eventTracker: EventTrackerHandler?
        get() = trackingDispatcher.eventTracker
        set(value) { trackingDispatcher.eventTracker = value }

    /**
     * Input stays visible while paused, but autocomplete is off and no send callback is attached,
     * so nothing typed is posted.
     */
    override fun onPause() {

        super.onPause()

        botChatHandler.onPause()
        val data = inputCmpData().apply {
            autocompleteEnabled = false
            onSend = null
        }

        super.enableChatInput(true, data)
    }

    /**
     * Rebuilds the full settings, restoring the send callback and the configured autocomplete.
     */
    override fun onResume() {

        super.onResume()

        botChatHandler.onResume()

        enableChatInput(cmpData = inputCmpData())
    }


    override fun isActive(): Boolean = botChatHandler.isActive

    override val configurationProvider: ConfigurationProvider?
        get() = botChatHandler.configurationProvider

    /**
     * A provider that is not a ChatConfigurationProvider reaches the controller as null; the
     * returned callback refreshes the controller and feedback once loading completes.
     */
    override fun setConfigurationProvider(provider: ConfigurationProvider): ConfigurationLoaded {

        botChatHandler.setConfigurationProvider(provider as? ChatConfigurationProvider)

        return ConfigurationCallback()
    }

    /**
     * Falls back to the id itself when no context is attached.
     */
    override fun provide(id: String, vararg formatArgs: String): String = context?.let {
        it.getStringResource(id, *formatArgs)
    } ?: id

    override fun startChat(accountInfo: AccountInfo?) {

        super.startChat(accountInfo)

        // Set before the controller starts so the "network_connection" state knows it may restart
        // the chat.
        chatStarted = true

        // May do nothing if the feature flag is not known yet; ConfigurationCallback tries again
        // after configuration loads.
        initInstantFeedbackController()
        botChatHandler.startChat(null)
    }

    override fun isEnabled(featureName: String): Boolean = botChatHandler.isEnabled(featureName)

    /**
     * Uses FeedbackElementHandler's implementation explicitly.
     */
    override fun removeElements(predicate: (ChatElement) -> Boolean) = super<FeedbackElementHandler>.removeElements(predicate)

    override fun endChat(forceClose: Boolean) {

        // Clearing the flag keeps a later network reconnect from restarting the chat.
        chatStarted = false

        botChatHandler.endChat()
    }

    override fun destruct() {

        super.destruct()

        feedbackUIController?.clear()
        feedbackUIController = null

        botChatHandler.destruct()
    }

    /**
     * ArticleStatement requests skip UI injection. Other messages are injected, and incoming,
     * system or blank elements stop there. A remaining message goes either to pending feedback or,
     * after feedback is stopped, to the controller.
     */
    override fun post(message: SearchResult) {

        message.scope = scope

        val botMessage: SearchResult? = if (message !is ArticleStatement) message else null

        botMessage?.let { search ->

            val element = injectElement(search) { cleanPrevious() } as? StoredElement

            // Null means the injection gave no stored element; feedback is stopped and nothing is
            // sent.
            if (element == null) {
                feedbackUIController?.stopFeedback()
                return
            }

            val elementType = element.elementType()
            if (elementType == ChatElement.IncomingElement || elementType == ChatElement.SystemMessageElement)
                return

            // Blank text is marked with status -1 and never reaches the controller.
            if (element.content.isBlank()) {
                updateStatus(element, -1)
                return
            }
            // Fires for each typed message that gets this far, not only the first.
            trackingDispatcher.trackFirstQuery("typed message")
        }

        // While feedback is pending the message answers it and is not sent to the controller;
        // autocomplete, turned off in handleFeedback, comes back.
        feedbackUIController?.run {

            if (isPending()) {
                submit(message)
                enableAutocomplete()
                return
            }
        }

        feedbackUIController?.stopFeedback()
        botChatHandler.post(message)
    }


    override fun handleState(event: ScopedState?) {

        if (event == null) return

        when (event.state) {
            "started" -> {

                listener?.handleEvent("state", event)

                // Invoked once and cleared, so a later "started" state does not inject the welcome
                // message again.
                onFirstLoad?.invoke()
                onFirstLoad = null
                return
            }
            "network_connection" -> {

                // The data must be a Boolean here. The chat restarts only when the network is
                // back, the user had started the chat and the controller is inactive.
                val data = event.data as Boolean

                if (data && chatStarted && !botChatHandler.isActive) {
                    botChatHandler.startChat(null)
                }
                return
            }

            "paused",

            "ended",

            "resumed",

            "context_attached_to_chat_window" -> {

                // These states go only to the base handler and are not forwarded to the listener
                // here.
                super.handleState(event)
                return
            }

            "chat_window_loaded" -> {
                onChatUILoaded(event)
                return
            }
        }

        // Any state not matched above is forwarded to the listener.
        listener?.handleEvent("state", event)
    }

    /**
     * A true payload disables input and schedules the welcome message. Example: data true with an
     * inactive controller sets onFirstLoad; the later "started" state runs injectWelcomeMessage,
     * which re-enables input after the FAQs.
     */
    private fun onChatUILoaded(event: ScopedState) {

        val disableInput = (event.data as? Boolean) == true

        enableChatInput(cmpData = inputCmpData(!disableInput))

        if (disableInput) {
            if (botChatHandler.isActive) {
                injectWelcomeMessage()
            } else {
                onFirstLoad = ::injectWelcomeMessage
            }
        }
    }

    /**
     * The base handler sees the action first; statement actions always go through the feedback
     * check, other actions do unless they are typing.
     */
    override fun handleUserAction(event: ChatAction) {

        super.handleUserAction(event)

        if (event is StatementAction) {

            clearInProgressFeedback(event)

            when (event.action) {

                "quick_option_selection", "option_selection" -> handleUserOptionSelectionAction(event)
                "open_article" -> handleOpenArticle(event.statement as BotStatement)
                "link_clicked" -> handleUserActionLink(event)
                else -> {
                }
            }
        } else {

            // Typing events return early so typing alone never closes feedback in progress.
            if (event.action == "userTyping") return

            clearInProgressFeedback(event)

            when (event.action) {

                "feedback" -> (event.data as? StatementOption2)?.let {
                    handleFeedback(it)
                }
                "link_clicked" -> handleUserActionLink(event)
                "linked_article" -> postArticleRequest(when (val data = event.data) {
                    is String -> data.toLong()
                    is Long -> data
                    else -> 0L
                })
                "file_upload" -> listener?.handleEvent(event.type, event)
            }
        }
    }

    /**
     * Feedback stays open only for a "feedback" action or a "feedback_state" option; any other
     * user action stops it.
     */
    private fun clearInProgressFeedback(userEvent: Event) {

        feedbackUIController?.run {

            val isClosing = (userEvent as? ChatAction)?.action == "feedback" ||
                    (userEvent.data as? StatementOption)?.type == "feedback_state"

            if (!isClosing) stopFeedback()

        }
    }

    /**
     * Only BotStatement payloads are processed; other SearchResults are ignored.
     */
    private fun handleMessageEvent(event: MessageEvent) {

        (event.data as SearchResult).let {

            if (it is BotStatement) {
                trackingDispatcher.trackResponse(it)

                // The originating request is marked with status 1. For a postback, an article id
                // is copied when the response has none. Otherwise non-blank postback text replaces
                // the statement. Example: postbackArticleId 42 and articleId 0 give articleId 42.
                it.statementRequest?.let { request ->
                    updateStatus(request, 1)
                    (request as? PostbackStatement)?.let { postback ->
                        if (postback.postbackArticleId != 0L && it.articleId == 0L) {
                            it.articleId = postback.postbackArticleId
                        } else if (!postback.text.isBlank()) {
                            it.statement = postback.text
                        }
                    }
                    it.articleId
                    log(it.text)
                }

                // Returns the options element when quick options were injected, otherwise the
                // statement's own element.
                val isInject = injectResponse(it)

                val articleMeta = it.articleMeta

                // escalates through the first channel of type 3 (chat channel)
                if (isInject is OptionsElement && articleMeta?.chatEscalationAction == 4) {
                    // If no channel of type 3 exists, nothing is escalated.
                    it.optionsHandler.findFirstChannel(3)?.let { channel ->
                        channel.name
                        handleChannel(channel, it)
                    } ?: it.articleId
                }

            }
        }
    }

    /**
     * If the statement cannot be injected, neither feedback nor options are started. The return
     * inside also exits the function with the options element.
     */
    private fun injectResponse(statement: BotStatement): ChatElement? {

        return (injectElement(statement) { cleanPrevious() })?.also {

            if (statement.feedbackEnabled) {
                feedbackUIController?.handleMessage(statement, context)
            }

            injectOptions(statement)?.let {
                return it
            }

        }
    }

    /**
     * Quick options become a separate element only when the statement has no inline options;
     * otherwise the result is null.
     */
    private fun injectOptions(statementResponse: BotStatement): ChatElement? =
        statementResponse.optionsHandler.run {

            if (hasQuickOptions() && !hasInlineOptions())
                injectElement(OptionsElement(statementResponse.optionsHandler.quickOptions, statementResponse))
            else null
        }

    /**
     * Requests the welcome article and injects it with its options. On error or an empty article,
     * nothing is injected from it, and an error reaches the listener. In both cases the FAQs
     * follow.
     */
    private fun injectWelcomeMessage() {

        fun injectFAQs() {

            GlobalScope.launch(Dispatchers.Main) {
                // Waits one second on the main thread before showing the FAQs and re-enabling
                // input.
                delay(1000)

                botChatHandler.faQs?.let {
                    injectElement(it)
                }

                enableChatInput(cmpData = inputCmpData())
            }
        }

        botChatHandler.getWelcomeArticle(object : OnStatementResponse {

            // Missing data becomes a "general_error" SdkError when the response carries no error
            // of its own, and goes to onError.
            override fun onResponse(response: Response<BotStatement>) =
                response.data?.let {
                    onResponse(it)
                } ?: run {
                    onError(response.error ?: SdkError("general_error", "Empty response"))
                }

            override fun onError(error: SdkError) {
                // The description is replaced before the error reaches the listener, and the FAQs
                // are still shown.
                error.description = getString("R.string.failed_welcome_article_retrieval")
                listener?.handleEvent("error", UploadError(error))
                injectFAQs()
            }

            override fun onResponse(response: BotStatement) {

                response.error?.let {
                    onError(it)
                } ?: run {
                    // An empty article is skipped but the FAQs still follow; options are added
                    // only if the article element was injected.
                    if (!response.isEmpty())
                        injectElement(response)?.let {
                            injectOptions(response)
                        }
                    injectFAQs()
                }
            }
        })
    }

    /**
     * Acts only when the option carries a FeedbackAction value and a BotStatement; autocomplete
     * stays off while the controller reports feedback pending.
     */
    private fun handleFeedback(option: StatementOption2) {

        val controller = feedbackUIController ?: return

        val feedbackType = option.value as? FeedbackAction
        val articleId = option.statement as? BotStatement

        if (articleId != null && feedbackType != null) {

            articleId.articleId

            controller.handleFeedbackAction(articleId, feedbackType)

            if (controller.isPending()) {
                enableAutocomplete(false)
            }
        }
    }

    /**
     * Creates the manager at most once, and only with InstantFeedback enabled. The lambdas below
     * wire it to the controller for requests and stored feedback, and to this handler for UI
     * changes.
     */
    private fun initInstantFeedbackController() {

        if (botChatHandler.isEnabled("InstantFeedback")) {

            if (feedbackUIController == null) {

                feedbackUIController = FeedbackManager(botChatHandler.getFeedbackConfig(),
                        botChatHandler.account).apply {

                    postRequest = { request: StatementRequest,
                                    callback: OnDataResponse<*> ->

                        botChatHandler.postRequest(request, callback)
                    }

                    registerFeedback = { articleId: Long, feedbackType: String ->
                        botChatHandler.registerFeedback(articleId, feedbackType)
                    }

                    getRegisteredFeedback = { articleId: Long ->
                        botChatHandler.getRegisteredFeedback(articleId)
                    }

                    // Forwards each call to this handler, except removeElements, which goes
                    // straight to chatDelegate.
                    elementHandler = object : FeedbackElementHandler {

                        override fun updateElement(id: String, chatElement: ChatElement?) =
                                this@BotChatUIHandler.updateElement(id, chatElement)

                        override fun updateElement(timestamp: Long, chatElement: ChatElement?) =
                                this@BotChatUIHandler.updateElement(timestamp, chatElement)

                        override fun updateStatus(statement: SearchResult?, status: Int) =
                                this@BotChatUIHandler.updateStatus(statement, status)

                        override fun updateStatus(chatElement: StoredElement, status: Int) =
                                this@BotChatUIHandler.updateStatus(chatElement, status)

                        override fun storeElement(element: ChatElement) =
                                this@BotChatUIHandler.storeElement(element)

                        override fun injectElement(statement: SearchResult, preInject: (() -> Unit)?): ChatElement? =
                                this@BotChatUIHandler.injectElement(statement, preInject)

                        override fun injectElement(element: ChatElement, preInject: (() -> Unit)?): ChatElement? =
                                this@BotChatUIHandler.injectElement(element, preInject)

                        override fun removeElements(predicate: (ChatElement) -> Boolean) {
                            chatDelegate?.removeElements(predicate)
                        }

                        override fun intercept(element: ChatElement): Boolean {
                            return this@BotChatUIHandler.intercept(element)
                        }

                    }

                    // A null result means success and clears previous elements; an error is
                    // reported like an upload error.
                    onFeedbackResult = {

                        if (it == null) cleanPrevious()

                        else handleErrorEvent(UploadError(it))
                    }
                }
            }
        }
    }


    /**
     * For "statement_error" the failed statement comes either from the data directly or from an
     * SdkError's data, and it is marked -1 on the main thread. Every error is then forwarded to
     * the listener.
     */
    private fun handleErrorEvent(event: UploadError) {

        if (event.code == "statement_error") {

            event.runMain {

                (data as? SearchResult
                    ?: (data as? SdkError)?.data as? SearchResult)
                        ?.also { status ->
                            updateStatus(status, -1)
                        }
            }
        }

        listener?.handleEvent("error", event)
    }


    /**
     * Voice is turned off first. For a BotStatement, the channel text is injected as an outgoing
     * message, and the channel is dropped if that injection returns null. Phone channels act only
     * with a non-null number; unknown types do nothing.
     */
    private fun handleChannel(channel: Channel, statement: SearchResult?) {

        deactivateVoice()

        // a bot statement first shows the channel's text as an outgoing message
        val target = channel.takeUnless {
            statement is BotStatement &&
                injectElement(OutgoingElement(statement = SourcedStatement(channel.text, scope)))
                    { cleanPrevious() } == null
        } ?: return

        // channel types: 1 ticket, 3 chat, 5 phone
        when (target.channelType) {
            1 -> handleTicketChannel(target, statement)
            3 -> handleChatChannel(target as ChatChannel)
            5 -> (target as PhoneChannel).phoneNumber?.also {
                handlePhoneNumber(it, channel.name)
            }
            else -> {}
        }
    }

    /**
     * Goes through post, so the request reaches feedback or the controller without UI injection.
     */
    private fun postArticleRequest(articleId: Long) {

        post(ArticleStatement(articleId))
    }


    /**
     * A non-blank link with a listener present is handed over as "link_clicked" and nothing more
     * happens. Without a link or a listener, a web form is built from the account, channel, traced
     * article id and statement text. Dismissing it reports status "1" and removes the fragment.
     */
    private fun handleTicketChannel(channel: Channel, statement: SearchResult?) {

        trackingDispatcher.trackChannel("Ticket")

        val url: String? = channel.linkUrl.takeUnless { it.isNullOrBlank() }

        url?.let { link ->

            listener?.let {
                it.handleEvent("user_action", ChatAction("link_clicked", link))
                return
            }
        }

        val fragment = WebViewFragment.newInstance(WelrolixApi.RequestFactory.createFormApi(botChatHandler.account, channel, botChatHandler.tracedArticleId,
                (statement as? BotStatement)?.statement ?: "")).apply {

            setListener(object : WebViewFragment.WebFormListener {

                override fun onDismiss(status: String?) {
                    reportChanneling("1", channel.name)
                    chatDelegate?.removeFragment(this@apply)
                }
            })
        }

        chatDelegate?.showFragment(fragment, true)
    }

    /**
     * Reports status "3", tracks "LiveAgent" with the provider when present, and hands the channel
     * to the listener as a "chat" event.
     */
    private fun handleChatChannel(channel: ChatChannel) {

        reportChanneling("3", channel.name)

        channel.chatProvider?.let { provider ->
            trackingDispatcher.trackChannel("LiveAgent", provider)
        }

        listener?.handleEvent("chat", Event("chat", channel))
    }


    /**
     * Tracks the channel, reports status "5" and lets the listener act on the number.
     */
    private fun handlePhoneNumber(phoneNumber: String, apiName: String?) {

        trackingDispatcher.trackChannel("Phone")

        reportChanneling("5", apiName)

        listener?.handleEvent("user_action", ChatAction("phone_number_clicked", phoneNumber))
    }

    /**
     * The status strings match the channel types used in handleChannel; the controller's traced
     * article and statement are attached.
     */
    private fun reportChanneling(status: String, apiName: String?) {
        botChatHandler.report(status, botChatHandler.tracedArticleId, apiName, botChatHandler.tracedStatement)
    }

    /**
     * Fills the shared ArticleViewModel from the delegate's provider pair, then shows
     * ArticleFragment with fade animations. isArticle is true unless the request is a postback
     * with article id 0; in that case the statement text becomes the title. Observers are removed
     * before being added, so repeated opens do not stack duplicates on the same owner.
     */
    private fun handleOpenArticle(statement: BotStatement) {

        chatDelegate?.viewModelProvider?.let { provider ->

            val articleVM = provider.first?.get(ArticleViewModel::class.java)
            val lifecycleOwner = provider.second

            articleVM?.run {

                this.articleResponse = statement
                isArticle = (statement.statementRequest as? PostbackStatement)?.let {
                    it.postbackArticleId != 0L
                } ?: true

                if (!isArticle) {

                    statement.statement?.let {
                        statement.articleMeta = ArticleMeta(transformedTitle = it)
                    }
                }

                botAccount = botChatHandler.account
                articleUIProvider = uiProvider.articleUIProvider
                setFeedbackData(feedbackUIController?.getFeedbackElement(statement, context), botChatHandler.getFeedbackConfig())

                generateFeedbackView = { iContext: Context, type: Int ->

                    uiProvider.feedbackUIProvider.overrideFactory.create(iContext, type)
                }

                lifecycleOwner?.run {

                    onEvent.removeObservers(this)
                    onEvent.observe(this, Observer {
                        it?.let { event -> this@BotChatUIHandler.handleEvent(event.type, event) }
                    })

                    onPostRequest.removeObservers(this)

                    onPostRequest.observe(this, Observer { pair ->
                        pair?.also { this@BotChatUIHandler.postRequest(it.first, it.second) }
                    })
                }

                chatDelegate?.showFragment(ArticleFragment.create(), true,
                        arrayOf(android.R.anim.fade_in, android.R.anim.fade_out,
                                android.R.anim.fade_in, android.R.anim.fade_out))
            }
        }
    }

    /**
     * A link with a linked article id requests that article; any other link goes to the listener
     * unchanged.
     */
    private fun handleUserActionLink(userEvent: Event) {

        (userEvent.data as String).linkedArticleId()?.let {
            postArticleRequest(it.toLong())
        } ?: run {
            listener?.handleEvent(userEvent.type, userEvent)
        }
    }

    /**
     * A StatementOption goes to quick-option handling and a Channel to escalation; other data is
     * ignored.
     */
    private fun handleUserOptionSelectionAction(event: StatementAction) {

        when (val data = event.data) {

            is StatementOption -> onQuickOptionSelection(data, event.statement, event.action)

            is Channel -> handleChannel(data, event.statement)
        }
    }

    /**
     * Every option type except "welcome" is tracked as "quickOption", including null and unknown
     * types; "welcome" is tracked as "faq".
     */
    private fun onQuickOptionSelection(quickOption: StatementOption, statement: SearchResult?, action: String?) {

        quickOption.type?.apply {

            when (this) {

                "feedback_state" -> (quickOption as? StatementOption2)?.let {
                    handleFeedback(it)
                }

                "url" -> handleUrlQuickOption(quickOption, action)

                "postback" -> handlePostback(quickOption, statement as BotStatement)

                "welcome" -> {

                    // A welcome option with a postback acts like a postback; without one, its text
                    // is posted as if typed.
                    if (!quickOption.postback.isNullOrBlank()) {
                        handlePostback(quickOption, statement as BotStatement)
                    } else {
                        post(SourcedStatement(quickOption.text))
                    }

                    trackingDispatcher.trackFirstQuery("faq")
                }

                "clickToCall" -> handlePhoneNumber(quickOption.phoneNumber,
                        quickOption.getData("postback"))
            }
        }

        if (quickOption.type != "welcome")
            trackingDispatcher.trackFirstQuery("quickOption")
    }

    /**
     * Does nothing if there is neither a postback nor a channel; when both exist, the channel
     * wins.
     */
    private fun handlePostback(quickOption: StatementOption, statementResponse: BotStatement) {

        if (quickOption.postback == null && quickOption.nRchannel == null)
            return


        quickOption.nRchannel?.let { channel ->
            handleChannel(channel, statementResponse)
        } ?: run {
            post(StatementFactory.create(quickOption))
        }
    }

    /**
     * The URL is HTML-decoded before being passed on, so "a&amp;b" becomes "a&b".
     */
    private fun handleUrlQuickOption(quickOption: StatementOption?, action: String?) {

        if (action == "quick_option_selection") cleanPrevious()

        @Suppress("DEPRECATION")
        quickOption?.takeIf { it.url != null }?.let {

            Html.fromHtml(it.url).toString().also { url ->
                listener?.handleEvent("user_action", ChatAction("link_clicked", url))
            }
        }
    }

    /**
     * Returns this so calls can be chained.
     */
    fun setEntitiesProvider(provider: EntitiesProvider?): BotChatUIHandler {

        botChatHandler.setEntitiesProvider(provider)

        return this
    }

    /**
     * Autocomplete comes back only when stop() reports that feedback was actually stopped.
     */
    private fun FeedbackManager.stopFeedback() {
        if (stop()) {
            enableAutocomplete()
        }
    }

    /**
     * Input stays enabled; autocomplete turns on only when requested and enabled in the
     * configuration.
     */
    private fun enableAutocomplete(enable: Boolean = true) {

        super.enableChatInput(true, inputCmpData().apply {
            autocompleteEnabled = enable && autocompleteConfigEnabled
        })
    }

    private val autocompleteConfigEnabled: Boolean
        get() = isEnabled("Autocomplete")

    /**
     * Ignores the result. It refreshes the controller first, then creates the feedback manager if
     * it is missing or gives it the new feedback configuration.
     */
    inner class ConfigurationCallback : ConfigurationLoaded {

        override fun onComplete(result: DataResult<Boolean>) {

            botChatHandler.onConfigurationUpdate()

            if (feedbackUIController == null)
                initInstantFeedbackController()

            else feedbackUIController?.feedbackConfiguration = botChatHandler.getFeedbackConfig()
        }

    }

    /**
     * Builds fresh settings on each call with uploads and typing monitoring off; the send callback
     * posts the text tagged with its input source name.
     */
    private fun inputCmpData(enableInput: Boolean = true): AutocompleteSettings =

        AutocompleteSettings().apply {

            this.autocompleteProvider = this@BotChatUIHandler.autocompleteProvider
            autocompleteEnabled = autocompleteConfigEnabled
            inputHints.idleHint = botChatHandler.configurationProvider?.getTextInputHint()
            voiceSettings = configureVoiceSettings(VoiceSupport.HandsFree)

            uploadEnabled = false

            onSend = { post(SourcedStatement(it.toString(), scope, inputSource.getName())) }

            typingMonitoringEnabled = false

            inputEnabled = enableInput
        }

    /**
     * The tracker itself is stored on the controller, and this wrapper only builds events.
     */
    private inner class TrackingDispatcher {

        var eventTracker: EventTrackerHandler?
            get() = botChatHandler.eventTracker
            set(value) { botChatHandler.eventTracker = value }

        /**
         * Example: question "hi", a 10-character answer and no inline options give questionLength
         * "2", answerLength "10", answerCount "0" and answerType "simple"; a carousel gives an
         * empty answerType.
         */
        fun trackResponse(statement: BotStatement) {
            trackEvent(
                BotEventResponse().apply {

                    // Defaults to ManuallyTyped when nothing is stored; answerReadUp is "true"
                    // only for voice input.
                    val input = stateStorage.get<InputMethod>("inputSource", InputMethod.ManuallyTyped)

                    answerReadUp = (input == InputMethod.Voice).toString()
                    questionLength = statement.statementRequest?.text?.let {
                        it.length.toString()
                    } ?: "0"

                    answerLength = statement.text.length.toString()

                    answerCount = if (statement.optionsHandler.hasInlineOptions())
                        statement.optionsHandler.persistentOptions?.size?.toString()
                    else "0"

                    from = input.getTrackingForm()

                    answerType = when {

                        statement.responseType == "carousel" -> ""

                        statement.optionsHandler.hasInlineOptions() -> "list"

                        else -> "simple"

                    }

                    botChatHandler.configurationProvider?.getKbLanguageCode()?.let {
                        kbLanguage = it
                    }

                }
            )

        }

        /**
         * The language and chat provider are set only when available.
         */
        fun trackChannel(to: String, chatProvider: String? = null) {
            trackEvent(
                BotEvent("KEY - Channeled").apply {
                    botChatHandler.configurationProvider?.getKbLanguageCode()?.let {
                        kbLanguage = it
                    }

                    chatProvider?.let {
                        this.chatProvider = it
                    }

                    this.to = to
                })
        }

        /**
         * contextsNumber is set only when the account has a contexts collection.
         */
        fun trackFirstQuery(from: String) {
            trackEvent(
                BotEvent("KEY - First Query to Bot Sent")
                    .apply {

                        botChatHandler.account.contexts?.let {
                            contextsNumber = it.size.toString()
                        }

                        botChatHandler.configurationProvider?.getKbLanguageCode()?.let {
                            kbLanguage = it
                        }
                        this.from = from
                    })
        }
    }

}
