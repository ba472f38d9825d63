/*
 * Owns at most one chat session: startSession builds it from the shared config plus the given
 * params, and destruct or the next startSession destroys it. Session callbacks pass through the
 * inner adapter, which wraps form data with the current chat's labels and the session context and
 * forwards it to whatever listener listenerRef still resolves to; if that listener has been
 * collected, events are dropped. handleEvent feeds typing state and the Android context from the
 * event bus into the session. With no session, most calls do nothing or return null or defaults,
 * so startSession has to come first.
 */
package app.chat

import android.content.Context
import app.chat.action.ChatAction
import app.chat.action.FormRequest
import app.chat.action.ScopedState
import app.chat.action.SelectedDuration
import app.chat.action.SessionData
import app.chat.action.UploadRequestInfo
import chat.forms.BelneTraSession
import chat.forms.EmailFormResult
import chat.forms.LanguageEntry
import chat.forms.LanguageResult
import chat.forms.PostChatForm
import chat.forms.PreChatForm
import chat.forms.UnavailabilityForm
import app.chat.form.ChatConfig
import app.chat.form.DefaultForm
import app.chat.form.EndedReason as EndReason
import app.chat.form.FormBase
import com.welrolix.nanoengine.channel.request.SessionInfo
import com.welrolix.sdkcore.utils.EventListener
import java.lang.ref.WeakReference
import java.util.Date

/**
 * Wraps one BelneTraSession and forwards its callbacks to a weakly held listener.
 */
class BelneTraClient: EventListener {

    /**
     * Null before startSession, after destruct and after a failed start, so every use goes through
     * a safe call.
     */
    private var session: BelneTraSession? = null
    /**
     * Weak, so this client never keeps the listener alive; the caller must hold a strong
     * reference.
     */
    var listenerRef: WeakReference<ChatEventListener2>? = null

    /**
     * startSession reads skipPrechat, id and extraData from it, and onQueueTimeChanged writes
     * chatId and id back, so a visitor id stored there becomes the queue id of the next
     * startSession.
     */
    var config = SessionInfo()

    /**
     * Resolved on every access; null when no reference was set, it was cleared by destruct, or the
     * listener was collected.
     */
    val listener: ChatEventListener2?
        get() = listenerRef?.get()

    val isSessionActive
        get() = session?.isChatOngoing() ?: false

    /**
     * Null when there is no session or the session has no chat; a null serverSet becomes an empty
     * string.
     */
    val chatInfo: SessionData?
        get() = with(session?.chat) {

            // Inside apply, this is the SessionData, so the chat's fields are reached through
            // this@run.
            this?.run {
                SessionData().apply {
                    setClientId(this@run.clientId.toString())
                    setChatId(this@run.chatId.toString())
                    setAccountId(this@run.accountId.toString())
                    setServerSet(this@run.serverSet ?: "")
                    setVisitorId(this@run.visitorId.toString())
                }
            }
        }

    /**
     * Destroys the active BelneTra session and clears the listener reference
     */
    fun destruct() {

        session?.destroy()
        session = null

        // Only the referent is cleared, so listener returns null until a new WeakReference is
        // assigned.
        listenerRef?.clear()
    }

    /**
     * Handles only userTyping actions and context_attached_to_chat_window states carrying a
     * Context; every other event is ignored, and all events are dropped while no session exists.
     */
    override fun handleEvent(name: String, event: com.welrolix.sdkcore.utils.Event) {

        when (event) {
            is ChatAction -> {
                (if (event.action == "userTyping") event else null)?.run {

                    // Data that is null or not a Boolean counts as false, so it clears the visitor
                    // typing state.
                    session?.setVisitorTyping(data as? Boolean ?: false)
                }
            }

            is ScopedState -> {

                (if (event.state == "context_attached_to_chat_window" && event.data is Context) event else null)?.run {

                    // Forms built later read session?.context, so they pick up this Context.
                    session?.context = data as Context
                }
            }
        }
    }

    // Forwards session callbacks to the registered listener
    private inner class ChatListenerAdapter: chat.forms.ChatEventListener2 {

        override fun showForm(prevAction: SelectedDuration?, nextForm: DefaultForm?, chatConfig: ChatConfig?) {
            listener?.run {

                // Without chat label maps, the form gets an empty map.
                val labels = chatSettings?.labels ?: mutableMapOf()

                chatUnavailable(
                        UnavailabilityForm(
                                prevAction,
                                nextForm,
                                labels,
                                session?.context
                        )
                )
            }
        }

        override fun chatAccepted(chatId: Long, operator: UploadRequestInfo) {

            listener?.chatAccepted(chatId, operator)
        }

        override fun formSubmissionResult(submissionData: FormRequest) {
            listener?.formSubmissionResult(submissionData)
        }

        /**
         * The Long id becomes a string and the Date becomes epoch milliseconds, with the sender
         * moved to the last argument.
         */
        override fun onMessageReceived(messageId: Long, message: String, sender: String, sent: Date) {

            listener?.messageArrived(messageId.toString(), message, sent.time, sender)
        }

        override fun onMessageSent(messageId: Long, message: String, sender: String, sent: Date) {

            listener?.messageReceived(messageId.toString(), message, sent.time, sender)
        }
        override fun onServerError(errorCode: Int, message: String?, details: Any?) {
            listener?.error(errorCode, message, details)
        }

        /**
         * A null pre-chat form reaches chatCreated as null instead of an empty form.
         */
        override fun onStatusChanged(prechat: app.chat.form.PreChatForm?, chat: ChatConfig) {

            listener?.chatCreated(
                    prechat?.let {

                        val labels = chatSettings?.labels ?: mutableMapOf()

                        PreChatForm(
                                it,
                                labels,
                                session?.context
                        )
                    }
            )
        }

        override fun onDisconnected() {
            listener?.chatStarted()
        }

        override fun operatorChanged(operator: UploadRequestInfo) {
            listener?.operatorChanged(operator)
        }

        /**
         * Stores chatId in the config and, when present, the visitor id as config.id; the listener
         * is notified even when visitorId is null.
         */
        override fun onQueueTimeChanged(chatId: Long, visitorId: Long?) {

            config.addConfigurations("chatId" to chatId)
            visitorId?.run {
                config.id = visitorId.toString()
            }

            listener?.visitorInfoUpdated()
        }

        /**
         * The listener always gets a non-null PostChatForm, even when postChatData is null.
         */
        override fun onChatEnded(endedReason: EndReason, postChatData: app.chat.form.PostChatForm?, chat: ChatConfig?) {

            listener?.chatEnded(
                    PostChatForm(
                            endedReason,
                            postChatData,
                            chatSettings?.labels ?: mutableMapOf(),
                            session?.context
                    )
            )
        }

        override fun operatorTyping(flag: Boolean) {
            listener?.operatorTyping(flag)
        }

        override fun queuePositionUpdate(newQueuePosition: Int, isInQueue: Boolean) {
            listener?.queuePositionUpdate(newQueuePosition, isInQueue)
        }

    }

    /**
     * Returns 0L when there is no session.
     */
    fun sendMessage(message: String) = session?.sendMessage(message) ?: 0L

    /**
     * Null when there is no session or chat; the adapter callbacks fall back to an empty map.
     */
    private val chatSettings
        get() = session?.chat?.labelMaps

    fun changeLanguage(languageRequest: LanguageEntry, callback: ((LanguageResult) -> Unit)?) {

        session?.changeLanguage(languageRequest.language, languageRequest.form, callback)
    }

    fun getBranding(brandingKey: String, lang: String?) = session?.getBranding(brandingKey, lang)

    fun submitForm(form: FormBase) {

        session?.sendForm(form)
    }

    /**
     * Passes the callback to the session's fetchBrandings; with no session, it is never called.
     */
    fun subscribeForms(callback:(EmailFormResult)->Unit) {

        session?.fetchBrandings(callback)
    }

    /**
     * Initializes a new session from the client [context] and the [apiKey]
     *
     * @param context The clients current context
     * @param apiKey The BelneTra API key
     * @param sessionParams Parameters passed on to the session
     *
     * @return The client instance
     * @throws IllegalStateException if the session could not be created
     */
    fun startSession(context: Context, apiKey: String, sessionParams: Map<String, String?>): BelneTraClient {

        // Any previous session is destroyed first, so a second call replaces the session instead
        // of adding one.
        try {

            session?.destroy()
            session = null

            BelneTraSession.Builder(apiKey).apply {

                setListener(ChatListenerAdapter())

                // A missing skipPrechat means false; a value that is not a Boolean throws
                // ClassCastException, which the catch below handles.
                setTranscript(config.getConfiguration("skipPrechat") as Boolean? ?: false)

                // An empty id gives 0 and "42" gives 42; a non-numeric id throws
                // NumberFormatException, which the catch below handles.
                setQueueId(config.id.takeIf { it.isNotEmpty() }?.toLong() ?: 0L)

                setParams(config.extraData)
                setBrandings(sessionParams.toMutableMap())
            }.build(context).apply {

                // The field is assigned only after build succeeds.
                session = this
            }

        } catch (runtimeError: RuntimeException) {
            // Any RuntimeException leaves no session behind and is rethrown as
            // IllegalStateException.
            session = null
            throw IllegalStateException("Session creation failure", runtimeError)
        }

        return this
    }

    fun requestChat() : BelneTraClient {

        // When there is no session, or connect yields null, the listener receives error 404
        // "illegal_state_error" instead.
        session?.connect() ?: listener?.apply {

            error(404, "illegal_state_error", null)
        }

        return this
    }

    fun getBooleanSetting(settingKey: String, defaultVal: Boolean?): Boolean? {
        // The stored value goes through toBoolean, so "TRUE" gives true and "yes" gives false; a
        // missing key or no session returns defaultVal.
        return session?.chat?.labelMaps?.defaults?.get(settingKey)?.toBoolean() ?: defaultVal
    }

    /**
     * While a chat is ongoing the session ends it with the Visitor reason; otherwise the listener
     * is told directly, so it hears of the end even without a live chat.
     */
    fun endChat() {
        session?.takeIf { it.isChatOngoing() }?.apply {
            endChat(EndReason.Visitor)
        }
        ?: listener?.chatEnded(PostChatForm(EndReason.Visitor))
    }

}
