package com.welrolix.convesationui.structure.handlers

import com.welrolix.convesationui.structure.history.ChatElementListener
import com.welrolix.nanoengine.model.configuration.ConfigurationLoaded
import com.welrolix.nanoengine.model.configuration.ConfigurationProvider

/**
 * A chat that shows itself in the chat window: it draws through the window's ChatDelegate, takes
 * its settings from the configuration provider and reports its elements to the element listener.
 */
interface ChatUIHandler : ChatHandler {

    fun setChatDelegate(delegate: ChatDelegate)

    fun setChatElementListener(listener: ChatElementListener?)

    /**
     * The returned callback, if any, is told when the configuration has been loaded.
     */
    fun setConfigurationProvider(provider: ConfigurationProvider): ConfigurationLoaded?
}
