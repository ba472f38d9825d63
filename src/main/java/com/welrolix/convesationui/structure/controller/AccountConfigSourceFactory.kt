/*
 * Picks a configuration source from the concrete account type. Bot accounts get an
 * AccountConfigurationSource built from the account. Chat and async accounts get a source that
 * answers at once with a default SdkConfig. Every other account type gets null.
 */
package com.welrolix.convesationui.structure.controller

import app.asyncchat.AsyncAccount
import chat.account.ChatAccount
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.SdkConfig
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.model.configuration.AccountConfigurationSource
import com.welrolix.nanoengine.model.configuration.ConfigurationSource
import com.welrolix.nanoengine.model.configuration.ConfigurationSourceFactory
import com.welrolix.sdkcore.utils.network.OnResponse

internal object AccountConfigSourceFactory: ConfigurationSourceFactory {

    override fun create(account: AccountInfo): ConfigurationSource?  = when(account) {
        is BotAccount -> AccountConfigurationSource(account)
        is ChatAccount, is AsyncAccount -> EmptyConfigSource()
        else -> null
    }

    /**
     * Answers synchronously on the caller's thread with a freshly constructed SdkConfig, and makes
     * no request.
     */
    class EmptyConfigSource: ConfigurationSource {
        override fun fetchConfiguration(response: OnResponse<SdkConfig>) {
            response.onResponse(SdkConfig())
        }
    }
}
