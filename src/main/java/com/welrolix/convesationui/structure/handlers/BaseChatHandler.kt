package com.welrolix.convesationui.structure.handlers

import app.chat.action.ScopedState
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.model.configuration.ConfigurationProvider
import com.welrolix.sdkcore.model.EventTrackerHandler
import com.welrolix.sdkcore.model.SearchResult
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.EventListener

/**
 * What every chat handler shares: the listener its events go to, the paused state the controller
 * switches with the "paused" and "resumed" states, and the configuration and tracking it uses.
 */
abstract class BaseChatHandler : ChatHandler {

    private var eventListener: EventListener? = null

    /**
     * The ChatController, which receives every event the chat passes on.
     */
    protected val listener: EventListener?
        get() = eventListener

    /**
     * True while the chat window is away (another chat on top, the app in the background); the
     * chat keeps running but draws nothing.
     */
    protected var paused: Boolean = false

    /**
     * Set once the chat has been started, so a reconnect knows whether to start it again.
     */
    protected var chatStarted: Boolean = false

    open val configurationProvider: ConfigurationProvider?
        get() = null

    open var eventTracker: EventTrackerHandler? = null

    override fun setListener(listener: EventListener?) {
        eventListener = listener
    }

    override fun isActive(): Boolean = chatStarted

    override fun isLiveChat(): Boolean = false

    override fun isEnabled(featureName: String): Boolean =
        configurationProvider?.isEnabled(featureName, false) ?: false

    override fun startChat(accountInfo: AccountInfo?) {
        chatStarted = true
    }

    override fun post(message: SearchResult) {}

    override fun endChat(forceClose: Boolean) {
        chatStarted = false
    }

    override fun handleEvent(name: String, event: Event) {
        when (name) {
            "state" -> handleState(event as? ScopedState)
        }
    }

    open fun handleState(event: ScopedState?) {
        when (event?.state) {
            "paused" -> {
                paused = true
                onPause()
            }
            "resumed" -> {
                paused = false
                onResume()
            }
        }
    }

    open fun onPause() {}

    open fun onResume() {}

    /**
     * Passes the event on to the listener.
     */
    protected fun passEvent(event: Event) {
        eventListener?.handleEvent(event.type, event)
    }

    open fun passStateEvent(state: String, data: Any? = null) {
        passStateEvent(ScopedState(state, scope, data))
    }

    open fun passStateEvent(event: ScopedState) {
        passEvent(event)
    }

    override fun destruct() {
        eventListener = null
        eventTracker = null
    }
}
