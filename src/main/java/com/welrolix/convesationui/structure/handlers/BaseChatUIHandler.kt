/*
 * Connects chat logic to a UI through two sinks: a ChatDelegate that renders elements and
 * components, and a ChatElementListener that receives elements for storage. Element add, update
 * and remove calls are dropped while paused and otherwise run on the main thread. Each call goes
 * to the delegate first, then to the listener, and the listener only sees StorableChatElement
 * instances that report isStorageReady. Voice settings come from the configuration provider or
 * feature defaults, and enableTTS installs a callback that feeds the "VoiceConversation" component
 * and records "Active" values in stateStorage. destruct drops this state and both references, and
 * handleEvent routes events to action handling, delegate notification or the superclass.
 */
package com.welrolix.convesationui.structure.handlers

import android.content.Context
import app.chat.action.ChatAction
import app.chat.action.NotificationEvent
import app.chat.action.ScopedState
import com.welrolix.convesationui.bot.TtsParser
import com.welrolix.convesationui.structure.convert.ChatElementFactory
import com.welrolix.convesationui.structure.ChatFeatures
import com.welrolix.convesationui.structure.TypingInput
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.IncomingStatementElement
import com.welrolix.convesationui.structure.elements.OutgoingElement
import com.welrolix.convesationui.structure.elements.StorableChatElement
import com.welrolix.convesationui.structure.elements.StoredElement
import com.welrolix.convesationui.structure.elements.SystemMessageElement
import com.welrolix.convesationui.structure.history.ChatElementListener
import com.welrolix.convesationui.views.autocomplete.AutocompleteSettings
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.model.configuration.VoiceSettings
import com.welrolix.nanoengine.model.configuration.VoiceSupport
import com.welrolix.nanoengine.model.conversation.statement.InputMethod
import com.welrolix.nanoengine.model.conversation.statement.SourcedStatement
import com.welrolix.sdkcore.model.EventParams
import com.welrolix.sdkcore.model.SearchResult
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.NotificationEvent as Notification
import com.welrolix.sdkcore.utils.getStringResource
import com.welrolix.sdkcore.utils.log
import com.welrolix.sdkcore.utils.runMain
import com.welrolix.sdkcore.utils.weakRef
import java.lang.ref.WeakReference

abstract class BaseChatUIHandler(context: Context): BaseChatHandler(), ChatUIHandler, ChatElementHandler {

    companion object {
        const val TAG_BaseChatUIHandler = "BaseChatUIHandler"
    }

    protected var elementsListener: ChatElementListener? = null

    private var updateTTSCmp: ((String, Any) -> Unit)? = null

    /**
     * Yields null when the weak reference is cleared or the delegate reports canDelegate false, so
     * every delegate call below then does nothing.
     */
    val chatDelegate: ChatDelegate?
        get() = wChatDelegate?.get()?.takeIf{it.canDelegate}

    protected fun chatDelegate(value: ChatDelegate?) {
        wChatDelegate = value?.let { weakRef(it) }
    }

    private var wChatDelegate: WeakReference<ChatDelegate>? = null
    /**
     * Held weakly and replaced either by context() or by the "context_attached_to_chat_window"
     * state.
     */
    private var wContext: WeakReference<Context>? = weakRef(context)

    protected fun context(value:Context?) {
        wContext = value?.let { weakRef(it) }
    }

    protected val context: Context?
        get() = wContext?.get()

    /**
     * Gets "inputSource" entries from the TTS callback and is cleared in destruct.
     */
    protected var stateStorage: StateStorage = StateStorage()

    protected var inputSource: InputMethod = InputMethod.None


    override fun setChatDelegate(delegate: ChatDelegate) {
        chatDelegate(delegate)
    }

    override fun setChatElementListener(listener: ChatElementListener?) {
        this.elementsListener = listener
    }

    protected fun removeElement(timestamp: Long) {
        // takeIf yields null while paused, which skips the whole block rather than deferring it.
        takeIf { !paused }?.runMain {
            chatDelegate?.removeElement(timestamp)
            elementsListener?.onRemove(timestamp)
        }
    }

    protected fun removeElement(id: String) {
        takeIf { !paused }?.runMain {
            chatDelegate?.removeElement(id)
            elementsListener?.onRemove(id)
        }
    }

    protected fun updateStatus(content: String, timestamp: Long, status: Int) {
        // OutgoingElement goes through the StoredElement overload, so the update is keyed by the
        // element's id.
        updateStatus(OutgoingElement(statement = SourcedStatement(content, timestamp, scope), status = status), status)
    }

    protected fun updateStatus(id: String, content: String, timestamp: Long, status: Int) {
        val statement: SearchResult = SourcedStatement(content, timestamp, scope)
        // Setting sId makes the element's id match the id passed to updateElement.
        statement.sId = id
        updateElement(id, OutgoingElement(statement = statement, status = status))
    }

    override fun updateStatus(chatElement: StoredElement, status: Int) {

        val id = chatElement.id

        // Mutates the caller's element in place before re-rendering it.
        chatElement.status = status

        updateElement(id, chatElement)
    }

    protected fun updateElement(id: String, statement: SearchResult? = null) {
        // A null statement sends a null element to the delegate for that id.
        updateElement(id, statement?.let { ChatElementFactory.create(it) })
    }

    override fun updateElement(id: String, chatElement:ChatElement?) {
        takeIf { !paused }?.runMain {
            chatDelegate?.updateElement(id, chatElement)

            (chatElement as? StorableChatElement)?.takeIf {it.isStorageReady()}?.let {
                elementsListener?.onUpdate(it.id, it)
            }
        }
    }

    protected fun updateElement(timestamp: Long, statement: SearchResult? = null) {
        updateElement(timestamp, statement?.let {ChatElementFactory.create(it) })
    }

    override fun updateElement(timestamp: Long, chatElement:ChatElement?) {
        takeIf { !paused }?.runMain {
            chatDelegate?.updateElement(timestamp, chatElement)

            (chatElement as? StorableChatElement)?.takeIf {it.isStorageReady()}?.let {
                // Unlike the id overload, the listener here is keyed by the element's timestamp.
                elementsListener?.onUpdate(it.getTimestamp(), it)
            }
        }
    }

    /**
     * With storeOnly true, only the listener is informed; inline options are persisted for
     * incoming statements in both modes.
     */
    private fun injectElement(element: ChatElement,storeOnly: Boolean) {
        takeIf { !paused }?.runMain {
            if (element is IncomingStatementElement) element.persistInlineOptions()
            if (!storeOnly) {
                log(element.content, 0)
                chatDelegate?.injectElement(element)
            }
            elementsListener?.let { listener ->
                (element as? StorableChatElement)?.takeIf {it.isStorageReady()}?.let {
                    log(element.content, 0)
                    listener.onReceive(it)
                }
            }
        }
    }

    override fun storeElement(element: ChatElement) {
        injectElement(element,true)
    }

    override fun injectElement(element: ChatElement, preInject: (() -> Unit)?) : ChatElement? {
        // The ChatElementHandler default decides whether to proceed; a null result skips both
        // display and storage.
        return super<ChatElementHandler>.injectElement(element, preInject)?.also {
            injectElement(it,false)
        }
    }

    protected fun injectSystemMessage(message:String) {
        injectElement(SystemMessageElement(message, scope))
    }

    override fun intercept(element: ChatElement): Boolean {
        // With no listener attached the result is false, so the element is not intercepted.
        return element.interceptable && elementsListener?.intercept(element) == true
    }

    /**
     * destructTTS runs before wChatDelegate is cleared because it needs the delegate to remove the
     * voice component.
     */
    override fun destruct() {
        super.destruct()

        destructTTS()
        stateStorage.clear()

        chatStarted = false

        wContext?.clear()
        wChatDelegate?.clear()
        this.elementsListener = null
    }

    var voiceSettings: VoiceSettings = VoiceSettings(VoiceSupport.None)

    /**
     * Built once from the constructor context, so later context replacements do not reach it.
     */
    private val ttsParser = TtsParser(context)


    protected fun configureVoiceSettings(desiredSupport: VoiceSupport) : VoiceSettings {

        val chatFeatureSupport: VoiceSupport = ChatFeatures.getDefault(
            "VoiceSupport"
        ) ?: VoiceSupport.None

        // Provider settings are used only when non-empty and the cloned value casts to
        // VoiceSettings; otherwise the ChatFeatures default, or None, is used.
        val result = configurationProvider?.getVoiceSettings()?.takeIf{ !it.isEmpty }?.clone() as? VoiceSettings
            ?: VoiceSettings(chatFeatureSupport)

        // Narrows support to desiredSupport only when the current support contains it; otherwise
        // it is left as is.
        result.voiceSupport?.takeIf {it.contains(desiredSupport)}?.apply {result.voiceSupport = desiredSupport}

        this.voiceSettings = result

        return result
    }

    open fun trackEvent(eventParams: EventParams?) {
        eventParams?.let {eventTracker?.trackEvent(it)}
    }

    protected fun deactivateVoice() {
        // The accumulated input source is reset before the UI is asked to stop voice input.
        inputSource = InputMethod.None
        chatDelegate?.notify(Notification("voice_stop_request"))
    }

    /**
     * Enabling also runs enableTTS; disabling removes the input component but does not touch the
     * voice component.
     */
    protected open fun enableChatInput(enable:Boolean = true, cmpData: AutocompleteSettings? = null) = runMain {

        if (enable) {
            enableTTS()
            chatDelegate?.updateCmp("chatInputCmp", cmpData)
        } else {
            chatDelegate?.removeCmp("chatInputCmp", true)
        }
    }

    protected open fun enableTTS() {
        // When vocToVoc is off, updateTTSCmp keeps whatever value it had before, so input events
        // still reach an earlier callback if one exists.
        if (voiceSettings.enableVocToVoc) {

            val ttsListener: (String, Any) -> Unit = { key, value ->
                if (key == "Active") stateStorage.add("inputSource", value)
                chatDelegate?.updateCmp("VoiceConversation", Pair(key, value))
            }
            updateTTSCmp = ttsListener
            // Hands the parser to the voice component at once; onResume sends it again.
            updateTTSCmp?.invoke("parser", ttsParser)
        }
    }

    override fun onResume() {
        // The parser is re-sent before the superclass resumes.
        updateTTSCmp?.invoke("parser", ttsParser)
        super.onResume()
    }

    private fun destructTTS() {
        chatDelegate?.removeCmp("VoiceConversation", true)
    }

    /**
     * Falls back to the raw name when the context is gone or the resource is missing. With
     * arguments, the fallback for "greet" with "a" and "b" is "greet: a b".
     */
    fun getString(name:String,vararg formatArgs:String) = context?.let { context ->
        if (formatArgs.isEmpty()) {
            context.getStringResource(name)?.toString() ?: name
        } else {
            context.getStringResource(name, *formatArgs) ?: "$name: ${formatArgs.joinToString(" ")}"
        }
    } ?: name

    override fun handleEvent(name: String, event: Event) {
        // ChatAction is checked first, so an event that is both kinds is handled as a user action.
        if (event is ChatAction) {
            handleUserAction(event)
        } else if (event is NotificationEvent) {
            chatDelegate?.notify(event.notification)
        } else
            super<BaseChatHandler>.handleEvent(name, event)
    }

    override fun startChat(accountInfo: AccountInfo?) {
        // Only announces the "preparing" state; no account data is used here.
        passStateEvent("preparing")
    }

    override fun handleState(event: ScopedState?) {
        when (event?.state) {
            "ended" -> {
                // Resets the input component to default settings, then re-scopes the event to this
                // handler before forwarding it.
                chatDelegate?.runMain { updateCmp("chatInputCmp", AutocompleteSettings()) }
                event?.scope = scope
                passStateEvent(event)
            }
            "context_attached_to_chat_window" ->
                (event?.data as? Context)?.let {
                    wContext = weakRef(it)
                }
            else -> super.handleState(event)
        }
    }

    protected open fun handleActionTyping(event: TypingInput) {
        handleActionInput(event)
    }

    protected open fun handleActionInput(event: TypingInput) {

        if (event.input != InputMethod.None) {
            // Input methods accumulate through plus until deactivateVoice resets them to None.
            inputSource = inputSource.plus(event.input)
        }

        // A status of 2 reports None to the voice component, while any other status reports the
        // accumulated source.
        updateTTSCmp?.invoke("Active",if (event.status == 2) InputMethod.None else inputSource)
    }

    /**
     * Any action that is not a TypingInput stops voice input, because handleActionInput returns
     * Unit and so never triggers the elvis branch.
     */
    protected open fun handleUserAction(event: ChatAction) {

        (event as? TypingInput)?.let { handleActionInput(it) } ?: deactivateVoice()
    }

    protected fun cleanPrevious() {
        takeIf { !paused }?.runMain {
            // Only elements flagged isRemovable are cleared, and nothing is sent to the listener.
            chatDelegate?.removeElements { it.isRemovable }
        }
    }
}
