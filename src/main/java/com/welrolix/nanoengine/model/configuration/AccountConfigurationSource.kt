/*
 * Fetches SDK configuration through the conversation engine. Constructing it calls
 * initializeConversation, which replaces the global holder. fetchConfiguration then uses whichever
 * engine is latest at call time and wraps the caller's callback in ConfigurationCallback.
 */
package com.welrolix.nanoengine.model.configuration

import com.welrolix.nanoengine.SdkConfig
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.bot.BotEngineHolder
import com.welrolix.sdkcore.utils.network.OnResponse

internal class AccountConfigurationSource(account: BotAccount) : ConfigurationSource {

    init {
        BotEngineHolder.initializeConversation(account)
    }

    override fun fetchConfiguration(response: OnResponse<SdkConfig>) {

        BotEngineHolder.API.fetchConfiguration(ConfigurationCallback(response))
    }
}
