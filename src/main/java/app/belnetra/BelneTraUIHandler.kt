/*
 * Adapts a BelneTraHandler, which it builds and registers itself on as listener, to the chat UI of
 * BaseChatUIHandler. Account, configuration, branding and feature queries are forwarded to that
 * handler, and user input, uploads, form submissions and language changes are sent to it. Events
 * come back through handleEvent, which dispatches by event name to state, operator, message,
 * upload, error and component handlers and then runs the event's postEvent callback. The states
 * started, queued, pending acceptance, accepted, ending and unavailable each adjust the queue bar,
 * typing indicator, system messages and chat bar data. Forms reach the listener wrapped in a
 * FormCallback that holds this object weakly and calls back into onFormResult,
 * handleFormCancellation or changeLanguage, while the QueueEvent and StateEvent entries in
 * stateStorage let onResume restore the queue bar and the acceptance wait.
 */
package app.belnetra

import android.content.Context
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.welrolix.convesationui.R
import com.welrolix.convesationui.bold.ui.FormListener
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.model.configuration.ConfigurationLoaded
import com.welrolix.nanoengine.model.configuration.ConfigurationProvider
import com.welrolix.sdkcore.model.SearchResult as ChatStatement
import com.welrolix.sdkcore.utils.EventListener
import com.welrolix.sdkcore.utils.defaultsTo
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.NotificationEvent as SdkNotification
import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.model.Notification
import com.welrolix.sdkcore.model.EventParams
import com.welrolix.nanoengine.channel.request.SessionInfo
import com.welrolix.nanoengine.model.configuration.VoiceSupport
import com.welrolix.nanoengine.model.conversation.statement.SourcedStatement
import com.welrolix.convesationui.views.autocomplete.AutocompleteSettings
import com.welrolix.convesationui.structure.ComponentEvent
import com.welrolix.convesationui.structure.TypingInput
import com.welrolix.convesationui.structure.FormDataEvent
import com.welrolix.convesationui.structure.UploadAttachment
import com.welrolix.convesationui.structure.convert.ChatElementFactory
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.StickyRemovableElement
import com.welrolix.convesationui.structure.providers.BoldUIProvider
import com.welrolix.convesationui.views.chatelement.UploadStatement
import com.welrolix.convesationui.bold.ui.FormFragment
import com.welrolix.convesationui.bold.ui.FormViewModel
import com.welrolix.sdkcore.utils.getAs
import com.welrolix.sdkcore.utils.runMain
import com.welrolix.sdkcore.utils.weakRef
import app.resources.BaseChatUIHandler
import app.chat.action.UploadRequestInfo as OperatorInfo
import chat.forms.TrackParams
import app.chat.action.AccountDataAction
import app.chat.action.ChatAction
import app.chat.action.FileUploadInfo
import app.chat.action.MessageEvent
import app.chat.action.NotificationEvent
import app.chat.action.OperatorEvent
import app.chat.action.PostChatForm as SubmittedPostChatForm
import app.chat.action.QueuedState
import app.chat.action.ScopedState
import app.chat.action.StatementStatusEvent
import app.chat.action.SelectedDuration as UnavailableReason
import app.chat.action.UnavailableState
import app.chat.action.UploadError
import app.chat.action.UploadProgressEvent
import app.chat.action.UploadRequestInfo
import app.chat.action.UploadResult2
import app.chat.action.DataSubmissionEvent
import app.chat.action.FileUploader
import app.chat.form.EndedReason as EndedBy
import app.chat.form.FormBase
import app.chat.form.PreChatForm as EmailPreChatForm
import app.chat.form.SenderType
import chat.account.ChatAccount
import chat.forms.ChatForm
import chat.forms.LanguageEntry
import chat.forms.LanguageResult
import chat.forms.PostChatForm
import chat.forms.PreChatForm
import chat.forms.UnavailabilityForm
import java.lang.ref.WeakReference

/**
 * Receives the state, operator, upload and message events that the BelneTraHandler built below
 * reports back through handleEvent.
 */
class BelneTraUIHandler(context: Context, account: ChatAccount): BaseChatUIHandler(context), EventListener {

    companion object {
        const val TAG_BelneTraUIHandler = "BelneTraUIHandler"
    }

    /**
     * Set by presentForm and showChatForm, and cleared by clearForm and destruct; chatEnding
     * injects its ended message only while this is null, that is, when no form is pending.
     */
    private var formListener: FormCallback? = null
    /**
     * Records whether uploadsCmp has been added, so the first zero-progress upload event adds the
     * strip once and the idle component event resets it.
     */
    private var uploadsStripEnabled = false
    /**
     * Read from the handler's feature flags on first use only, so a later flag change does not
     * alter whether operator typing is shown.
     */
    private val isTypingEnabled:Boolean by lazy { isEnabled("typingIndication") }
    /**
     * Built at construction with this object as its listener, so everything it reports comes back
     * through handleEvent; the constructor's account is handed only to it.
     */
    private var handler: BelneTraHandler = BelneTraHandler(context, account).apply { setListener(this@BelneTraUIHandler) }

    /**
     * Copied into the chatProvider field of every event that passes through trackEvent.
     */
    private var chatProviderName = "BOLD"

    /**
     * Must be assigned before the first queue position arrives, because notifyQueuePosition reads
     * its queue UI config to decide whether the cancel label is shown.
     */
    internal lateinit var uiProvider: BoldUIProvider
    /**
     * States whose arrival also sends an SDK notification to the chat delegate before any
     * state-specific handling; for example an "ended" state sends on_chat_end.
     */
    private val notifications = mapOf("accepted" to "on_chat_accepted", "ended" to "on_chat_end")

    fun getAccount(): ChatAccount {
        return handler.account
    }

    fun setAccount(value: ChatAccount) {
        handler.account = value
    }

    /**
     * Reads through the handler's current account, so the result follows any account later set
     * with setAccount.
     */
    fun getApiKey() = getAccount().apiKey()

    fun setApiKey(value: String) {
        getAccount().apiKey = value
    }

    override val configurationProvider: ConfigurationProvider?
        get() = handler.configurationProvider

    /**
     * Stores the provider on the handler and always returns null.
     */
    override fun setConfigurationProvider(provider: ConfigurationProvider): ConfigurationLoaded? {
        handler.configurationProvider = provider
        return null
    }

    override val scope: NotificationScope
        get() = NotificationScope.BoldScope

    /**
     * Read from the handler's account on every access; onFormResult appends pre-chat field values
     * to it.
     */
    private val visitorInfo: SessionInfo
        get() = handler.account.info()

    private fun setVisitorInfo(value: SessionInfo) {
        handler.account.info = value
    }

    override fun isActive(): Boolean {
        return handler.isActive()
    }

    override fun getBranding(brandingKey: String, fallback: String?): String {
        return handler.getBranding(brandingKey, fallback)
    }

    override fun isEnabled(featureName: String): Boolean {
        return handler.isEnabled(featureName)
    }

    var uploader: FileUploader?
        get() = handler.uploader
        set(value) {
            handler.uploader = value
        }

    /**
     * The waiting state turned on here is turned off again by chatStarted, chatEnding,
     * chatUnavailable, a start error or a form cancellation.
     */
    override fun startChat(accountInfo: AccountInfo?) {
        super.startChat(accountInfo)
        waiting(true)
        handler.startChat(accountInfo)
    }

    /**
     * Runs on the main thread because state events may arrive from elsewhere; it stops waiting,
     * feeds the chat log to the handler, enables input, publishes "started" and then waits for
     * acceptance, in that order.
     */
    public override fun chatStarted() {
        this.runMain {
            waiting(false)

            requestChatLog {
                // Whatever requestChatLog passes to this block is posted to the handler as a
                // SourcedStatement tagged with this scope.
                handler.post(SourcedStatement(it, scope))
            }

            // A fresh AutocompleteSettings is passed so that the override below fills in voice,
            // upload, hint and send settings before the base class applies them.
            enableChatInput(true, AutocompleteSettings())
            passStateEvent("started")

            waitAcceptance()
        }
    }

    /**
     * Runs on the main thread; it always hides the queue bar, injects the branded acceptance
     * message and publishes the state, and touches the chat bar only when the event carries an
     * UploadRequestInfo, a chat bar listener is set and stored chat bar data exists.
     */
    private fun chatAccepted(event: ScopedState) {

        setQueueEnable(false)
        injectSystemMessage(handler.getBranding("api#prechat#start", getString("R.string.live_chat_accepted")))

        (event.data as? UploadRequestInfo)?.also { agent ->
            onChatbarDataChanged?.let { statusDataChanged ->
                getStoredChatbarData()?.let { data ->
                    if (agent.mimeType == SenderType.Operator.name) {
                        // Agent name and image are taken from the info's name and uploadUrl only
                        // when its mimeType equals the Operator sender name; other senders leave
                        // the stored agent fields as they were.
                        data.agentText = agent.name
                        data.agentImageUrl = agent.uploadUrl
                    }

                    // The transcript action is offered only while the UserChatLogRequest feature
                    // is on; otherwise it is reset to null.
                    data.onUserTranscript = if (isEnabled("UserChatLogRequest")) { { handleUserChatTranscriptRequest() } } else null

                    data.applyEndChatData()
                    // The listener receives the data only after applyEndChatData has run on it.
                    statusDataChanged(data)

                }
            }
        }
        passStateEvent(event)
    }

    private fun chatCreated(preChatData: PreChatForm?) {

        // Without a pre-chat form the handler starts the chat at once with no account info; with
        // one, the form is presented instead and nothing is started here.
        preChatData?.also { presentForm(it) } ?: handler.startChat(null)
    }

    /**
     * Stops uploads and clears the chat UI first, then shows the ended message and optionally
     * clears earlier elements, and finally either presents a post-chat form or treats the chat as
     * ended.
     */
    internal fun chatEnding(postChatData: PostChatForm?) {

        waiting(false)
        uploader?.stop()
        clearChatUI()

        // getEndedMessage yields the message to inject and whether cleanPrevious runs; a null data
        // object passes a null reason.
        val (endedMessage, clear) = getEndedMessage(postChatData?.endedReason)
        endedMessage?.takeIf { formListener == null }?.let { injectSystemMessage(it) }

        if (clear) {
            cleanPrevious()
        }

        // A form is shown only when one exists and the chat did not end for the App reason;
        // endChat(true) builds PostChatForm(EndedBy.App), so that path skips the form and handles
        // "ended" directly.
        postChatData?.takeIf { it.endedReason != EndedBy.App && it.form != null }?.let {
            passStateEvent("ending")
            presentForm(it)
        } ?: handleState(ScopedState("ended"))
    }

    /**
     * Stops waiting, clears the UI, sends on_chat_end to the delegate, shows either a form or the
     * unavailable message, and always publishes an unavailable event.
     */
    internal fun chatUnavailable(unavailabilityData: UnavailabilityForm?) {

        waiting(false)
        clearChatUI()

        val unavailableReason = unavailabilityData?.session
        val hasForm = (unavailabilityData?.form != null)
        // Computed even when a form follows, because passUnavailableEvent still reports it.
        val message = getUnavailable(unavailableReason?.name)

        chatDelegate?.notify(SdkNotification("on_chat_end"))

        // With a form, the branded ended message is injected only later through the form's
        // completion block; without one, the unavailable message is injected at once.
        unavailabilityData?.takeIf { hasForm }?.also {
            presentForm(it) {
                injectSystemMessage(getBranding("api#chat#ended"))
            }
        } ?: run {
            injectSystemMessage(message)
        }

        // Missing data or a missing session is reported as the Unknown reason.
        passUnavailableEvent(hasForm, (unavailabilityData?.session ?: UnavailableReason.Unknown).name, message)
    }


    /**
     * A null event is ignored; a positive position updates the queue bar, a zero position means
     * acceptance is pending, and a negative position does nothing.
     */
    private fun chatInQueue(event: QueuedState?) {

        if (event == null) {
            return
        }

        when {
            event.position > 0 -> {
                notifyQueuePosition(event)

                passStateEvent(event)
            }
            event.position == 0 -> {

                // Acts only when the stored state is "in_queue" or "started"; for example,
                // position 0 after "in_queue" hides the queue bar and publishes
                // "pending_acceptance", while after "started" the bar is left as it is.
                stateStorage.get<String>("StateEvent")?.takeIf { it == "in_queue" || it == "started" }?.apply {

                    if (this == "in_queue") {
                        setQueueEnable(false)
                    }
                    passStateEvent("pending_acceptance")

                    onChatbarDataChanged?.let { statusDataChanged ->
                        statusDataChanged(getStoredChatbarData()?.applyEndChatData())
                    }
                }
            }
        }
    }

    /**
     * Localizes a not-found error, forwards the error or the new form data to the active form,
     * invokes the caller's callback and announces successful changes.
     */
    internal fun handleLanguageChangeResult(changeResult: LanguageResult, callback: ((LanguageResult) -> Unit)?) {
        changeResult.apply {
            if (error?.reason == "not_found_error") {
                // replace the not-found error description with a localized one
                error?.description = getString("R.string.language_not_available")
            }
        }
        activeForm?.apply {
            when {
                // An error takes precedence over form data, and either is forwarded only while a
                // form is active.
                changeResult.error != null -> passEvent(UploadError(changeResult.error!!))
                changeResult.form != null -> { getFormViewModel().first?.onFormData(changeResult.form!!) }
            }
        }

        // The callback runs whether or not a form is active and whether or not the change failed.
        callback?.invoke(changeResult)

        // Only a change with no error is announced to the listener as a language_changed
        // notification.
        if (changeResult.error == null) {
            listener?.handleEvent("notification",
                NotificationEvent(SdkNotification("language_changed", changeResult.language)))
        }
    }

    /**
     * Tags the statement with this handler's scope, then either shows it locally or shows it and
     * forwards it.
     */
    public override fun post(message: ChatStatement) {

        message.apply { scope = this@BelneTraUIHandler.scope }

        when {
            // Notifications are injected with cleanPrevious as the block and are never sent to the
            // handler.
            message is Notification -> {
                injectElement(message) { cleanPrevious() }
            }
            // Other statements are tracked and sent to the handler only when injectElement returns
            // a non-null result; a null result sends nothing.
            injectElement(message) != null -> {
                trackEvent(TrackParams("KEY - First Message to Agent Sent"))
                handler.post(message)
            }
        }
    }

    /**
     * Dispatches by event name; events whose type does not match the cast reach their handler as
     * null and are dropped there, while unknown names go to the base class.
     */
    override fun handleEvent(name: String, event: Event) {
        when (name) {
            "statement_status" -> {
                (event as? StatementStatusEvent)?.also {
                    // The status is applied to the event's data read through getAs.
                    updateStatus(it.data.getAs(), it.status)
                }
            }
            "upload" -> { handleUploadEvent(event as? UploadProgressEvent) }
            "user_action" -> { handleDataAction(event) }
            "operator" -> { runMain { handleOperatorEvent(event as? OperatorEvent) } }
            "data" -> { handleDataAction(event) }
            "error" -> { handleError(event as? UploadError) }
            "state" -> { handleState(event as? ScopedState) }
            "Component" -> { handleCmpEvent(event as? ComponentEvent) }
            "message" -> { handleMessageEvent(event as? MessageEvent) }
            else -> super<BaseChatUIHandler>.handleEvent(name, event)
        }

        // Runs after dispatch for every event name, including those passed to the base class.
        event.notifyEvent()
    }

    /**
     * Invokes the event's postEvent callback when one is set.
     */
    private fun Event.notifyEvent() {
        postEvent?.let { callback -> callback() }
    }

    /**
     * A null event is ignored; a mapped notification is sent first, and most state handlers are
     * then posted to the main thread.
     */
    override fun handleState(event: ScopedState?) {

        event?:return

        notifications[event.state]?.let {
            this@BelneTraUIHandler.runMain { chatDelegate?.notify(SdkNotification(it)) }
        }

        when (event.state) {
            "started" ->                        chatStarted()
            "accepted" ->                       this@BelneTraUIHandler.runMain { chatAccepted(event) }
            "chat_window_loaded" ->             {  }
            "Unavailable" ->                    this@BelneTraUIHandler.runMain { chatUnavailable(event.data as? UnavailabilityForm) }
            "in_queue" ->                       this@BelneTraUIHandler.runMain { chatInQueue(event as? QueuedState) }
            "created" ->                        chatCreated(event.data as? PreChatForm)
            "ending" ->                         this@BelneTraUIHandler.runMain { chatEnding(event.data as? PostChatForm) }
            "context_attached_to_chat_window" -> handler.handleEvent("state", event).also { super.handleState(event) }
            else -> super.handleState(event)
        }
    }

    /**
     * After the base class runs, "endChat" ends the chat without force closing; other actions are
     * forwarded only when their scope matches this handler's or is unknown.
     */
    override fun handleUserAction(event: ChatAction) {
        super.handleUserAction(event)
        if (event.action == "endChat") {
            endChat(false)
        } else if (event.scope == scope || event.scope == NotificationScope.UnknownScope) {
            listener?.handleEvent(event.type, event)
        }
    }

    /**
     * Typing input is handled by the base class and also sent to the inner handler as a user
     * action.
     */
    override fun handleActionInput(event: TypingInput) {
        super.handleActionInput(event)
        handler.handleEvent("user_action", event)
    }

    /**
     * While acceptance is pending, notifications are wrapped in a sticky element tied to
     * on_chat_accepted and on_chat_end, and clear_sticky_element is sent to the delegate as the
     * block; any other message is injected plainly.
     */
    private fun handleMessageEvent(event: MessageEvent?) {
        event?.let {
            val message = it.data as ChatStatement
            when {
                message is Notification && isPending() -> {
                    injectElement(
                        StickyRemovableElement(
                            listOf("on_chat_accepted", "on_chat_end"),
                            message
                        )
                    ) {
                        chatDelegate?.notify(SdkNotification("clear_sticky_element"))
                    }
                }
                else -> injectElement(message)
            }
        }
    }

    /**
     * Only operator_changed and operator_typing are handled; other actions and null events are
     * ignored.
     */
    private fun handleOperatorEvent(event: OperatorEvent?) {

        event ?: return

        when (event.action) {
            "operator_changed" -> handleOperatorChanged(event)
            "operator_typing" -> handleOperatorTyping(event)
            else -> {}
        }
    }

    /**
     * On the main thread, a start error or an inactive chat ends the wait and is reported as
     * unavailable with the Error reason; any other error gets the default text when it has no
     * message and is passed on.
     */
    private fun handleError(error: UploadError?) {

        error?.let { it ->
            it.runMain {
                if (it.code == "chat_start_error" || !isActive()) {
                    waiting(false)
                    // defaultsTo supplies the error's own message when present and the local live
                    // chat error text otherwise.
                    passUnavailableEvent(false, UnavailableReason.Error.name, defaultsTo(it.message, context, "R.string.live_chat_error"))
                } else {
                    error.apply { if (message == null) { message = getString("R.string.live_chat_error")} }
                    passEvent(error)
                }
            }
        }
    }

    private fun handleOperatorChanged(event: OperatorEvent) {
        (event.data as OperatorInfo?)?.let { operatorChanged(it) }
    }

    /**
     * Showing the indicator depends on the typing feature, but the operator event is forwarded to
     * the listener either way.
     */
    private fun handleOperatorTyping(event: OperatorEvent) {
        (event.data as? Boolean)?.let { isTyping ->
            if (isTypingEnabled) operatorTyping(isTyping)
        }

        listener?.handleEvent("operator", event)
    }

    /**
     * An activated queue bar ends the chat, and an idle uploads strip is removed; other component
     * types and states are ignored.
     */
    private fun handleCmpEvent(event: ComponentEvent?) {
        event ?: return

        when (event.cmpType) {
            "queueBarCmp" ->
                if (event.state == "activated") {
                    endChat()
                }
            "uploadsCmp" ->
                if (event.state == "idle") {
                    chatDelegate?.removeCmp("uploadsCmp")
                    // Reset so that the next upload start adds the strip again.
                    uploadsStripEnabled = false
                }
        }
    }

    /**
     * Settings are filled in only when enabling with non-null settings; the idle hint is stored
     * after the base class applies them.
     */
    override fun enableChatInput(enable: Boolean, cmpData: AutocompleteSettings?) {
        if (enable && cmpData != null) {
            cmpData.apply {
                voiceSettings = configureVoiceSettings(VoiceSupport.SpeechRecognition)
                uploadEnabled = isEnabled("file_upload_ftr")
                autocompleteEnabled = false
                typingMonitoringEnabled = true

                // A hint already stored in stateStorage wins over the branded send-message text.
                inputHints.idleHint = stateStorage.get<String>("inputHint")
                    ?: getBranding("api#chat#send_message")

                // Sent text goes through post, so it is injected and forwarded like any other
                // statement.
                onSend = { text ->
                    post(SourcedStatement(text.toString(), NotificationScope.BoldScope))
                }
                inputEnabled = true
            }
        }

        super.enableChatInput(enable, cmpData)

        cmpData?.takeIf { it.inputHints?.idleHint != null }?.also {
            // Kept so that the next call to enable input reuses the same hint.
            stateStorage.add("inputHint", it.inputHints.idleHint!!)
        }
    }

    /**
     * Stops uploads, asks the handler to end the chat and sends on_chat_end; a forced close also
     * runs the full ending path with the App reason, while otherwise only the UI is cleared here.
     */
    override fun endChat(forceClose: Boolean) {
        uploader?.stop()
        handler.endChat(forceClose)
        chatDelegate?.notify(SdkNotification("on_chat_end"))
        if (forceClose) {
            chatEnding(PostChatForm(EndedBy.App))
        } else {
            clearChatUI()
        }
    }

    /**
     * Hides the queue bar and typing indicator and removes the active form fragment before the
     * base class clears the rest; activeForm itself is left set.
     */
    override fun clearChatUI(){
        setQueueEnable(false)
        chatDelegate?.removeCmp("liveTypingCmp", false)
        
        activeForm?.apply { chatDelegate?.removeFragment(this) }

        super.clearChatUI()
    }

    /**
     * After the base class is torn down, uploads stop, the inner handler is destroyed and the
     * pending form callback is dropped.
     */
    override fun destruct() {
        super.destruct()
        uploader?.stop()
        handler.destruct()
        formListener = null
    }

    private fun operatorTyping(isTyping: Boolean) {
        // True shows the live typing component, and false removes it.
        if (isTyping) chatDelegate?.updateCmp("liveTypingCmp", null) else chatDelegate?.removeCmp("liveTypingCmp")
    }

    /**
     * Chat actions go to handleUserAction, submissions to handleSubmissionEvent, and anything else
     * straight to the listener.
     */
    private fun handleDataAction(event: Event) {
        when(event) {
            is ChatAction -> { handleUserAction(event) }
            is DataSubmissionEvent -> { handleSubmissionEvent(event) }
            else -> listener?.handleEvent(event.type, event)
        }
    }

    /**
     * A post-chat submission gets its result text rewritten first; both submission types end the
     * chat before the event is forwarded to the listener.
     */
    private fun handleSubmissionEvent(event: DataSubmissionEvent) {

        when (event.submissionType) {
            "postchatSubmission" -> {
                (event.data as? SubmittedPostChatForm)?.let { data ->
                    val brandMessage = when {
                        // For example: with no error, submitted false and text "x", the key is
                        // submitted_and_emailed and data becomes the branded text plus " x"; with
                        // submitted true and no text, the key and data are null.
                        data.error != null -> null
                        !data.submitted -> if (data.postChatText != null) "api#postchat#submitted_and_emailed" else "api#postchat#submitted"
                        data.postChatText != null -> "api#postchat#emailed"
                        else -> null
                    }
                    data.data = brandMessage?.let { key -> "${getBranding(key)} ${data.postChatText ?: ""}" }
                }
                // Runs even when the data is not a SubmittedPostChatForm.
                handleState(ScopedState("ended"))
            }
            "unavailabilitySubmission" -> {
                handleState(ScopedState("ended"))
            }
        }

        listener?.handleEvent(event.type, event)
    }

    fun changeLanguage(languageChangeRequest: LanguageEntry, callback: ((LanguageResult) -> Unit)?) {

        // The handler's result is moved onto the main thread before it reaches the form and the
        // caller.
        handler.changeLanguage(languageChangeRequest){ results ->
            this.runMain { handleLanguageChangeResult(results, callback) }
        }
    }

    override fun uploadFile(uploadInfo: FileUploadInfo, uploadCompletion: ((UploadResult2) -> Unit)?) {

        // An interceptor that accepts the upload element stops the upload here, and the handler is
        // never called.
        if (intercept(ChatElementFactory.create(UploadStatement(uploadInfo, scope)))) {
            return
        }

        handler.uploadFile(uploadInfo) { results ->
            handleUploadResults(results, uploadCompletion)
        }
    }

    /**
     * On the main thread, errors are branded and reported as upload_failed when file data exists;
     * success notifies upload_end, injects the file element and invokes the completion.
     */
    private fun handleUploadResults(result: UploadResult2, uploadCompletion: ((UploadResult2) -> Unit)? = null, element: ChatElement? = null) {

        context.runMain {
            when {
                result.error != null -> {
                    // handleUploadError also invokes the completion, so the caller hears of
                    // failures as well.
                    handleUploadError(result.error!!,result, uploadCompletion)
                    result.data?.let { chatDelegate?.notify(UploadAttachment("upload_failed", it)) }
                }
                else -> {
                    chatDelegate?.notify(UploadAttachment("upload_end", result.data!!))

                    result.data?.let { fileUpload ->
                        ChatElementFactory.create(UploadStatement(fileUpload, scope)).apply {
                            // Marked not interceptable so that injecting it does not reach the
                            // interceptor again the way uploadFile's element does.
                            interceptable = false
                            injectElement(this)
                        }
                    }

                    uploadCompletion?.invoke(result)
                }
            }
        }
    }

    /**
     * "progress" events take their file from an UploadResult2's data or from a FileUploadInfo;
     * "results" events go to handleUploadResults, and other labels are ignored.
     */
    private fun handleUploadEvent(uploadEvent: UploadProgressEvent?) {
        uploadEvent ?: return

        when(uploadEvent.progressLabel) {
            "progress" -> {
                val uploadResults = (uploadEvent.data as? UploadResult2)?.data
                        ?: (uploadEvent.data as? FileUploadInfo)
                val progress = uploadEvent.progress!!
                // Without file info the progress event is dropped.
                uploadResults?:return
                handleProgressEvent(uploadResults, progress)
            }
            "results" -> (uploadEvent.data as? UploadResult2)?.also { results -> handleUploadResults(results) }
            else -> {}
        }
    }

    /**
     * On the main thread, a progress of 0 marks an upload start, adding the uploads strip once and
     * sending upload_start; any other value sends a progress event, in both cases to the delegate
     * and to the listener.
     */
    private fun handleProgressEvent(uploadInfo: FileUploadInfo, progress: Int) {

        context.runMain {
            if (progress != 0) {
                com.welrolix.convesationui.structure.UploadProgressEvent(uploadInfo, progress).apply {
                    chatDelegate?.notify(this)
                    listener?.handleEvent("notification", NotificationEvent(this))
                }
            } else {
                if (!uploadsStripEnabled) {
                    chatDelegate?.updateCmp("uploadsCmp", null)
                    uploadsStripEnabled = true
                }
                UploadAttachment("upload_start", uploadInfo).apply {
                    chatDelegate?.notify(this)
                    listener?.handleEvent("notification", NotificationEvent(this))
                }
            }
        }
    }

    /**
     * Chooses branded and local message keys by error reason, rewrites the description unless the
     * upload was canceled, and then always invokes the completion.
     */
    private fun handleUploadError(error: com.welrolix.sdkcore.utils.SdkError, results: UploadResult2, uploadCompletion: ((UploadResult2) -> Unit)? = null) {

        val brandedMessages = when {
            // For example, reason "413" with file data present gives a description of ": "
            // followed by the oversize branding text, or its local fallback.
            error.reason == "413" -> Pair("custom#common#chat_window#send_file_error_message_oversize", "R.string.upload_failure_size_exceeds_limit")
            error.reason == "Canceled" -> Pair(null,null)
            else -> Pair("custom#common#chat_window#send_file_error_message", "R.string.upload_failure_general")
        }

        val (brandKey, localKey) = brandedMessages
        if (brandKey != null && localKey != null) {
            // The ": " prefix is added only when the result carries file data.
            error.description = "${if (results.data!= null) ": " else ""}${handler.getBranding(brandKey, getString(localKey))}"
        }
        uploadCompletion?.invoke(results)
    }

    /**
     * The handler's transcript data is shown as a form; with no data, any error is routed through
     * handleError.
     */
    private fun handleUserChatTranscriptRequest() {
        handler.userTranscriptRequest { userTranscriptRequest ->
            val data = userTranscriptRequest.data
            if (data != null) {
                presentForm(data)
            } else {
                userTranscriptRequest.error?.let { handleError(UploadError(it)) }
            }
        }
    }

    /**
     * Ends the wait, then acts by form type; every branch clears the form.
     */
    private fun handleFormCancellation(formType: String?, postBlock: (()->Unit)?) {
        waiting(false)

        when (formType) {
            "PreChatForm" -> {
                // Cancelling the pre-chat form tells the user, publishes "canceled" and starts no
                // chat.
                injectSystemMessage(getString("R.string.chat_canceled_by_user"))
                passStateEvent("canceled")
                clearForm()
            }
            "PostChatForm", "UnavailabilityForm" -> {
                // For post-chat and unavailability forms the completion block runs before the chat
                // is treated as ended.
                postBlock?.invoke()
                handleState(ScopedState("ended"))
                clearForm()
            }
            else -> {
                clearForm()
                return
            }
        }
    }

    /**
     * A null result submits nothing, but postBlock and clearForm still run.
     */
    fun onFormResult(result: FormBase?, postBlock: (() -> Unit)? = null) {
        if (result != null) {
            handler.submitForm(result)
            trackFormAction(result, "Submitted")

            if (result is EmailPreChatForm) {
                // Each pre-chat field is added as a key and value pair to the visitor info, and
                // the account is then sent to the listener.
                visitorInfo.addExtraData(*result.fieldList.map { Pair(it.key, it.value) }.toTypedArray())
                listener?.handleEvent("data", AccountDataAction(getAccount()))
            }
        }

        postBlock?.invoke()
        clearForm()
    }

    /**
     * A stored queue event re-shows the queue bar with its position, and a pending_acceptance
     * state resumes the acceptance wait.
     */
    override fun onResume() {
        super.onResume()

        stateStorage.get<QueuedState>("QueueEvent")?.let {
            setQueueEnable(true)
            notifyQueuePosition(it)
        }

        stateStorage.get<String>("StateEvent")?.takeIf { it == "pending_acceptance" }?.let {
            waitAcceptance()
        }
    }

    /**
     * Shows the form directly through the chat delegate; when the delegate reports that it was not
     * shown, or there is no form, the form is cancelled, and with no delegate nothing is shown.
     */
    private fun showChatForm(chatFormData: ChatForm, postBlock: (()->Unit)? = null) {
        formListener = FormCallback(this, chatFormData, postBlock)

        // The view model receives the data and observers before the fragment is created.
        initFormViewModel(chatFormData)

        activeForm = FormFragment.create(chatFormData.getFormName())

        chatDelegate?.run {
            val showForm = activeForm?.let { form ->
                when (form) {
                    is DialogFragment -> showDialog(form)
                    else -> showFragment(form, true)
                }
            } ?: false

            if (!showForm) {
                formListener?.onCancel(chatFormData.getFormName())
            }
        }
    }

    /**
     * Feeds the form data to the shared view model and observes one submission and any language
     * requests; nothing happens when no view model is available.
     */
    private fun initFormViewModel(formData: ChatForm) {
        val (formVM, vmOwner) = getFormViewModel()
        formVM?.apply {
            this.onFormData(formData)
            observeSubmission(vmOwner!!, Observer<ScopedState?> {
                // A "canceled" state cancels the form, and any other state completes it with its
                // data as a FormBase, which may be null.
                if (it?.state == "canceled") {
                    formListener?.onCancel(formData.getFormName())
                } else {
                    formListener?.onComplete(it?.data as? FormBase)
                }
                // Both observers are detached after the first result, so later submissions are not
                // seen until the view model is set up again.
                observeSubmission(vmOwner, null)
                observeLanguageChanges(vmOwner, null)
            })
            observeLanguageChanges(vmOwner, Observer<Pair<String, (Boolean, String?) -> Unit>?>{ languageChange ->
                val language = languageChange?.first
                if (languageChange != null && language != null) {
                    formListener?.onLanguageRequest(LanguageEntry(language, formData)) { result ->
                        val error = result.error
                        // The language result is reduced to a success flag and the error text.
                        languageChange.second(error == null, error?.toString())
                    }
                }
            })
        }

    }

    /**
     * The form fragment currently shown; clearForm drops it and clearChatUI removes it from the
     * delegate.
     */
    private var activeForm: Fragment? = null
    private fun clearForm() {
        formListener = null
        activeForm = null
    }


    /**
     * Shows the queue bar, sets branded queue texts with local fallbacks, and updates the stored
     * QueueEvent entry before notifying the delegate and the listener.
     */
    private fun notifyQueuePosition(queueEvent: QueuedState) {

        stateStorage.apply {

            setQueueEnable(true)

            queueEvent.identifier = handler.getBranding("api#chat#queue_position", getString("R.string.queue_position"))
            queueEvent.label = handler.getBranding("api#chat#unavailable_email", getString("R.string.queue_wait_cancel"))

            get("QueueEvent", queueEvent).apply {
                position = queueEvent.position
                label = if (uiProvider.queueCmpUIProvider.queueUIConfig.enableCancel) queueEvent.label else null
                chatDelegate?.notify(SdkNotification("queue_position", this))
                listener?.handleEvent("notification",
                    NotificationEvent(SdkNotification("queue_position", position)))
            }
        }
    }

    /**
     * Disabling also removes the stored QueueEvent, so onResume does not bring the bar back.
     */
    private fun setQueueEnable(enable:Boolean ) {
        if (enable) {
            chatDelegate?.updateCmp("queueBarCmp", null)

        } else {
            stateStorage.remove("QueueEvent")
            chatDelegate?.removeCmp("queueBarCmp", false)
        }
    }

    private fun passUnavailableEvent(isFollowedByForm: Boolean, unavailableReason: String, message: String?) {
        passEvent(UnavailableState(isFollowedByForm, unavailableReason, scope, message))
    }

    /**
     * Tracks the form as presented and hands it to the listener together with a FormCallback whose
     * postBlock is doNext.
     */
    private fun presentForm(chatFormData: ChatForm, doNext: (()->Unit)? = null) {

        trackFormAction(chatFormData.form, "Presented")

        formListener = FormCallback(this, chatFormData, doNext)

        listener?.handleEvent("data", FormDataEvent(chatFormData, formListener!!))
    }

    /**
     * The tracked name is the form type followed by the prefix, with the field count attached;
     * forms without a type are not tracked.
     */
    private fun trackFormAction(form: FormBase?, actionPrefix: String) {

        form?.apply {
           getFormType()?.let {
                TrackParams("$it${actionPrefix}").also { data ->
                    data.setFieldNumber(fieldList.size.toString())
                    trackEvent(data)
                }
            }
        }
    }

    override fun trackEvent(eventParams: EventParams?) {
        eventParams?.chatProvider = chatProviderName
        super.trackEvent(eventParams)
    }

    private fun getFormViewModel(): Pair<FormViewModel?, LifecycleOwner?> {
        // Yields the view model and its lifecycle owner from the delegate's provider, or two nulls
        // when the delegate or provider is missing.
        return chatDelegate?.run{viewModelProvider?.run{ Pair(first?.get(FormViewModel::class.java), second)  }} ?: Pair(null,null)
    }

    /**
     * Form callbacks holding the UI handler weakly, so a pending form does not keep it alive.
     */
    class FormCallback(
        uiHandler: BelneTraUIHandler,
        private val formData: ChatForm?,
        private val postBlock: (() -> Unit)? = null
    ) : FormListener {

        /**
         * Once the UI handler is gone, every callback below does nothing.
         */
        private var wHandler: WeakReference<BelneTraUIHandler> = weakRef(uiHandler)

        override fun onCancel(formType: String?) {
            wHandler.get()?.handleFormCancellation(formType, postBlock)
        }

        override fun onLanguageRequest(languageChangeRequest: LanguageEntry, callback: ((LanguageResult) -> Unit)?) {
            wHandler.get()?.changeLanguage(languageChangeRequest, callback)
        }

        /**
         * A null result shows the same form again through showChatForm instead of finishing.
         */
        override fun onComplete(result: FormBase?) {
            if (result != null) {
                wHandler.get()?.onFormResult(result, postBlock)
            } else {
                formData?.let { data ->
                    wHandler.get()?.showChatForm(data, postBlock)
                }
            }
        }
    }

}
