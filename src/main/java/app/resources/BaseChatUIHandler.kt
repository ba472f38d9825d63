/*
 * Supplies live-chat behaviour shared by concrete chat handlers: branding texts with
 * string-resource fallbacks, end-of-chat and unavailability messages, the chatbar component and
 * chat log requests. Each state event is stored under "StateEvent" in stateStorage before being
 * passed to the superclass, and isPending reads those stored values back. Chatbar data comes from
 * stored "ChatbarData" or from operator changes and flows through onChatbarDataChanged to
 * updateChatbar. Subclasses provide the two-argument getBranding, and most user-facing text here
 * goes through it.
 */
package app.resources

import android.content.Context
import android.text.Spanned
import com.welrolix.convesationui.bot.ChatLogParser
import com.welrolix.convesationui.structure.elements.StickyRemovableElement
import com.welrolix.convesationui.structure.ChatFeatures
import com.welrolix.convesationui.structure.providers.UIConfigurationProvider
import com.welrolix.convesationui.views.ChatAgentData
import com.welrolix.convesationui.views.autocomplete.AutocompleteSettings
import com.welrolix.sdkcore.utils.runMain
import app.chat.action.ActionRequest
import app.chat.action.ScopedState
import app.chat.action.UploadRequestInfo
import app.chat.form.EndedReason
import com.garrilio.async.transport.AsyncListener

abstract class BaseChatUIHandler(context: Context) : com.welrolix.convesationui.structure.handlers.BaseChatUIHandler(context), AsyncListener {

    /**
     * Both flags are read lazily, so each feature check runs once, on first use.
     */
    protected val endLiveChatSupportEnabled by lazy { isEnabled("endLiveChatSupport") }
    /**
     * Null when the chatbar feature is off, so every ?.invoke call site skips chatbar updates
     * entirely.
     */
    protected val onChatbarDataChanged: ((ChatAgentData?) -> Unit)? by lazy {
        if (isEnabled("chatbar")) this::updateChatbar else null
    }

    override fun isLiveChat() = true

    /**
     * Returns the same receiver, and it sets the end text and callback only when end-live-chat
     * support is enabled.
     */
    protected fun ChatAgentData.applyEndChatData() = apply {
        if (endLiveChatSupportEnabled) {
            endChatText = getBranding("api#chat#end", getString("R.string.end_chat"))
            onEndChat = { endChat() }
        }
    }

    override fun chatStarted() {
        //Nothing
    }

    override fun chatCreated() {
        //Nothing
    }

    /**
     * Removes the same "chatBarCmp" component that updateChatbar fills.
     */
    protected open fun clearChatUI() {
        chatDelegate?.runMain {
            removeCmp("chatBarCmp", false)
        }
    }

    override fun destruct() {
        super.destruct()
    }

    protected abstract fun getBranding(brandingKey: String, fallback: String?): String

    protected fun getBranding(brandingKey: String): String {
        // The fallback resource name comes from the key, so "api#chat#end" looks up
        // "R.string.api_chat_end".
        return getBranding(brandingKey, getString("R.string.$brandingKey".replace("#", "_")))
    }

    /**
     * Maps by ordinal, so reordering the enum changes the result: 0 and 3 give the disconnection
     * text with true, 1 gives operator-ended with false, and 2 and 4 give user-ended with false.
     * Any other ordinal or a null reason gives null with true.
     */
    protected fun getEndedMessage(endedReason: EndedReason?): Pair<String?, Boolean> = endedReason?.let {
        when (it.ordinal) {
            0, 3 ->
                getBranding("api#chat#disconnected", getString("R.string.chat_disconnection_error")) to true

            1 ->
                getBranding("api#chat#operator_ended", getString("R.string.chat_ended_by_operator")) to false

            2, 4 ->
                getBranding("api#chat#ended", getString("R.string.chat_ended_by_user")) to false

            else ->
                null to true
        }
    } ?: null to true

    /**
     * Callers passing null get null back when nothing is stored, which updateChatbar then ignores.
     */
    protected fun getStoredChatbarData(fallback: ChatAgentData? = ChatAgentData()) =
        stateStorage.get("ChatbarData", fallback)

    /**
     * Retrieving sdk phrases if any and a unavailable message in App's default values
     * Will retrieve translation from the given String and eventually replace a generic
     * fallback message with a more specific error message
     */
    protected fun getUnavailable(reason: String?): String {
        // A null reason is formatted into the default message as the text "null".
        return getUnavailableMessage(
            reason,
            getString("R.string.chat_start_error", reason.toString()),
            this::getBranding
        )
    }

    /**
     * Checks the recorded "StateEvent" against the two queue-related states written by
     * passStateEvent.
     */
    protected fun isPending() =
        stateStorage.matchesAny("StateEvent", "pending_acceptance", "in_queue")

    override fun messageArrived(messageId: String, message: String, timestamp: Long, sender: String) {
        //Nothing
    }

    override fun messageReceived(messageId: String, message: String, timestamp: Long, sender: String) {
        //Nothing
    }

    override fun onResume() {
        super.onResume()
        enableChatInput(true, AutocompleteSettings())

        // Re-pushes any stored chatbar data after resume, and it does nothing when none is stored.
        onChatbarDataChanged?.invoke(getStoredChatbarData(null))
    }

    override fun operatorChanged(chatter: UploadRequestInfo) {
        onChatbarDataChanged?.let {
            // Stored data is reused when present, otherwise a fresh ChatAgentData is filled with the
            // new agent's name and url.
            it.invoke((stateStorage.get("ChatbarData", ChatAgentData())).apply {
                agentText = chatter.name
                agentImageUrl = chatter.uploadUrl
                // Cleared so the previous agent's drawable is not shown with the new agent's name.
                agentDrawable = null
            })
        }
    }

    override fun error(code: Int, message: String?, data: Any?) {
        //Nothing
    }

    override fun passStateEvent(state: String, data: Any?) {
        // Recorded before delegating so that isPending sees the state.
        stateStorage.add("StateEvent", state)
        super.passStateEvent(state, data)
    }

    override fun passStateEvent(event: ScopedState) {
        stateStorage.add("StateEvent", event.state)
        super.passStateEvent(event)
    }

    fun requestChatLog(onReady: (String) -> Unit) {

        with(configurationProvider) {
            // Requests a log only with a configuration provider and the feature enabled for this
            // scope.
            if (this != null && isEnabled("FetchChatLogRequest", false, scope)) {
                val provider = configurationProvider as? UIConfigurationProvider
                // A UIConfigurationProvider supplies the threshold, and other providers use the
                // ChatFeatures default. The threshold is -1 when neither yields a value.
                val readmoreThreshold: Int = (if (provider != null) provider.readmoreThreshold
                    else ChatFeatures.getDefault("ReadmoreThreshold") as Int?) ?: -1

                // An empty prefix is used when no context is available.
                val prefix = context?.getString(ResourceIds.log_parser_prefix) ?: ""

                passEvent(
                    ActionRequest(
                        "fetchRecordingsRequest",
                        ChatLogParser(prefix, readmoreThreshold),
                        callback = { recordings: Spanned? ->
                            try {
                                val recordsText = "BaseChatUIHandler: last chat records:\n$recordings"
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            if (!recordings.isNullOrEmpty()) {
                                onReady(recordings.toString())
                            }
                        }
                    )
                )
            } else {
                val disabledText = "BaseChatUIHandler: chat log requests are disabled for scope $scope"
            }
        }
    }

    protected fun updateChatbar(data: ChatAgentData?) {
        // Does nothing without a delegate or with null data, and the update runs inside the
        // delegate's runMain block.
        chatDelegate?.let { delegate ->
            if (data != null) {
                delegate.runMain {
                    updateCmp("chatBarCmp", data)
                }
            }
        }
    }

    fun waitAcceptance() {
        // Shows the waiting-for-operator text and passes the accepted and end event names with it.
        injectElement(
            StickyRemovableElement(
                listOf("on_chat_accepted", "on_chat_end"),
                getBranding("api#chat#waiting_for_operator", getString("R.string.live_chat_waiting")),
                scope
            )
        )
    }

    fun waiting(isWaiting: Boolean) {
        chatDelegate?.runMain {
            setWaiting(isWaiting)
        }
    }
}
