/*
 * Drives an async live chat UI over a STOMP socket session: the constructor builds an
 * AsyncSession, registers the handler as its listener, and session callbacks become injected chat
 * elements, state events and errors. Starting a chat hands the account's async details to the
 * session, and once the session reports the chat started or reconnected, missed messages are
 * fetched and postMissedFetch finishes the ready step. Chat state is read from stateStorage under
 * "StateEvent", and session details are copied into the account's SessionInfo, with an
 * AccountDataAction passed only when something changed.
 */
package app.asyncchat

import android.content.Context
import com.garrilio.async.AsyncSession
import com.garrilio.async.stomp.parser.OkStompClient
import com.garrilio.async.transport.AsyncDetails
import com.garrilio.async.transport.ChatEventListener2
import com.garrilio.async.transport.MessageContent
import com.welrolix.convesationui.structure.ActionRequestEvent
import com.welrolix.convesationui.structure.ChatFeatures
import com.welrolix.convesationui.structure.elements.IncomingElement
import com.welrolix.convesationui.views.autocomplete.AutocompleteSettings
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.channel.request.SessionInfo
import com.welrolix.nanoengine.model.configuration.ConfigurationLoaded
import com.welrolix.nanoengine.model.configuration.ConfigurationProvider
import com.welrolix.nanoengine.model.configuration.VoiceSupport
import com.welrolix.nanoengine.model.conversation.statement.BaseStatement
import com.welrolix.nanoengine.model.conversation.statement.SourcedStatement
import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.model.SearchResult
import com.welrolix.sdkcore.utils.IdAndTimeGenerator
import com.welrolix.sdkcore.utils.NotificationEvent
import com.welrolix.sdkcore.utils.SdkError
import com.welrolix.sdkcore.utils.getAs
import com.welrolix.sdkcore.utils.runMain
import com.welrolix.sdkcore.utils.takeIfChanged
import app.chat.action.AccountDataAction
import app.chat.action.ScopedState
import app.chat.action.SelectedDuration
import app.chat.action.UnavailableState
import app.chat.action.UploadError
import app.chat.form.EndedReason
import app.resources.BaseChatUIHandler
import app.resources.ResourceIds
import app.resources.getUnavailableMessage
import app.chat.action.errorCodeOf

class AsyncChatHandler(context: Context, val account: AsyncAccount) :
    BaseChatUIHandler(context), ChatEventListener2 {

    internal var asyncSession: AsyncSession

    /**
     * Runs after a successful missed-message fetch; chatStarted sets it to onChatStarted,
     * chatReconnected to a reconnected-ready step, and destruct clears it.
     */
    private var postMissedFetch: (()->Unit)? = null
    override lateinit var configurationProvider: ConfigurationProvider

     init {
         val webSocket = OkStompClient()
         webSocket.setReconnectEnabled(AutoReconnectionSupport)
         asyncSession = AsyncSession(webSocket)
         asyncSession.setChatListener(this)
         postMissedFetch = ::onChatStarted
     }

    /**
     * By default the UI is put in waiting state; onMissedFetched clears it whatever the status.
     */
    private fun fetchMissed(lockUI:Boolean = true){
        if (lockUI)
            waiting(true)

        asyncSession.fetchMissed()
    }

    override fun lastReceivedIdUpdate(id: String) {
        account.addConfiguration("lastReceivedMessageId", id)
        // Listeners get the same id through onConfigUpdate on the event's target.
        passEvent(ActionRequestEvent { it?.onConfigUpdate(account, "lastReceivedMessageId", id) })
    }

    override fun messageArrived(messageId: String, message: String, timestamp: Long, sender: String) {
        val element = IncomingElement(statement = BaseStatement(message, timestamp, scope))
        // The element carries the server message id, the same id that messageReceived and error
        // -104 pass to updateStatus.
        element.eId = messageId
        injectElement(element)
    }

    override fun messageReceived(messageId: String, message: String, timestamp: Long, sender: String) {
        // Status 1 is used here, while error -104 uses -3 for the same kind of message id.
        updateStatus(messageId, message, timestamp, 1)
    }

    override fun onMissedFetched(status: Int) {
        waiting(false)
        // Only status 0 runs the post-fetch step; any other status just unlocks the UI.
        if (status == 0) {
            postMissedFetch?.invoke()
        }
    }

    private fun onChatStarted(){
        onChatReady("started")
        injectSystemMessage(asyncSession.getBranding("api#prechat#start",context?.getString(ResourceIds.async_chat_start)))
    }

    private fun handleEndedReason(endedReason: EndedReason){
        val (message, isSystem) = getEndedMessage(endedReason)
        // non system messages are shown in the chat, the rest are passed as an error
        message?.takeUnless { isSystem }?.let {
            injectSystemMessage(it)
            return
        }
        // A null or system message reaches error as code -100, which injects the disconnection
        // branding text and passes an UploadError.
        error(-100, message, null)
    }

    override fun enableChatInput(enable: Boolean, cmpData: AutocompleteSettings?) {

        // Settings are only overridden when enabling with non-null settings: voice from speech
        // recognition, uploads, autocomplete and typing monitoring off, and sending routed to post
        // with the input source name.
        if (enable && cmpData != null) {
            cmpData.run {
                voiceSettings = configureVoiceSettings(VoiceSupport.SpeechRecognition)
                this.uploadEnabled = false
                this.autocompleteEnabled = false
                this.typingMonitoringEnabled = false
                this.onSend = { text->
                    post(SourcedStatement(text.toString(), scope, inputSource.getName()))
                }
            }
        }
        super.enableChatInput(enable, cmpData)
    }

    override fun chatCreated() {
        // Input is shown with inputEnabled false, so typing stays closed until onChatReady enables
        // it after a state other than "started".
        enableChatInput(true,AutocompleteSettings().apply { inputEnabled = false })
        passStateEvent("created")
        waitAcceptance()
    }

    override fun chatEnded(endedReason: EndedReason) {
        // Nothing runs while paused; otherwise the steps run on the main thread in order: unlock,
        // notify end, show the reason, clear the UI, then move to the ended state.
        this.takeUnless { paused }?.runMain {
            waiting(false)
            chatDelegate?.notify(NotificationEvent("on_chat_end"))
            handleEndedReason(endedReason)
            clearChatUI()
            handleState(ScopedState("ended"))
        }
    }

    override fun chatReconnected() {
        // After a reconnect, a successful fetch only reports ready as "reconnected", without the
        // start system message, and the fetch does not lock the UI.
        postMissedFetch = {
            onChatReady("reconnected")
        }
        fetchMissed(false)
    }

    override fun chatStarted() {
        requestChatLog {
            // The value handed to this lambda is sent as a message with no id and a fresh
            // timestamp.
            asyncSession.sendChatMessage(null, IdAndTimeGenerator.generateTimestamp(), it)
        }
        // Restores the start step in case a reconnect replaced it.
        postMissedFetch = ::onChatStarted
        fetchMissed()
    }

    override fun error(code: Int, message: String?, data: Any?) {
        when (code) {
            -104-> {
                data.getAs<MessageContent>()?.let { msg ->
                    msg.id?.run { updateStatus(this, msg.text?:"", msg.timestamp, -3) }
                }
            }
            -105-> passEvent(UploadError(SdkError("Connection_exception", errorCodeOf(code))))
            // String data is the unavailable reason; other data is passed by its toString.
            503-> runMain { handleUnavailableChat(data as? String ?: data.toString(), message)}
            -100-> {
                injectSystemMessage(asyncSession.getBranding("api#chat#disconnected", context?.getString(ResourceIds.chat_disconnection_error)))
                passEvent(UploadError(errorCodeOf(code), message))
            }
            else-> {passEvent(UploadError(errorCodeOf(code, "live_chat_error"),message,data))}
        }
    }

    override fun getBranding(brandingKey: String, fallback: String?): String =
        asyncSession.getBranding(brandingKey, fallback)


    private fun handleUnavailableChat(reason: String?, message:String? = null){

        // The fallback reason feeds both the UnavailableState event and the message lookup.
        val finalReason = reason ?: SelectedDuration.NoConnection.name

        clearChatUI()
        chatDelegate?.notify(NotificationEvent("on_chat_end"))

        injectSystemMessage(
            asyncSession.getBranding("api#generic#networ_failed",
                context?.getString(ResourceIds.async_chat_unavailable)))

        passEvent(
            UnavailableState(
                false,
                finalReason,
                scope,
                getUnavailableMessage(
                    finalReason,
                    message ?: getString("R.string.chat_start_error", finalReason),
                    asyncSession::getBranding))
        )
    }

    override fun isActive(): Boolean = asyncSession.isChatActive()

    override fun isEnabled(featureName: String): Boolean =
        ChatFeatures.isEnabled(featureName).let {
            configurationProvider.isEnabled(featureName, it)
        }


    private fun onChatReady(stateEvent:String){
        val currState = stateStorage.get("StateEvent") as String?
        // chat input is enabled unless the chat was just started
        if (currState != null && currState != "started") {
            enableChatInput(true, AutocompleteSettings().apply { inputEnabled = true })
        }
        // Acceptance notification, the state event and the session sync run for every ready event,
        // started or reconnected.
        updateChatAcceptanceUI()
        passStateEvent(stateEvent)
        passAsyncChatSessionUpdate()
    }

    private fun updateChatAcceptanceUI(){
        chatDelegate?.runMain {
            notify(NotificationEvent("on_chat_accepted"))
            onChatbarDataChanged?.invoke(getStoredChatbarData()?.applyEndChatData())
        }
    }

    private fun passAsyncChatSessionUpdate(){
        val details = asyncSession.asyncDetails
        val info = account.info()
        // AccountDataAction is passed only when syncDetails wrote at least one value.
        if (syncDetails(info, details))
                this.passEvent(AccountDataAction(account))
    }

    /**
     * Each of three checks writes its value back when takeIfChanged yields one, and any write
     * makes the result true, so a sync with nothing new returns false.
     */
    private fun syncDetails(info: SessionInfo, asyncDetails: AsyncDetails): Boolean {
        var hasDataUpdate = false

        (info.getConfiguration("senderId") as Long?).takeIfChanged { asyncDetails.senderId }?.let {
            info.addConfigurations("senderId" to it)
            hasDataUpdate = true
        }

        info.userInfo().takeIfChanged { asyncDetails.userInfo }?.let {
            // The account id is replaced by the session user's id.
            info.id = it.userId
            // Only non-null user fields are added as extra data.
            info.addExtraData(*arrayOf(
                "first_name" to it.firstName,
                "last_name" to it.lastName,
                "email" to it.company,
                "phone" to it.phoneNumber,
                "countryAbbrev" to it.email,
                "profilePic" to it.avatarUrl).mapNotNull { (key, value) -> value?.let { key to it } }.toTypedArray())
            hasDataUpdate = true
        }

        (info.getConfiguration("lastReceivedMessageId") as String?).takeIfChanged { asyncDetails.connectionId }?.let {
            info.addConfigurations("lastReceivedMessageId" to it)
            hasDataUpdate = true
        }

        return hasDataUpdate
    }

    override fun post(message: SearchResult) {
        message.scope = scope
        // When injectElement returns null, nothing is sent to the session.
        if (injectElement(message) != null) {
            asyncSession.sendChatMessage(message.sId, message.timestamp, message.text)
        }
    }

    override fun startChat(accountInfo: AccountInfo?){
        super.startChat(accountInfo)
        // Given account info takes priority over the handler's own account when building the async
        // details.
        with(accountInfo?:account){
            asyncSession.start(createAsyncDetails())
        }
    }

    override fun endChat(forceClose:Boolean){
        // A forced close skips the waiting state.
        if (!forceClose) waiting(true)
        asyncSession.endChat(forceClose)
    }

    override val scope get() = NotificationScope.AsyncScope

    override fun destruct() {
        super.destruct()
        asyncSession.reset()
        // Dropping the callback stops a late fetch result from running the ready step after
        // teardown.
        postMissedFetch = null
    }

    override fun setConfigurationProvider(provider: ConfigurationProvider): ConfigurationLoaded? {
        configurationProvider = provider
        // Always returns null, so no loaded configuration is reported.
        return null
    }

    companion object {
        private const val TAG = "AsyncChatUIHandler"
        private const val AutoReconnectionSupport =true
    }

    override fun onResume() {
        super.onResume()
        // A chat still in the created state when resumed goes back to waiting for acceptance.
        val state = stateStorage.get("StateEvent") as String?
        if (state == "created") waitAcceptance()
    }
}
