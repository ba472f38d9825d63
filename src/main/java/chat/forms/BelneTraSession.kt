/*
 * Runs one visitor chat session with a remote chat service and turns that service's callbacks into
 * calls on a ChatEventListener2. The Builder creates the session, sets the user agent and prepares
 * the SessionInfo connector, and connect() then asks that connector for a chat. Replies come back
 * through ChatEventHandler, which stores the ChatConfig, moves chatState along, starts the
 * ChatPinger and forwards events to the listener. The session, the handler, the pinger's coroutine
 * and the transcript callback all read and write the same chat, chatState and listener fields.
 * resetSession() drops the chat, and destroy() also unregisters the handler and clears the stored
 * brandings.
 */
package chat.forms

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import app.chat.TyperInfo
import app.chat.action.FormRequest
import app.chat.action.PostChatForm as SubmittedPostChatForm
import app.chat.action.SelectedDuration
import android.util.Base64 as ByteEncoder
import app.chat.connection.ClientSettings
import app.chat.connection.ResponseCallback
import app.chat.form.ChatCallbacks
import app.chat.form.ChatConfig
import app.chat.form.ChatErrorListener
import app.chat.form.ChatListener
import app.chat.form.ChatMessage
import app.chat.form.ChatMessageListener
import app.chat.form.ChatQueueListener
import app.chat.form.ChatStartListener
import app.chat.form.ChatStatusListener
import app.chat.form.ChatUpdateListener
import app.chat.form.DefaultForm
import app.chat.form.EndedReason
import app.chat.form.FormBase
import app.chat.form.FormCallback
import app.chat.form.MapForm
import app.chat.form.PostChatForm as ChatPostChatForm
import app.chat.form.PreChatForm
import app.chat.form.SenderType
import app.chat.form.SessionInfo
import org.json.JSONObject as TranscriptResponse
import kotlin.text.Charsets as CharsetsCompat
import com.welrolix.sdkcore.utils.IdAndTimeGenerator
import com.welrolix.sdkcore.utils.SdkError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.IOException
import java.util.Date

class BelneTraSession private constructor (val apiKey: String, context: Context) {

    /**
     * Connector built by the Builder; used to request a chat until a chat supplies its own.
     */
    private var connector: SessionInfo? = null
    var context: Context = context
    var chat: ChatConfig? = null
        private set

    /**
     * Drives connect(), endChat() and the pinger; handler callbacks move it between states.
     */
    private var chatState = ChatState.Idle

    /**
     * Brandings kept from the last chat by resetSession(), so destroy() can clear them after the
     * chat is gone.
     */
    private var brandings: MutableMap<String, String>? = null
    private var listener: ChatEventListener2? = null

    private var chatAccepted: Boolean = false
    /**
     * Id of the last operator reported by onTyperChanged, used to report each new operator once.
     */
    private var lastOperatorId: Long? = null
    private val eventHandler = ChatEventHandler()
    private var customFields: Map<String, String?>? = null

    /**
     * Prefers the connector of the current chat and falls back to the one set by the Builder.
     */
    private val currentConnector: SessionInfo?
        get() = chat?.connector ?: connector

    /**
     * Registers the shared handler on the current chat, if there is one; onChatCreated calls this
     * again so that a listener set before the chat existed gets wired up. Handlers are removed
     * only in destroy().
     */
    fun setListener(listener: ChatEventListener2?) {
        this.listener = listener

        if (listener != null) {
            val chat = this.chat
            if (chat != null) {
                chat.addChatListener(eventHandler)
                chat.addTypingListener(eventHandler)
                chat.addMessageListener(eventHandler)
                chat.addQueueListener(eventHandler)
            }
        }
    }

    fun setCustomFields(customFields: Map<String, String?>?) {
        this.customFields = customFields
    }


    private var pinger = ChatPinger()

    /**
     * Background loop that keeps the chat alive with pings and watches for answer timeouts and
     * lost connections.
     */
    private inner class ChatPinger {
        private var lastPingTime: Long = 0
        private var pingJob: Job? = null
        private var running = true

        fun start(chat: ChatConfig) {
            running = true
            // Runs on the IO dispatcher in GlobalScope, so only stop() or the loop's own exit
            // conditions end it.
            pingJob = GlobalScope.launch(Dispatchers.IO) {
                pingChat(chat)
            }
        }

        fun stop() {
            running = false
            pingJob?.cancel()
        }

        private suspend fun pingChat(chat: ChatConfig) {
            // The loop also ends once this instance is no longer the session's pinger, or once
            // chatState orders after Created in ChatState's ordering.
            while (running && this === pinger) {
                if (chatState > ChatState.Created) {
                    break
                }

                val curTime = System.currentTimeMillis()

                // answerTimeout is in seconds: with 60, an unanswered chat that started at time T
                // times out once now is past T + 60000 ms, and is then marked unavailable.
                if (chatState == ChatState.ChatActive && chat.answerTimeout > 0 && chat.started != null && chat.answered == null) {
                    val waitTimeSec = chat.answerTimeout
                    if (curTime > chat.started.time + waitTimeSec * 1000) {
                        stop()
                        markChatInactive("answer timeout")

                        chat.markUnavailable(SelectedDuration.answerTimeout, eventHandler)
                    }
                }

                // An answered chat that has not ended is closed as Disconnected when the
                // connection is lost.
                if (chat.started != null && chat.answered != null && chat.ended == null && chat.isConnectionLost) {
                    endChat(EndedReason.Disconnected)
                    stop()
                }

                val chatActive = chat.answered != null
                // The check below pings when at most ping_interval remains of a 30 s window since
                // the last ping. Answered: lastPing + 30000 - now <= 30000 holds whenever now >=
                // lastPing, so every 30 s cycle pings. Waiting: it pings once now >= lastPing +
                // 25000, checked every 5 s. With lastPingTime at 0, the first pass always pings.
                val ping_interval = if (chatActive) 30000L else 5000L
                if (running && this.lastPingTime + 30000L - curTime <= ping_interval) {
                    val tag = Thread.currentThread().name
                    this.lastPingTime = curTime
                    chat.ping(false, null)

                }
                delay(ping_interval)
            }
        }
    }

    /**
     * Needs the INTERNET permission; without it the listener gets error 404 and the session is
     * reset.
     */
    fun connect() {
        val permission = context.checkCallingOrSelfPermission(Manifest.permission.INTERNET)
        if (permission == PackageManager.PERMISSION_GRANTED) {
            val chat = this.chat
            if (chat != null) {
                // An inactive chat is reactivated in place, and ending, active, finished or
                // pending chats make this a no-op. A Created chat that has already ended is closed
                // and reset first. It then falls through, like any other Created chat, to a new
                // request.
                when (chatState) {
                    ChatState.ChatInactive -> {
                        chatState = ChatState.ChatActive
                        this.chat?.reactivate(eventHandler)
                        return
                    }
                    ChatState.ChatEnding -> return
                    ChatState.ChatActive -> return

                    ChatState.Created -> if (chat.isEnded) {
                        endChat(EndedReason.Unknown)
                        resetSession()
                    }

                    ChatState.FormFinished -> return
                    ChatState.PendingChat -> return
                    else -> {}
                }
            }

            when (if (chat != null) chatState else ChatState.Idle) {
                ChatState.ChatActive, ChatState.ChatInactive -> {}
                else -> {
                    // Drops the old chat and asks the connector for a new one; the answer arrives
                    // in onChatCreated or onChatStartFailed.
                    chatState = ChatState.InitialLoading
                    this.chat = null
                    connector?.requestChat(eventHandler, customFields)
                }
            }

        } else {
            listener?.let { listener -> listener.onServerError(404, "internet permission is not available", null) }
            resetSession()
        }
    }

    /**
     * Sends the form to the current chat; with no chat it is dropped. Results come back through
     * the handler's form callbacks.
     */
    fun sendForm(form: FormBase) {
        when (form) {
            is PreChatForm -> {
                val callback = eventHandler
                chat?.let { chat ->
                    chat.submitPreChatForm(form, callback)
                }
            }
            
            is ChatPostChatForm -> {
                val callback = eventHandler
                chat?.let { chat ->
                    chat.submitPostChatForm(form, callback)
                }
            }

            is DefaultForm -> {
                chat?.let { chat ->
                    chat.submitUnavailableForm(form, eventHandler)
                }
            }

            is MapForm -> {
                
                // For a MapForm only the email field is used; it is saved for the chat transcript
                // when it is non-empty.
                val email = form.getField("email")?.value
                if (!email.isNullOrEmpty()) {
                    chat?.let { chat ->
                        chat.saveTranscriptEmail(email, TranscriptCallback(email, this))
                    }
                }
            }
        }
    }

    fun setVisitorTyping(typing: Boolean) {

        chat?.let { chat ->
            chat.setVisitorTyping(typing)
        }
    }

    /**
     * Calls the callback at once, on the caller's thread, with an error in place of data when the
     * chat has no brandings.
     */
    fun fetchBrandings(callback: (EmailFormResult) -> Unit) {

        val data = chat?.brandings?.let {
            EmailForm(it, context)
        }

        val error = if (data != null) null else
            SdkError("connection_not_available_error", "Brandings data is not available")

        callback(EmailFormResult(data, error))
    }

    /**
     * Runs on the IO dispatcher. Before the caller sees the result, its form reloads its texts
     * from the current chat's brandings.
     */
    fun changeLanguage(language: String, formType: ChatForm?, callback: ((LanguageResult) -> Unit)?) {
        GlobalScope.launch(Dispatchers.IO) {
            val languageChanger = LanguageChanger(formType) { changeResult: LanguageResult ->
                val branding = chat?.brandings
                if (branding != null) {
                    changeResult.form?.let { form ->
                        form.loadTexts(branding)
                    }
                }
                callback?.invoke(changeResult)
            }
            languageChanger.changeLanguage(language, chat?.language) { changer ->
                chat?.changeLanguage(language, changer, changer)
            }
        }
    }

    /**
     * Stops pinging and forgets the chat but keeps its brandings. The connector and the listener
     * stay, so connect() can start again.
     */
    fun resetSession() {

        pinger.stop()
        brandings = chat?.brandings
        chat = null

        chatAccepted = false
    }

    /**
     * Listeners are removed before resetSession() because the reset sets chat to null.
     */
    fun destroy() {

        listener = null

        chat?.let { chat ->
            chat.removeChatListener(eventHandler)
            chat.removeTypingListener(eventHandler)
            chat.removeMessageListener(eventHandler)
            chat.removeQueueListener(eventHandler)
        }

        resetSession()

        (chat?.brandings ?: brandings)?.clear()
    }

    /**
     * Operator or Visitor on an ongoing chat starts a real end: an unanswered chat is marked
     * unavailable, an answered one is ended on the service. Any other reason on an active chat
     * only marks it inactive and tells the listener, with no form and no chat. Pinging stops in
     * every case.
     */
    fun endChat(endedReason: EndedReason) {

        pinger.stop()
        val chatEnded = (endedReason in listOf(EndedReason.Operator, EndedReason.Visitor))
        if (chatEnded && isChatOngoing()) {
            chatState = ChatState.ChatEnding
            chat?.let { chat ->
                if (chat.answered == null) {
                    chat.markUnavailable(SelectedDuration.answerTimeout, eventHandler)
                } else {
                    chat.endChat(endedReason, eventHandler)
                }
            }

        } else if (!chatEnded && chatState == ChatState.ChatActive) {
            chatState = ChatState.ChatInactive
            listener?.onChatEnded(endedReason, null, null)
        }
    }

    /**
     * Returns the non-empty branding value, else the default, else the key itself. With {"a" to
     * ""} and no default, getBranding("a") returns "a".
     */
    fun getBranding(brandingKey: String, defaultValue: String? = null, map: Map<String, String>? = chat?.brandings): String {

        var selectedValue = defaultValue
        if (map?.containsKey(brandingKey) == true) {
            val propertyValue = map[brandingKey]
            if (!propertyValue.isNullOrEmpty()) {
                selectedValue = propertyValue
            }
        }

        return selectedValue ?: brandingKey
    }

    /**
     * True when the chat reports itself active, or when the state is ChatActive or ChatInactive.
     */
    fun isChatOngoing(): Boolean =
        chat?.let { chat ->
            chat.isActive
        } == true || (chatState == ChatState.ChatActive || chatState == ChatState.ChatInactive)

    /**
     * Returns the value from the chat, or 0 when there is no chat.
     */
    fun sendMessage(message: String): Long {

        return chat?.let { chat ->
            chat.sendMessage(message)
        } ?: 0L
    }

    /**
     * Reports the error, ends the chat (-100 ends it as Disconnected, any other code as Unknown)
     * and resets.
     */
    private fun fail(code: Int, message: String) {

        listener?.let { listener ->
            listener.onServerError(code, message, null)
        }

        endChat(when (code == -100) {
            true -> EndedReason.Disconnected
            else -> EndedReason.Unknown
        })

        resetSession()
    }

    /**
     * Collects settings, and build() turns them into a session with a prepared connector; build()
     * does not connect.
     */
    class Builder(private val apiKey: String) {

        private var listener: ChatEventListener2? = null
        /**
         * Default custom fields sent with the chat request: three flags set to "true" and
         * "Secured" left null.
         */
        private var brandings: Map<String, String?> = mapOf ("IncludeBrandingValues" to true.toString(),
            "IncludeChatWindowSettings" to true.toString(),
            "IncludeLayeredBrandingValues" to true.toString(),
            "Secured" to null
        )

        private var params: Map<String, Any>? = null
        private var transcript: Boolean = false
        private var queueId: Long = 0
        private lateinit var boldSession: BelneTraSession

        fun setParams(params: Map<String, Any>?) {
            this.params = params
        }

        fun setListener(listener: ChatEventListener2?) {
            this.listener = listener
        }

        fun setBrandings(brandings: Map<String, String?>) {
            this.brandings = brandings
        }

        fun setTranscript(transcript: Boolean) {
            this.transcript = transcript
        }

        fun setQueueId(queueId: Long) {
            this.queueId = queueId
        }

        /**
         * Throws when the API key is empty. Errors while setting the user agent are ignored.
         */
        fun build(context: Context): BelneTraSession {
            this.boldSession = BelneTraSession(apiKey, context)
            val session = this.boldSession

            if (session.apiKey.isEmpty()) {
                throw RuntimeException("No API Key configured")
            }

            try {
                val metrics = session.context.resources.displayMetrics

                // Yields a user agent of the form "package/version (1080x1920-420dpi)".
                val userAgent = session.context.packageName + "/" + session.appVersion +
                        " (" + metrics.widthPixels + "x" + metrics.heightPixels + "-" + metrics.densityDpi + "dpi)"

                ClientSettings.setUserAgent(userAgent)

            } catch (ignored: Exception) {
            }

            session.setListener(listener)
            // The branding map is what connect() later passes to requestChat as custom fields.
            session.setCustomFields(brandings)

            val connector = SessionInfo(session.apiKey)
            connector.setParams(params)
            connector.setTranscript(transcript)
            (params?.get("language") as? String)?.let { language -> connector.setLanguage(language) }
            connector.setQueueId(queueId)

            // Only a Long value is accepted here: an Int under "department" fails the safe cast
            // and gives 0.
            val department = params?.let { it["department"] as? Long } ?: 0L
            connector.setDepartment(department)

            session.connector = connector

            return session
        }
    }

    /**
     * One object serves as the listener and callback for every chat and form event, and it changes
     * the outer session's state directly.
     */
    private inner class ChatEventHandler : ChatListener, ChatStatusListener, ChatQueueListener, ChatStartListener, ChatErrorListener,
                                                ChatUpdateListener, ChatMessageListener, ChatCallbacks, FormCallback {

        /**
         * Operator messages are reported as received and visitor messages as sent; other sender
         * types are not forwarded.
         */
        override fun onMessageAdded(message: ChatMessage) {

            listener?.let { listener ->
                if (message.senderType == SenderType.Operator) {
                    listener.onMessageReceived(
                        message.id, message.text, message.name,
                        message.created
                    )
                }
            }

            listener?.let { listener ->
                if (message.senderType == SenderType.Visitor) {
                    listener.onMessageSent(
                        message.id, message.text, message.name,
                        message.created
                    )
                }
            }
        }

        override fun onChatStartFailed(errorCode: Int, message: String) {
            markChatInactive("chat start failed")
            fail(errorCode, message)
        }

        override fun onMessageChanged(message: ChatMessage) {}

        /**
         * Order matters: the chat must be stored before setListener() can register on it, and it
         * must be Created before the pinger starts, or the pinger's loop exits at once.
         */
        override fun onChatCreated(preChatForm: PreChatForm?, chat: ChatConfig) {

            this@BelneTraSession.chat = chat
            setListener(listener)

            chatState = ChatState.Created

            listener?.let { l -> l.onStatusChanged(preChatForm, chat) }

            pinger.start(chat)

            val sessionInfo = currentConnector
            if (sessionInfo == null || sessionInfo.department != 0L) {
                currentConnector
            }

            // Keeps the connector's queue id in line with the queue the chat was placed in.
            currentConnector?.setQueueId(chat.queueId)

            ByteEncoder.encode(chat.chatId.toString().toByteArray(CharsetsCompat.UTF_8), 2)
            ByteEncoder.encode(chat.queueId.toString().toByteArray(CharsetsCompat.UTF_8), 2)

            listener?.onQueueTimeChanged(chat.chatId, chat.queueId)
        }

        override fun onChatStarted() {
            chatState = ChatState.ChatActive
            listener?.onDisconnected()
        }

        /**
         * An ended update closes the chat only while it is active. Otherwise, once the chat is
         * active and answered, the first update reports acceptance and later ones report operator
         * typing.
         */
        override fun onChatUpdated(chat: ChatConfig) {

            if (chat.isEnded) {
                if (chatState == ChatState.ChatActive) {
                    endChat(chat.endedReason)
                }
            } else {
                if (chatState == ChatState.ChatActive && chat.answered != null) {
                    val operatorTyper = chat.typers.values.firstOrNull { typer -> typer.senderType == SenderType.Operator }
                    if (!chatAccepted) {
                        chatAccepted = true

                        listener?.let { l ->
                            val time = chat.answered.time
                            // With no operator typer yet, a placeholder operator typer is used so
                            // acceptance can still be reported with a name.
                            val champion = operatorTyper ?: TyperInfo(SenderType.Operator)
                            applyDefaultName(champion)
                            l.chatAccepted(time, champion)
                        }

                        operatorTyper?.let { typer ->  listener?.run { operatorChanged(typer) }}
                    } else {
                        operatorTyper?.let { typer -> listener?.run { operatorTyping(typer.isTyping) }}
                    }
                }
            }
        }

        /**
         * The form is passed on only when it has fields; otherwise the listener gets null.
         */
        override fun onChatUnavailable(
            unavailableReason: SelectedDuration,
            form: DefaultForm?, chat: ChatConfig
        ) {
            val chatListener = listener
            if (form != null && form.fieldList.isNotEmpty()) {
                chatListener?.showForm(unavailableReason, form, chat)
            } else {
                chatListener?.showForm(unavailableReason, null, chat)
            }
        }

        /**
         * Stores the chat before handling it, so later sendForm calls reach this chat.
         */
        override fun onUnavailabilityReceived(unavailableReason: SelectedDuration, form: DefaultForm?, chat: ChatConfig, brandings: Map<String, String>
        ) {
            this@BelneTraSession.chat = chat
            onChatUnavailable(unavailableReason, form, chat)
        }

        override fun onQueuePositionChanged(place: Int, count: Boolean) {
            listener?.queuePositionUpdate(place, count)
        }

        /**
         * A failed post-chat submission also finishes and resets the session before the error is
         * reported.
         */
        override fun  onPostChatFailed(postChatForm: FormBase, term: Int, message: String) {
            chatState = ChatState.Finished
            resetSession()

            listener?.let { listener ->
                val result = SubmittedPostChatForm(SdkError("form_submission_error", term.errorText(), message))
                listener.formSubmissionResult(result)
            }
        }

        /**
         * A null term means success: the result then carries no error.
         */
        override fun onUnavailabilitySubmitted(term: Int?, message: String?) {
            chatState = ChatState.Finished

            listener?.let { listener ->
                var sdkError: SdkError? = null
                if (term != null) {
                    sdkError = SdkError("form_submission_error", term.errorText(), message)
                }

                val result = FormRequest("UnavailabilityForm", sdkError)
                listener.formSubmissionResult(result)
            }
            resetSession()
        }

        override fun onPostChatSubmitted(postChatForm: FormBase) {
            chatState = ChatState.Finished

            listener?.let { listener ->
                val result = SubmittedPostChatForm()

                val email = postChatForm.getField("email")?.value
                if (!email.isNullOrEmpty()) {
                    result.postChatText = email
                }

                // submitted is true only when the form had exactly one field.
                val skip = postChatForm.fieldList.size == 1
                result.submitted = skip

                listener.formSubmissionResult(result)
            }

            resetSession()
        }

        override fun onSystemMessage(text: String) {
            // System messages get an id taken from the synced clock and use the System sender
            // name.
            listener?.onMessageReceived(IdAndTimeGenerator.syncedCurrentTimeMillis(), text, SenderType.System.toString(), Date(System.currentTimeMillis()))
        }

        override fun onUnavailableError(reason: SelectedDuration, code: Int, message: String) {
            listener?.showForm(reason, null, chat)
        }

        /**
         * Ignored until the chat is answered. A new operator id is reported once, with a default
         * name applied, except while the chat is ending.
         */
        override fun onTyperChanged(typer: TyperInfo) {

            val chat = this@BelneTraSession.chat
            if (chat == null || chat.answered == null) {
                return
            }

            // Check if operator changed
            var operatorChanged: TyperInfo? = null
            // lastOperatorId follows only operator typers, and a change is reported only when the
            // typer is an operator.
            if (typer.senderType == SenderType.Operator && (lastOperatorId == null || lastOperatorId != typer.id) && chatState != ChatState.ChatEnding) {
                lastOperatorId = typer.id
                operatorChanged = typer
            }

            // Check if operator is typing and notify
            if (typer.senderType == SenderType.Operator) {
                val typing = typer.isTyping
                this@BelneTraSession.listener?.let {
                    it.operatorTyping(typing)
                    operatorChanged?.let { championTyper ->
                        applyDefaultName(championTyper)
                        it.operatorChanged(championTyper)
                    }
                }
            }
        }

        override fun onChatEnded(chat: ChatConfig, postChatForm: ChatPostChatForm?) {
            // The reason is read from the chat passed in, not from the session's current chat.
            val endedReason = chat.endedReason ?: EndedReason.Unknown

            // The session is finished and reset only when no post-chat form follows and the chat
            // is the current one; otherwise the chat stays for the form.
            if (postChatForm == null) {
                if (chat === this@BelneTraSession.chat) {
                    chatState = ChatState.Finished
                    resetSession()
                }
            } else {
                // The default "" makes getBranding return "" when the branding is missing, so the
                // label is blanked and not set to the key.
                postChatForm.getField("email")?.setLabel(getBranding("api#email#transcript", ""))
            }

            listener?.onChatEnded(endedReason, postChatForm, chat)
        }

        /**
         * Fills an empty name from the operator branding, falling back to the typer's own default
         * name; it changes the typer that is passed in.
         */
        fun applyDefaultName(operatorTyper: TyperInfo) : TyperInfo {

            if (TextUtils.isEmpty(operatorTyper.name)) {
                val defaultName = getBranding("api#chat#operator", operatorTyper.defaultName)
                operatorTyper.setName(defaultName)
            }
            return operatorTyper
        }

        override fun onChatError(errorCode: Int, message: String) {
            fail(errorCode, message)
        }

        /**
         * For -100 the message is replaced by the network-failure branding when the chat has one.
         */
        override fun onConnectionError(errorCode: Int, message: String) {

            var description = message

            if (errorCode == -100) {

                description = getBranding("api#generic#network_failed", description, chat?.brandings)
            }

            fail(errorCode, description)
        }
    }

    /**
     * The app's versionName, or "0" when the package info cannot be found.
     */
    private val appVersion: String
        get() {
            return try {
                val pInfo =
                    context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA)
                pInfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                "0"
            }
        }

    private fun markChatInactive(reason: String) {
        chatState = ChatState.ChatInactive
    }

    /**
     * Reports transcript email save failures to the listener along with the email; a network
     * failure is reported as -100.
     */
    private inner class TranscriptCallback(private val email: String, private val owner: BelneTraSession) : ResponseCallback {

        override fun onFailure(e: IOException?) {
            owner.listener?.let { listener ->
                listener.onServerError(-100, "Failed to save email for chat transcript", email)
            }
        }

        override fun onError(resptCode: Int, message: String?, response: TranscriptResponse?) {
            listener?.let { listener -> listener.onServerError(resptCode, message, this.email) }
        }

        override fun onSuccess(response: TranscriptResponse?) {}
    }
}
