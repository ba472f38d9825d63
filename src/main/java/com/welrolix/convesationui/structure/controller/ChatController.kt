/*
 * Coordinates a chat session by creating a handler for a bot, live, async or handed-over account,
 * keeping the handlers on a stack whose top is the active one, and attaching that handler to a
 * conversation fragment. The Builder wires in providers, which are held through soft references.
 * build then validates the account, initializes the fragment, fetches configurations through
 * prepare and activates a handler. Handlers and the fragment call back into handleEvent, which
 * routes each event by name to state, data, error, notification or action handling; state events
 * push or pop the stack and forward changes to the ChatEventListener. ChatListenersHandler fans
 * chat element events out to registered listeners and a recorder, and the recorder is restarted
 * for the current scope whenever a chat starts or resumes. destruct runs the teardown lambda once;
 * after that, startChat and restoreChat throw IllegalStateException.
 */
package com.welrolix.convesationui.structure.controller

import android.content.Context
import android.speech.SpeechRecognizer
import androidx.fragment.app.Fragment
import com.welrolix.convesationui.fragments.NRConversationFragment
import com.welrolix.convesationui.structure.ActionRequestEvent
import com.welrolix.convesationui.structure.FormDataEvent
import com.welrolix.convesationui.structure.NetworkConnectivityHandler
import com.welrolix.convesationui.structure.ProviderConfigSource
import com.welrolix.convesationui.structure.ChatFeatures
import com.welrolix.convesationui.structure.components.TTSReadAlterProvider
import com.welrolix.convesationui.structure.elements.ElementModel
import com.welrolix.convesationui.structure.elements.StorableChatElement
import com.welrolix.convesationui.structure.handlers.AccountInfoProvider
import com.welrolix.convesationui.structure.handlers.AccountSessionListener
import com.welrolix.convesationui.structure.handlers.BaseChatUIHandler
import com.welrolix.convesationui.structure.handlers.ChatHandler
import com.welrolix.convesationui.structure.handlers.ChatUIHandler
import com.welrolix.convesationui.structure.history.ChatElementListener
import com.welrolix.convesationui.structure.history.HistoryCallback
import com.welrolix.convesationui.structure.providers.ChatConfiguration
import com.welrolix.convesationui.structure.providers.ChatUIProvider
import com.welrolix.convesationui.structure.providers.ConversationConfigProvider
import com.welrolix.convesationui.views.autocomplete.AutocompleteSettings
import com.welrolix.convesationui.bot.BotChatUIHandler
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.model.configuration.ConfigurationLoaded
import com.welrolix.nanoengine.model.configuration.VoiceSettings
import com.welrolix.nanoengine.model.configuration.VoiceSupport
import com.welrolix.nanoengine.model.configuration.ChatConfiguration2
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.channel.ChatChannel
import com.welrolix.nanoengine.channel.request.SessionInfo
import com.welrolix.nanoengine.nonbot.EntitiesProvider
import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.model.SearchResult
import com.welrolix.sdkcore.utils.Completion
import com.welrolix.sdkcore.utils.DataResult
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.EventListener
import com.welrolix.sdkcore.utils.Notifiable
import com.welrolix.sdkcore.utils.NotificationDispatcher
import com.welrolix.sdkcore.utils.NotificationEvent
import com.welrolix.sdkcore.utils.SdkError
import com.welrolix.sdkcore.utils.runMain
import com.welrolix.sdkcore.utils.softRef
import com.welrolix.sdkcore.utils.data.DataManager
import app.chat.action.AccountDataAction
import app.chat.action.ActionRequest
import app.chat.action.BoldLiveUploader
import app.chat.action.ChatAction
import app.chat.action.FileUploadInfo
import app.chat.action.NotificationEvent as ActionNotificationEvent
import app.chat.action.OperatorEvent
import app.chat.action.RequestFactory
import app.chat.action.ScopedState
import app.chat.action.DataSubmissionEvent
import app.chat.action.UnavailableState
import app.chat.action.UploadError
import app.chat.action.UploadProgressEvent
import app.chat.action.UploadResult2
import app.asyncchat.AsyncAccount
import app.asyncchat.AsyncChatHandler
import app.belnetra.BelneTraUIHandler
import chat.account.ChatAccount
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.lang.ref.SoftReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.properties.Delegates

/**
 * Instances come only from Builder. As an EventListener it receives every event from handlers and
 * the fragment; as a ChatHandler it forwards calls to the top of the handler stack; as a
 * ConnectivityController it relays network changes to that handler.
 */
class ChatController private constructor(context: Context): EventListener, ChatHandler,
    NetworkConnectivityHandler.ConnectivityController {

    /**
     * Holds the base settings and the fetched conversation settings. The same object is given to
     * the fragment and to each UI handler as their configuration provider.
     */
    private val configurationsHandler = ConversationConfigProvider()

    fun getConfiguration(): ChatConfiguration = configurationsHandler

    /**
     * produceChatHandler returns this very instance for any ProviderConfigSource account, which is
     * what a "CUSTOM" chat event creates. If it is null, such accounts are reported as not
     * recognized.
     */
    var handoverHandler: ChatHandler? = null

    /**
     * A var so that Builder.chatUIProvider can replace it; it supplies the UI providers for live
     * and bot handlers.
     */
    private var chatUIProvider = ChatUIProvider(context)

    private var wChatEventListener: SoftReference<ChatEventListener>? = null
    /**
     * Backed by a soft reference, so the getter can return null once the listener is collected;
     * every use goes through a safe call. Assigning null drops the reference entirely.
     */
    var chatEventListener: ChatEventListener?
        get() = wChatEventListener?.get()
        set(value) {
            wChatEventListener = value?.run { softRef(this) }
        }

    /**
     * The providers below are held only softly and are read through their getters at each use, so
     * a provider that has been collected simply reads as null.
     */
    private var wEntitiesProvider: SoftReference<EntitiesProvider>? = null
    private val entitiesProvider: EntitiesProvider? get() = wEntitiesProvider?.get()
    private var wAccountInfoProvider: SoftReference<AccountInfoProvider>? = null
    private val accountInfoProvider: AccountInfoProvider? get() = wAccountInfoProvider?.get()

    private var wFormProvider: SoftReference<FormProvider>? = null
    private val formProvider: FormProvider? get() = wFormProvider?.get()

    /**
     * Assigning pushes the provider to the current fragment at once; initChatFragment applies it
     * again to any fragment set later.
     */
    private var wTTSReadAlterProvider: SoftReference<TTSReadAlterProvider>? = null
        set(value) {
            field = value
            chatFragment?.setTTSReadAlterProvider(value?.get())
        }
    private val ttsReadAlterProvider: TTSReadAlterProvider? get() = wTTSReadAlterProvider?.get()

    /**
     * Set by the Builder, replaced in restoreChat, and nulled on detach and during teardown. init
     * dereferences it with !!, so a UI handler can only be initialized while a fragment is
     * present.
     */
    internal var chatFragment: NRConversationFragment? = null
        set(value) {
            ("set value to chatFragment $value")
            field = value
        }

    /**
     * Delivers named notifications to the subscribers added through subscribeNotifications.
     */
    private val eventsDispatcher = NotificationDispatcher()
    /**
     * Keyed by the simple class name of the fragment or handler, so a second handler of the same
     * class replaces the first entry. Every entry receives the configuration result in prepare
     * before the load listener is told.
     */
    internal val configurationUpdateListeners: MutableMap<String, ConfigurationLoaded> = mutableMapOf()

    /**
     * Handlers in activation order. The last element is the current handler, and popStack only
     * ever removes that last one.
     */
    private var stack: ArrayList<ChatHandler> = arrayListOf()

    private val currentHandler: ChatHandler? get() = stack.lastOrNull()
    private var uploaderFactory: RequestFactory = UploaderFactoryImpl()
    private var chatLoadedListener: ChatLoadedListener? = null
    /**
     * Replaced when a "context_attached_to_chat_window" state arrives. The produce functions
     * return null once it has been collected.
     */
    private var sContext: SoftReference<Context>? = softRef(context)

    /**
     * The recorder is assigned through the observable delegate, so it is also registered as an
     * element listener.
     */
    private val chatListenersHandler = ChatListenersHandler().apply {
        chatRecorder = StorageChatRecorder().apply {
            elementStorage = InMemoryElementStorage()
        }
    }

    /**
     * The teardown runs once: destruct sets this to null afterwards, so getWhenDestructed throws
     * on later calls. destructionStarted is set first so that popStack ignores any "ended" or
     * "canceled" states raised while handlers are being destructed. Handlers are destroyed before
     * the providers, listeners and dispatcher they might still call are cleared.
     */
    private var whenDestructed: (()->Unit)? = {
        destructionStarted.getAndSet(true)
        destructAll()

        wEntitiesProvider?.clear()
        wAccountInfoProvider?.clear()

        networkConnectivityHandler.clear()

        wFormProvider?.clear()
        wTTSReadAlterProvider?.clear()

        if (chatFragment != null){
            // Sent before the listener reference is cleared below, so the host still receives it.
            chatEventListener?.onChatStateChanged(ScopedState("chat_window_detached"))
            chatFragment = null
        }

        wChatEventListener?.clear()
        eventsDispatcher.clear()

        DataManager.getInstance().clear()

        chatListenersHandler.release()
        configurationUpdateListeners.clear()
        chatLoadedListener = null
    }

    /**
     * The teardown lambda reads this only when it runs, so the lambda being declared earlier does
     * no harm.
     */
    private var destructionStarted = AtomicBoolean(false)

    private val networkConnectivityHandler by lazy { NetworkConnectivityHandler() }

    /**
     * Used as a guard: returns the teardown lambda while the controller is alive and throws
     * IllegalStateException after destruct.
     */
    private fun getWhenDestructed() =
        whenDestructed ?: throw IllegalStateException("ChatController was destructed")

    /**
     * Synchronized, so concurrent callers run the teardown at most once. runCatching swallows the
     * IllegalStateException that a repeat call raises, as well as any exception from the teardown
     * itself.
     */
    @Synchronized
    override fun destruct() {
        runCatching {
            getWhenDestructed()()
            whenDestructed = null
        }
    }

    /**
     * Supplies the uploader for live handlers; every other scope gets null and so has no uploader.
     */
    private class UploaderFactoryImpl: RequestFactory {
        // only the scope declared second gets an uploader
        override fun create(scope: NotificationScope) =
            when(scope.ordinal) {
                1 -> BoldLiveUploader()
                else -> null
            }
    }

    companion object {
        /**
         * Because this is true, validateAccount never swaps an AsyncAccount for null at present.
         */
        private const val asyncSupported = true

        /**
         * A key that AsyncAccount.isAsync accepts becomes an AsyncAccount; any other key becomes a
         * ChatAccount built from the key returned by AsyncAccount.getLiveApiKey.
         */
        private fun createLiveAccount(key: String): AccountInfo =
            when {
                AsyncAccount.isAsync(key) -> AsyncAccount(key)
                else -> ChatAccount(AsyncAccount.getLiveApiKey(key))
            }

        /**
         * validate always returns an error, so validateAccount fails for any null or unsupported
         * account with this message.
         */
        private class EmptyAccount: AccountInfo {

            override val apiKey: String = ""
            override val info: SessionInfo = SessionInfo()

            override fun validate() =
                SdkError("conversation_creation_error", "ServiceUnavailable",
                    "Chat with the provided account is not supported")
        }
    }

    init {
        configurationsHandler.configurationSourceFactory = AccountConfigSourceFactory
    }

    /**
     * Optional settings are applied before the fetch so that the fetched configuration merges into
     * them. The callback does nothing at all when the server connection is unavailable, so neither
     * the listeners nor the load listener hear about that failure.
     */
    private fun prepare(account: AccountInfo, settings: ChatConfiguration2?) {
        settings?.let { configurationsHandler.setConversationSettings(it) }

        configurationsHandler.fetchConfigurations(account, object : ConfigurationLoaded{
            override fun onComplete(result: DataResult<Boolean>) {

                // loading goes on unless the server connection is not available
                if (result.error?.isServerConnectionNotAvailable() != true) {

                    (ChatFeatures.getDefault("FetchChatLogRequest") as Map<NotificationScope,Boolean>?)?.run {
                        // Merges the per-scope defaults for chat log requests into the
                        // conversation settings; handleActionRequests later checks them before
                        // serving "fetchRecordingsRequest".
                        mergeChatLogRequestEnalability(configurationsHandler.conversationSettings(), this)
                    }

                    // Voice support is forced off when the device offers no speech recognizer,
                    // whatever the fetched settings say.
                    if(!SpeechRecognizer.isRecognitionAvailable(context)) {
                        configurationsHandler.conversationSettings().voiceSettings(VoiceSettings(VoiceSupport.None))
                    }

                    configurationUpdateListeners.values.forEach {
                        ("passing ConfigurationLoaded to $it")
                        it.onComplete(result)
                    }

                    // On success the load listener gets null. On an error, errorCode is first
                    // overwritten with reason when reason is non-null.
                    onChatLoaded(result.error?.apply { errorCode = reason ?: errorCode })
                }
            }
        })
    }

    /**
     * Wires a UI handler to the fragment's chat delegate and to the shared element listener. It
     * registers a configuration update listener only when a provider is passed, so restoreChat,
     * which omits it, keeps the registrations already in place.
     */
    private fun init(handler: ChatUIHandler, configurationsHandler: ConversationConfigProvider? = null): ChatUIHandler {
        val chatFragment = this.chatFragment!!

        handler.setChatDelegate(chatFragment.getChatDelegate())

        configurationsHandler?.let { confHandler->
            handler.setConfigurationProvider(confHandler)?.let {
                (handler::class.java.simpleName to it::class.java.name)

                configurationUpdateListeners[handler::class.java.simpleName] = it
            }
        }
        handler.setChatElementListener(chatListenersHandler)

        return handler
    }

    /**
     * Each produce function returns null once the context is gone, and activateHandler then
     * reports an "account type not recognized" error.
     */
    private fun produceAsyncHandler(account: AsyncAccount) = context?.let {
        AsyncChatHandler(it, account)
    }

    private fun produceBoldHandler(account: ChatAccount) = context?.let { context ->
        BelneTraUIHandler(context, account).apply {
            uiProvider = chatUIProvider.boldUiProvider
            uploader = uploaderFactory.create(scope)
            // The new live handler is not on the stack yet; it reuses the event tracker of the
            // nearest handler below it, searching from the top, that has one.
            eventTracker = (stack.reversed().firstOrNull { (it as? BaseChatUIHandler)?.eventTracker != null }
                    as? BaseChatUIHandler)?.eventTracker
        }
    }

    private fun produceBotHandler(account: BotAccount): ChatHandler? = context?.let { context ->
        BotChatUIHandler(context, account).apply {
            uiProvider = chatUIProvider.botUiProvider
            setEntitiesProvider(this@ChatController.entitiesProvider)
        }
    }

    /**
     * Maps the account's runtime type to a handler. An unmatched type, or a null from a producer,
     * yields null.
     */
    private fun produceChatHandler(account: AccountInfo): ChatHandler? =
        when (account) {
            is BotAccount -> produceBotHandler(account)
            is ChatAccount -> produceBoldHandler(account)
            is AsyncAccount -> produceAsyncHandler(account)
            is ProviderConfigSource -> handoverHandler
            else -> null
        }

    /**
     * Validation runs synchronously and reports its own error; handler creation and activation run
     * in a coroutine on the main thread.
     */
    private fun activateWithInfo(account: AccountInfo, provided: Boolean = true) {
        if (!validateAccount(account))
            return

        // Handler creation runs on the main dispatcher. Because launch only queues it, activation
        // happens after the caller has returned.
        GlobalScope.launch(Dispatchers.Main) {

            fun activateHandler(acc: AccountInfo) {
                produceChatHandler(acc)?.apply {
                    activateChatHandler(this, acc)
                }?:
                    handleErrorEvent(UploadError(
                        "conversation_creation_error",
                        "illegal_state_error",
                        "account type ${acc::class.simpleName} is not recognized"))
            }

            when {
                // Accounts built from chat events go to the account provider so it can substitute
                // its own. With no provider, the ?: branch activates the original account
                // directly.
                !provided -> accountInfoProvider?.provide(account, object : Completion<AccountInfo> {
                    override fun onComplete(result: AccountInfo) {
                        // The provided account is used only when its class is the requested
                        // account's class or a subclass of it; otherwise the original account is
                        // used.
                        if (account::class.java.isAssignableFrom(result::class.java))
                            activateHandler(result)
                        else {
                            ("!!! provided account is not of expected type. Expected type should be: ${account::class.java}.\nChat will start with default account.")
                            activateHandler(account)
                        }
                    }
                }) ?: activateHandler(account)

                else -> activateHandler(account)
            }
        }
    }

    /**
     * Returns true when validate yields no error; otherwise the error is raised through
     * handleErrorEvent and the result is false.
     */
    private fun validateAccount(account: AccountInfo?): Boolean {
        // a missing or unsupported account fails with the empty account's error
        val accountToValidate = if (account is AsyncAccount && !asyncSupported) null else account
        return (accountToValidate ?: EmptyAccount()).validate()?.let {
            handleErrorEvent(UploadError(it))
            false
        } ?: true
    }

    /**
     * The order is: pause the current handler, stop recording, push the new handler, make the
     * controller its listener, attach it to the fragment, then start it. The start runs now if the
     * fragment is ready, or is deferred until "chat_window_loaded". With no fragment, nothing is
     * pushed at all.
     */
    private fun activateChatHandler(handler: ChatHandler,
                                            accountInfo: AccountInfo? = null ) {
        chatFragment?.apply {
            pauseChatHandler()

            (handler::class.java.name)

            chatListenersHandler.stop()

            stack.add(handler)
            handler.setListener(this@ChatController)

            setChatHandler((handler as? ChatUIHandler)?.let { init(it, configurationsHandler) } ?: handler)

            val startChat: () -> Unit = {
                runMain {
                    ("activateChatHandler#startChat: $handler")
                    handler.startChat(accountInfo)
                }
            }

            if (isReady()) {
                startChat()
            } else {
                // Only one deferred start is kept, so a later activation before the window loads
                // replaces this one.
                startChatOnReady = startChat
            }
        }
    }

    private var startChatOnReady: (() -> Unit)? = null

    /**
     * Restarts recording for the current handler's scope; ChatListenersHandler.start clears the
     * stored elements when that scope differs from the previous one.
     */
    private fun onChatStarted() {
        ("onChatStarted: starting chatRecorder with scope ${currentHandler?.scope}")
        chatListenersHandler.start(currentHandler?.scope ?: NotificationScope.UnknownScope)
    }

    /**
     * Ends the handlers from the top down, pausing each one first, then empties the stack without
     * destructing them or removing their configuration listeners.
     */
    private fun terminateAll() {
        stack.reversed().forEach {
            (it::class.java.name)
            pauseChatHandler(it)
            it.endChat(true)
        }

        stack.clear()
    }

    /**
     * asReversed is a live view, so removeAll deletes from the real stack starting at the top.
     * Each handler is destructed in the predicate, which returns true so that every one is
     * removed.
     */
    private fun destructAll() {
        chatListenersHandler.stop()
        chatListenersHandler.clear()

        stack.asReversed().removeAll {
            destructHandler(it)
            true
        }
    }

    override fun endChat(forceClose: Boolean) {
        currentHandler?.endChat(forceClose)
    }

    private fun pauseChatHandler(handler: ChatHandler? = null) {
        (handler ?: currentHandler)?.handleEvent("state",
            ScopedState("paused"))
    }

    private fun resumeChatHandler(handler: ChatHandler? = null) {
        (handler ?: currentHandler)?.handleEvent("state",
            ScopedState("resumed"))
    }

    /**
     * Only the top handler learns of connectivity changes, tagged with that handler's own scope.
     */
    override fun connectionChanged(isConnected: Boolean) {
        currentHandler?.handleEvent("state",
            ScopedState("network_connection", scope, isConnected))
    }

    /**
     * Names with no branch are ignored. The as casts throw ClassCastException when an event does
     * not match its name's expected type.
     */
    override fun handleEvent(name: String, event: Event) {
        when (name) {
            "chat" -> handleChatEvent(event)

            "state" -> handleStateEvent(event as ScopedState)

            "operator" -> handleTrackingEvent(event as OperatorEvent)

            "message" -> { /* messages are not handled by the controller */ }

            "upload" -> handleUploadingEvent(event as UploadProgressEvent)

            "Component" -> currentHandler?.handleEvent(name, event)

            "error" -> handleErrorEvent(event as UploadError)

            "data" -> handleDataEvent(event)

            "actionRequest" -> when(event) {
                is ActionRequest<*,*> -> handleActionRequests(event)
                else -> (event as? ActionRequestEvent)?.run {
                    // Action request events of other kinds go to the account provider when it
                    // implements AccountSessionListener; otherwise listenerInvoke receives null.
                    listenerInvoke(accountInfoProvider as? AccountSessionListener)
                }
            }

            "user_action" -> handleUserActionEvent(event as ChatAction)

            "notification" -> handleNotificationEvent(event as ActionNotificationEvent)
        }
    }

    /**
     * Serves only "fetchRecordingsRequest". It does nothing when there is no handler or when chat
     * log requests are disabled for the handler's scope. Otherwise the recorder returns stored
     * elements parsed by the request's details through its callback, and both of these are cast
     * unchecked.
     */
    private fun handleActionRequests(actionRequest: ActionRequest<*, *>) {
        val chatHandler: ChatHandler?
        when (actionRequest.action) {
            "fetchRecordingsRequest" -> {
                chatHandler = currentHandler ?: return

                if (!configurationsHandler.conversationSettings().isChatLogRequestEnabled(chatHandler.scope)) {
                    ("ChatLogRequest is not enabled for scope ${chatHandler.scope}")
                    return
                }

                chatListenersHandler.fetch(actionRequest.details as StorableElementParser<Any>,
                    actionRequest.callback as (Any) -> Unit)
            }

        }
    }

    /**
     * Ignored once the context is gone. A BelneTra channel without an API key is ignored as well.
     */
    private fun handleChatEvent(event: Event) {
        (event.data as? ChatChannel)?.takeIf { context != null }?.apply {
            // Both branches pass provided = false, so the account provider gets a chance to
            // replace the account built from the channel.
            when(chatProvider) {
                "BelneTra" -> apiKey?.let {
                    activateWithInfo(createLiveAccount(it), false)
                }
                "CUSTOM" -> {
                    activateWithInfo(ProviderConfigSource(providerConfig), false)
                }
            }
        }
    }

    /**
     * An account update goes to the provider. A form request with no form provider completes its
     * callback with null. A submission is republished under a result notification name, and
     * unknown submission types are dropped.
     */
    private fun handleDataEvent(event: Event) {
        when(event) {
            is AccountDataAction -> accountInfoProvider?.update(event.data as AccountInfo)
            is FormDataEvent -> {
                formProvider?.apply { presentForm(event.formData, event.callback)
                } ?: event.callback.onComplete(null)
            }
            is DataSubmissionEvent -> {
                when(event.submissionType) {
                    "postchatSubmission" -> "postchat_submission_results"
                        "unavailabilitySubmission" ->
                            "unavailability_submission_results"
                        else -> null
                }?.run { eventsDispatcher.notify(NotificationEvent(this, event.data)) }
            }
        }
    }

    /**
     * "configuration_error" is reported through the load listener as a failed load. Any other code
     * reaches onError, which uses the SdkError carried in data when there is one.
     */
    private fun handleErrorEvent(errorEvent: UploadError) {
        when (errorEvent.code) {
            "configuration_error" -> onChatLoaded(SdkError(errorEvent.code, errorEvent.message))
            else -> chatEventListener?.onError((errorEvent.data as? SdkError)
                ?: SdkError(errorEvent.code, errorEvent.message))
        }
    }

    private fun handleUploadingEvent(event: UploadProgressEvent) {
        ("tracking notice: ${event.data}")
        currentHandler?.handleEvent("upload", event)
    }

    /**
     * Operator events are republished to subscribers under the event's action name.
     */
    private fun handleTrackingEvent(event: OperatorEvent) {
        ("tracking notice: ${event.data}")
        eventsDispatcher.notify(NotificationEvent(event.action, event.data))
    }

    private fun handleNotificationEvent(event: ActionNotificationEvent) {
        eventsDispatcher.notify(event.notification)
    }

    private fun handleStateEvent(event: ScopedState) {

        when (event.state) {
            "chat_window_loaded" -> {
                // The deferred start runs once and is then cleared, so a second
                // "chat_window_loaded" does not start the chat again.
                startChatOnReady?.invoke()
                startChatOnReady = null
                currentHandler?.apply {
                    chatEventListener?.onChatStateChanged(event)
                }
            }
            "Unavailable", "ended" -> {
                // A plain "ended" is never an UnavailableState, so it always pops the handler. An
                // UnavailableState pops it unless available is true; the listener is notified in
                // both cases.
                if ((event as? UnavailableState)?.available != true) {
                    popStack(event.scope)
                }

                chatEventListener?.onChatStateChanged(event)
            }
            "started" -> {
                onChatStarted()
                currentHandler?.apply {
                    chatEventListener?.onChatStateChanged(event)
                }
            }
            "chat_window_detached" -> {
                // The fragment's configuration listener is dropped before the host is told that
                // the window has detached.
                releaseChatFragment()
                onWindowDetached()
            }
            "resumed" -> {
                // Recording restarts for the top handler's scope before that handler itself
                // receives "resumed".
                onChatStarted()
                currentHandler?.handleEvent(event.type, event)
            }
            "canceled" -> popStack(event.scope)
            "context_attached_to_chat_window" -> {
                // The connectivity callbacks are dropped before the context is replaced and
                // registered again afterwards. In between, every handler on the stack, not only
                // the top one, receives the new context.
                event.data?.let {
                    (it as? Context)?.apply {
                        networkConnectivityHandler.clear()
                        sContext = softRef(this)
                        stack.forEach {
                            it.handleEvent("state", event)
                        }
                        networkConnectivityHandler.setController(this@ChatController)
                    }
                }
            }
            else -> chatEventListener?.onChatStateChanged(event)
        }
    }

    private fun releaseChatFragment() {
        chatFragment?.let {
            configurationUpdateListeners.remove(it::class.java.simpleName)
        }
        chatFragment = null
    }

    private fun onWindowDetached() {
        networkConnectivityHandler.clear()
        chatEventListener?.onChatStateChanged(ScopedState("chat_window_detached"))
    }

    private fun handleUserActionEvent(event: ChatAction) {
        when(event.action) {
            "link_clicked" -> chatEventListener?.onUrlLinkSelected(event.data as String)
            "phone_number_clicked" -> chatEventListener?.onPhoneNumberSelected(event.data as String)
            "file_upload" -> chatEventListener?.onUploadFileRequest()
        }
    }

    /**
     * Ignored while teardown runs. A handler is popped only when it is on top with a matching
     * scope: with a bot handler in scope A under a live handler in scope B, an "ended" in scope A
     * changes nothing. After a pop, either the next handler is reattached and resumed, or the host
     * is told the controller is idle and chat input is disabled.
     */
    private fun popStack(scope: NotificationScope) {
        if (destructionStarted.get()) return

        when (stack.size > 0 && stack[stack.size - 1].scope == scope) {
            true -> {
                ("popStack: removing handler with scope $scope")
                val handler = stack.removeAt(stack.size - 1)
                destructHandler(handler)
            }
            else -> {
                ("popStack: handlers with scope $scope is not the last handler")
                return
            }
        }

        chatListenersHandler.stop()
        chatListenersHandler.clear()

        when {
            stack.size > 0 -> {

                val handler = stack[stack.size - 1]
                chatFragment?.apply {

                    setChatHandler(handler)

                    (handler as? ChatUIHandler)?.setChatDelegate(getChatDelegate())
                }

                // Routed through handleStateEvent, which restarts recording for the new top
                // handler's scope and forwards "resumed" to it.
                handleEvent("state", ScopedState("resumed"))
            }

            else -> {
                chatEventListener?.onChatStateChanged(ScopedState("idle"))
                
                chatFragment?.apply {
                    getChatDelegate().updateCmp("chatInputCmp",
                        AutocompleteSettings().apply { inputEnabled = false })

                    setChatHandler(null)
                }
            }
        }
    }

    /**
     * Removes the entry under the handler's class name, which any other handler of the same class
     * shares.
     */
    private fun destructHandler(chatHandler: ChatHandler) {
        configurationUpdateListeners.remove(chatHandler::class.java.simpleName)
        chatHandler.destruct()
    }



    /**
     * True while any handler is on the stack, including those paused below the top one.
     */
    fun hasOpenChats(): Boolean = stack.iterator().hasNext()

    /**
     * Ends all handlers with forceClose, but their handler objects are not destructed.
     */
    fun terminateChat() {
        terminateAll()
    }

    fun onChatFragmentRestored(fragment: Fragment, account: AccountInfo) {
        restoreChat(fragment, account)
    }

    fun onChatInterruption() {
        currentHandler?.handleEvent("notification",
            ActionNotificationEvent(NotificationEvent("chat_interruption")))
    }

    /**
     * Throws once destructed. A null account is ignored; otherwise it starts a fresh chat in a new
     * fragment through restoreChat.
     */
    override fun startChat(accountInfo: AccountInfo?) {
        getWhenDestructed()
        accountInfo?.run { restoreChat(null, this) }
    }

    /**
     * With an account, it replaces the fragment, destroys all existing handlers, fetches
     * configuration again with the base settings and activates a new handler. Without one, it
     * reattaches the current handler to a new or given fragment, reports the chat as loaded and
     * resumes it once the window loads.
     */
    @JvmOverloads
    fun restoreChat(fragment: Fragment? = null, account: AccountInfo? = null) {
        getWhenDestructed()

        val initFragment:()->Unit = {

            chatFragment = fragment as? NRConversationFragment ?: NRConversationFragment.newInstance()
            initChatFragment()
        }

        when {
            account != null -> {
                (account::class.java.simpleName)
                initFragment()

                destructAll()
                prepare(account, configurationsHandler.baseSettings)

                activateWithInfo(account)
            }

            currentHandler != null -> {
                (currentHandler!!::class.java.simpleName)
                initFragment()

                // Called without the configuration provider, so the handler's existing
                // configuration listener stays registered.
                chatFragment?.setChatHandler((currentHandler as? ChatUIHandler)?.run {
                    init(this)
                } ?: currentHandler)

                GlobalScope.launch(Dispatchers.Main) { onChatLoaded() }
                // Not run immediately, even if the fragment is already ready; it waits for
                // "chat_window_loaded".
                startChatOnReady = {
                    resumeChatHandler()
                }
            }

            else -> {
                this.chatEventListener?.onError(
                    SdkError("illegal_state_error", "There are not chats to restore"))
            }
        }
    }

    /**
     * Nothing is reported while there is no fragment, since the result carries the fragment
     * itself.
     */
    private fun onChatLoaded(error: SdkError? = null) {
        chatFragment?.run {
            chatLoadedListener?.onComplete(FragmentResult(this, error))
        }
    }

    /**
     * Gives the fragment the configuration, the UI and TTS providers and this controller as its
     * event listener. It also registers the history loader using the "HistoryPreLoad" default from
     * ChatFeatures.
     */
    private fun initChatFragment() {
        chatFragment?.apply {
            setConfigurationProvider(configurationsHandler)?.let {
                configurationUpdateListeners[this::class.java.simpleName] = it
            }

            setChatUIProvider(chatUIProvider)
            ttsReadAlterProvider?.let { setTTSReadAlterProvider(it) }

            setEventListener(this@ChatController)

            chatListenersHandler.historyProvider?.let { historyProvider->
                setHistoryLoader(historyProvider,
                    ChatFeatures.getDefault("HistoryPreLoad") as Int?)
            }
        }
    }

    private fun customSettings(customSettings: ChatConfiguration2) {
        configurationsHandler.baseSettings = customSettings
    }

    /**
     * Every handler producer depends on this; it is null once the soft reference is collected.
     */
    override val context: Context? get() = sContext?.get()

    /**
     * Falls back to UnknownScope when the stack is empty.
     */
    override val scope: NotificationScope get() = currentHandler?.scope ?: NotificationScope.UnknownScope

    /**
     * These ChatHandler members forward to the top handler and return false or do nothing when the
     * stack is empty.
     */
    override fun isActive(): Boolean = currentHandler?.isActive() ?: false

    override fun isEnabled(feature: String): Boolean = currentHandler?.isEnabled(feature) ?: false

    override fun isLiveChat(): Boolean = currentHandler?.isLiveChat() ?: false

    override fun post(message: SearchResult) {
        currentHandler?.post(message)
    }

    override fun uploadFile(uploadInfo: FileUploadInfo,
                            uploadCompletion: ((UploadResult2) -> Unit)?) {
        currentHandler?.uploadFile(uploadInfo, uploadCompletion)
    }


    /**
     * Fans element events out to every registered listener under a lock on the list. The history
     * provider and the recorder are registered automatically when assigned. intercept and onFetch
     * go only to the history provider, while clear, fetch, start and stop go only to the recorder.
     */
    class ChatListenersHandler: ChatRecorder {

        companion object {
            /**
             * Defaults for the two delegated properties, so they never hold null.
             */
            val emptyChatRecorder = object : ChatRecorder{}
            val emptyElementListener = object : ChatElementListener {}
        }
        private val listeners = mutableListOf<ChatElementListener>()

        /**
         * Delegates.observable does not call its callback for the initial value, so the empty
         * defaults are not registered at first. Each later assignment of a different object
         * unregisters the old one and registers the new one.
         */
        private fun <T : ChatElementListener> registerDelegate(listener: T) =
            Delegates.observable(listener) { property, oldValue, newValue ->
                if (newValue != oldValue) {
                    property.name

                    unregister(oldValue)
                    register(newValue)
                }
            }

        var historyProvider: ChatElementListener by registerDelegate(emptyElementListener)
        internal var chatRecorder: ChatRecorder by registerDelegate(emptyChatRecorder)

        /**
         * Last scope passed to start, which decides whether stored elements are cleared.
         */
        private var recordingScope: NotificationScope = NotificationScope.UnknownScope

        override fun clear() {
            chatRecorder.clear()
        }

        override fun <T> fetch(parser: StorableElementParser<T>, callback: (T) -> Unit) {
            chatRecorder.fetch(parser) {
                callback(it)
            }
        }

        override fun intercept(element: ElementModel): Boolean {
            return historyProvider!!.intercept(element)
        }

        override fun onFetch(from: Int, direction: Int, callback: HistoryCallback?) {
            historyProvider!!.onFetch(from, direction, callback)
        }

        override fun onRemove(id: String) {
            synchronized(listeners) {
                listeners.forEach {
                    it.onRemove(id)
                }
            }
        }

        override fun onReceive(item: StorableChatElement) {
            synchronized(listeners) {
                (item.id)

                listeners.forEach {
                    it.onReceive(item)
                }
            }
        }

        override fun onUpdate(id: String, item: StorableChatElement) {
            synchronized(listeners) {
                listeners.forEach {
                    it.onUpdate(id, item)
                }
            }
        }

        fun register(listener: ChatElementListener) {
            synchronized(listeners) {
                ("ChatListenersHandler: register: listener, $listener")
                listeners.add(listener)
            }
        }

        /**
         * The list is cleared first. The two assignments then go through the delegate, so
         * afterwards the list holds exactly the two empty objects.
         */
        override fun release() {
            chatRecorder.release()
            listeners.clear()
            this.historyProvider = emptyElementListener
            this.chatRecorder = emptyChatRecorder
        }

        /**
         * Example: start(A) and then start(B) clears the recorder before recording B, while a
         * repeated start(B) keeps what B has already stored.
         */
        override fun start(scope: NotificationScope) {
            if (recordingScope != scope) {
                chatRecorder.clear()
            }

            recordingScope = scope
            chatRecorder.start(scope)
        }

        override fun stop() {
            chatRecorder.stop()
        }

        fun unregister(listener: ChatElementListener) {
            synchronized(listeners) {
                ("ChatListenersHandler: unregister: listener, $listener")
                listeners.remove(listener)
            }
        }
    }

    /**
     * The vararg names are copied into a new list before registration.
     */
    fun subscribeNotifications(subscriber: Notifiable, vararg notifications: String) {
        eventsDispatcher.register(subscriber, ArrayList(notifications.asList()))
    }

    fun unsubscribeNotifications(subscriber: Notifiable) {
        eventsDispatcher.unregister(subscriber)
    }

    /**
     * Before destruct, the lambda is not null, so this is false; afterwards getWhenDestructed
     * throws and the catch returns true.
     */
    fun getWasDestructed(): Boolean {
        return try {
            getWhenDestructed() == null
        } catch (e: IllegalStateException) {
            true
        }
    }


    /**
     * Builds the controller along with a fresh fragment. Providers passed here are held only
     * softly, so the caller must keep its own references to them.
     */
    class Builder(context: Context) {

        private val chatController =  ChatController(context)
        init {
            chatController.chatFragment = NRConversationFragment.newInstance()}

        fun accountProvider(provider: AccountInfoProvider) = apply {
            chatController.wAccountInfoProvider = softRef(provider)
        }

        fun chatUIProvider(provider: ChatUIProvider?): Builder = apply {
            provider?.let { chatController.chatUIProvider = it }
        }

        fun entitiesProvider(provider: EntitiesProvider ) = apply {
            chatController.wEntitiesProvider = softRef(provider)
        }

        fun formProvider(provider: FormProvider) = apply {
            chatController.wFormProvider = softRef(provider)
        }

        fun ttsReadAlterProvider(provider: TTSReadAlterProvider) = apply {
            // Goes through the property setter, which also pushes the provider to the Builder's
            // fragment.
            chatController.wTTSReadAlterProvider = softRef(provider)
        }

        fun conversationSettings(conversationSettings: ChatConfiguration2): Builder = apply {
            chatController.customSettings(conversationSettings)
        }

        fun chatEventListener(listener: ChatEventListener) = apply {
            chatController.chatEventListener = listener
        }

        fun chatElementListener(listener: ChatElementListener) = apply {
            // Becomes the history provider and so is registered for element events.
            chatController.setChatElementListener(listener)
        }

        fun chatHandoverHandler(handler: ChatHandler) = apply {
            chatController.handoverHandler = handler
        }

        /**
         * If validation fails, the error is raised and the controller is returned with its
         * fragment uninitialized, no load listener set and no chat activated.
         */
        @JvmOverloads
        fun build(account: AccountInfo, loadListener: ChatLoadedListener? = null): ChatController {
            chatController.apply {

                if(validateAccount(account)) {

                    initChatFragment()
                    this.chatLoadedListener = loadListener

                    val baseSettings = configurationsHandler.baseSettings
                    prepare(account, baseSettings)
                    activateWithInfo(account)
                }
            }

            return chatController
        }
    }

    /**
     * A null listener swaps in the empty listener, and the delegate moves the registration over.
     */
    fun setChatElementListener(listener: ChatElementListener?) {
        chatListenersHandler.historyProvider = listener ?: ChatListenersHandler.emptyElementListener
    }

    fun setChatLoadedListener(listener: ChatLoadedListener?) {
        this.chatLoadedListener = listener
    }

    /**
     * Passing null clears and drops the reference; that assignment runs the setter, so the
     * fragment also receives null.
     */
    fun setTTSReadAlterProvider(provider: TTSReadAlterProvider? = null) {
        if (provider != null) {
            wTTSReadAlterProvider = softRef(provider)
        } else {
            wTTSReadAlterProvider?.clear()
            wTTSReadAlterProvider = null
        }
    }
}
