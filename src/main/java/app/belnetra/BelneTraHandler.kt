/*
 * Connects a BelneTraClient to the chat UI. User actions such as posting, uploads, forms, language
 * changes and ending go to the client, which the first successful startChat creates; the client's
 * ChatEventListener2 callbacks are passed on through passEvent and passStateEvent. Posted messages
 * are tracked by the id the client returns, so when messageReceived echoes that id it reports a
 * delivery status instead of a new message. The Context is held weakly and replaced when a chat
 * window attaches, and startChat cannot proceed without it. destruct clears tracked messages and
 * destroys the client.
 */
package app.belnetra

import android.content.Context
import android.util.Xml
import app.chat.action.errorCodeOf
import com.welrolix.convesationui.structure.ChatFeatures
import com.welrolix.convesationui.structure.handlers.BaseChatHandler
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.model.configuration.ConfigurationProvider
import com.welrolix.nanoengine.model.conversation.statement.BaseStatement
import com.welrolix.nanoengine.model.conversation.statement.TextStatement
import com.welrolix.sdkcore.model.Notification
import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.model.SearchResult
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.SdkError
import com.welrolix.sdkcore.utils.log
import com.welrolix.sdkcore.utils.weakRef
import chat.account.ChatAccount
import app.chat.BelneTraClient
import app.chat.ChatEventListener2
import app.chat.action.AccountDataAction
import app.chat.action.ChatAction
import app.chat.action.DataSubmissionEvent
import app.chat.action.FileUploadInfo
import app.chat.action.FileUploader
import app.chat.action.FormRequest
import app.chat.action.MessageEvent
import app.chat.action.OperatorEvent
import app.chat.action.QueuedState
import app.chat.action.ScopedState
import app.chat.action.StatementStatusEvent
import app.chat.action.UploadError
import app.chat.action.UploadProgressEvent
import app.chat.action.UploadRequestInfo
import app.chat.action.UploadResult2
import app.chat.form.FormBase
import app.chat.form.SenderType
import chat.forms.EmailFormResult
import chat.forms.LanguageEntry
import chat.forms.LanguageResult
import chat.forms.PostChatForm
import chat.forms.PreChatForm
import chat.forms.UnavailabilityForm
import java.io.StringReader
import java.util.LinkedHashMap
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Links a BelneTraClient session to the chat UI. It forwards user actions to the client and turns
 * the client's ChatEventListener2 callbacks into events for the listener.
 */
class BelneTraHandler(context: Context, var account: ChatAccount): BaseChatHandler(), ChatEventListener2 {

    /**
     * Stays null until startChat gets a session started; while it is null, the forwarding methods
     * do nothing, and isEnabled and getBranding use their fallbacks.
     */
    private var belneTra: BelneTraClient? = null

    override lateinit var configurationProvider: ConfigurationProvider
    override fun isLiveChat(): Boolean = true

    var uploader: FileUploader? = null

    override val scope: NotificationScope
        get() = NotificationScope.BoldScope

    /**
     * Held weakly so the handler does not keep the Context alive; handleEvent swaps it when a chat
     * window reports an attached context.
     */
    private var wContext = weakRef(context)
    /**
     * Maps the client's message id, as a String, to the posted SearchResult; entries leave on echo
     * in messageReceived, and all are cleared in chatEnded and destruct.
     */
    private val sentMessages = LinkedHashMap<String, SearchResult>()

    override fun post(message: SearchResult) {
        // With no client or an inactive session, the message is dropped and no event is raised.
        val belneTra = this.belneTra?.takeIf { it.isSessionActive } ?: return
        // "bye bye bold", in any letter case, ends the chat instead of being sent.
        if (message.text.equals("bye bye bold", ignoreCase = true)) {
            belneTra.endChat()
        } else {
            val id = belneTra.sendMessage(message.text)
            // Stored under the id's string form because messageReceived looks it up by its String
            // messageId.
            sentMessages[id.toString()] = message
        }
    }

    override fun destruct() {
        super.destruct()
        sentMessages.clear()
        belneTra?.destruct()
    }

    /**
     * Only typing actions and context attachment reach the client; other user actions go to the
     * base handler, and "state" events other than context attachment are dropped.
     */
    override fun handleEvent(name: String, event: Event) {
        when(name) {
            "user_action" -> {
                // update typing status
                if ((event as? ChatAction)?.action == "userTyping") {
                    belneTra?.handleEvent(name, event)
                } else super.handleEvent(name, event)
            }
            "state" -> (event as? ScopedState)?.let { state ->
                if (state.state == "context_attached_to_chat_window") {
                    (state.data as? Context)?.let { context ->
                        belneTra?.handleEvent(name, state)
                        wContext = weakRef(context)
                    }
                }
            }
            else -> super.handleEvent(name, event)
        }
    }

    override fun isEnabled(featureName: String): Boolean {
        // Maps a UI feature to the client's boolean setting name; unmapped features get "" and
        // then null, so they skip the client lookup.
        val stringFeature: String? = when(featureName) {
            "file_upload_ftr" -> "EnableFileTransfer"
            "UserChatLogRequest" -> "ShowTranscriptButton"
            else -> ""
        }.takeIf { it.isNotEmpty() }

        // Resolution order is the ChatFeatures default, then the client's setting with that
        // default as fallback, then configurationProvider. For example, "file_upload_ftr" with
        // default false and EnableFileTransfer true hands true to the provider.
        var isEnabled = ChatFeatures.isEnabled(featureName)
        stringFeature?.let {
            isEnabled = belneTra?.getBooleanSetting(stringFeature, isEnabled) ?: isEnabled
        }

        return configurationProvider.isEnabled(featureName, isEnabled)
    }

    fun getBranding(brandingKey: String, fallback: String?) : String {
        // Tries the client's branding, then the given fallback, and finally the key itself.
        return belneTra?.getBranding(brandingKey, fallback) ?: fallback ?: brandingKey
    }

    override fun uploadFile(uploadInfo: FileUploadInfo, uploadCompletion: ((UploadResult2) -> Unit)?) {
        // With the feature enabled but no uploader, no client or an inactive session, this returns
        // without an event and never calls uploadCompletion.
        if (isEnabled("file_upload_ftr")) {
            val fileUploader = uploader ?: return
            val belneTra = this.belneTra ?: return
            if (belneTra.isSessionActive) {
                fileUploader.startUpload(
                    uploadInfo,
                    belneTra.chatInfo,
                    progress = {
                        listener?.handleEvent("upload", UploadProgressEvent(it, uploadInfo))
                    },
                    completion = uploadCompletion)
            }
        } else {
            listener?.handleEvent("error",
                UploadError(SdkError("upload_error", "illegal_state_error", "Got upload request while feature is disabled.")))
        }
    }

    fun submitForm(form: FormBase) {
        belneTra?.submitForm(form)
    }

    override fun endChat(forceClose: Boolean) {
        if (forceClose) {
            // Drops the client's reference back to this handler before asking it to end.
            belneTra?.listenerRef?.clear()
        }
        belneTra?.endChat()
    }

    fun userTranscriptRequest(callback: (EmailFormResult) -> Unit){
        belneTra?.subscribeForms(callback)
    }

    override fun startChat(accountInfo: AccountInfo?) {
        accountInfo?.let {
            account.update(accountInfo)
        }
        // Without a live Context, an error event is raised and nothing starts.
        val context = wContext.get() ?: run {
            passEvent(UploadError("context_not_valid", "Context in not available, can't start chat"))
            return
        }
        // An existing client is reused and is only asked for a new chat.
        belneTra?.also {
            it.requestChat()
            return
        }

        belneTra = BelneTraClient().apply {
            config = account.info()

            // Held weakly so the client does not keep this handler alive; the handler receives
            // ChatEventListener2 callbacks through it.
            listenerRef = weakRef(this@BelneTraHandler)

            try {
                startSession(
                    context,
                    account.apiKey(),
                    mapOf(
                        "IncludeBrandingValues" to "true",
                        "IncludeLayeredBrandingValues" to "true",
                        "IncludeChatWindowSettings" to "true",
                        "Secured" to config.getConfiguration("Secured") as String?
                    )
                )
            } catch (e: IllegalStateException) {
                // This returns from startChat before the assignment to belneTra, so the next
                // startChat builds a fresh client.
                passEvent(UploadError("chat_start_error", "Failed to create chat session, check provided apiKey."))
                return
            }

            // Reached only when startSession did not throw.
            requestChat()
        }
    }

    // ChatEventListener2

    override fun chatCreated(formData: PreChatForm?) {
        passStateEvent("created", formData)
    }

    /**
     * Ignored; only the overload carrying a PreChatForm raises "created".
     */
    override fun chatCreated() {}

    override fun chatStarted() {
        // chatStarted is set here and reset by chatEnded and chatUnavailable.
        chatStarted = true
        passStateEvent("started")
    }

    override fun operatorTyping(isTyping: Boolean) {
        passEvent(OperatorEvent("operator_typing", scope, isTyping))
    }

    override fun visitorInfoUpdated() {
        passEvent(AccountDataAction(account))
    }

    override fun queuePositionUpdate(position: Int, unavailableFormEnabled: Boolean) {
        passEvent(QueuedState(position, unavailableFormEnabled, scope))
    }

    override fun operatorChanged(chatter: UploadRequestInfo) {
        passEvent(OperatorEvent("operator_changed", scope, chatter))
    }

    override fun messageArrived(messageId: String, message: String, timestamp: Long, sender: String) {
        log(message)

        // Messages from the System sender become Notifications; every other sender becomes a
        // BaseStatement.
        val statement: SearchResult = when (sender) {
            SenderType.System.toString() -> Notification()
            else -> BaseStatement()
        }.also {
            it.sId = messageId
            it.text = message
            it.timestamp = timestamp
            it.scope = scope
        }

        passEvent(MessageEvent(statement, null))
    }

    override fun messageReceived(messageId: String, message: String, timestamp: Long, sender: String) {
        // An echo of a posted message reports status 1 for the original. Removing the entry makes
        // a repeated echo of the same id count as a new incoming message.
        val statementBase = sentMessages.remove(messageId)
        if (statementBase != null) {
            passEvent(StatementStatusEvent(statementBase.sId, 1, statementBase))
        } else {
            // Incoming text that passes isHtml is dropped. Plain text is shown, and its callback
            // reports status 1 for that statement.
            val text = if (isHtml(message)) null else message
            text?.let {
                val statement = TextStatement(text = it, timestamp = timestamp, scope = scope)
                passEvent(MessageEvent(statement) {
                    passEvent(StatementStatusEvent(statement.sId, 1, statement))
                })
            }
        }
    }

    override fun formSubmissionResult(submissionData: FormRequest) {
        // Only post-chat and unavailability forms get a named submission event; any other form
        // type is sent with an empty name.
        listener?.handleEvent("data", DataSubmissionEvent(when(submissionData.formType) {
            "PostChatForm" -> "postchatSubmission"
            "UnavailabilityForm" -> "unavailabilitySubmission"
            else -> ""
        }, submissionData))
    }

    override fun chatAccepted(timestamp: Long, operator: UploadRequestInfo) {
        passStateEvent("accepted", operator)
    }

    override fun error(code: Int, message: String?, data: Any?) {
        // An SdkError carried in data is passed on as is; otherwise an error is built from the
        // code, with "live_chat_error" as its default.
        val sdkError = (data as? SdkError)
        passEvent(
            if (sdkError != null) UploadError(sdkError)
            else UploadError(errorCodeOf(code, "live_chat_error"), message, data)
        )
    }

    override fun chatEnded(formData: PostChatForm?) {
        chatStarted = false
        // Pending sent messages are discarded because no echoes are expected after the chat ends.
        sentMessages.clear()
        passStateEvent("ending", formData)
    }

    override fun chatUnavailable(formData: UnavailabilityForm?) {
        chatStarted = false
        passStateEvent("Unavailable", formData)
    }

    fun changeLanguage(languageChangeRequest: LanguageEntry, callback: ((LanguageResult) -> Unit)?) {
        belneTra?.changeLanguage(languageChangeRequest, callback)
    }

    companion object {

        internal const val UseHackToEndChat = true
        internal const val TAG_BelneTraHandler = "BelneTraHandler"

        /**
         * One lazily created parser is shared by every isHtml call, and each call resets its
         * input.
         */
        private val xmlParser: XmlPullParser by lazy { Xml.newPullParser() }

        /**
         * Returns true whenever reading the first event throws no XmlPullParserException, so only
         * the start of the text is checked. Other exception types propagate to the caller.
         */
        fun isHtml(text: String): Boolean {
            return try {
                xmlParser.setInput(StringReader(text) )
                xmlParser.next()
                xmlParser.eventType
                true
            } catch (e: XmlPullParserException) {
                false
            }
        }
    }
}
