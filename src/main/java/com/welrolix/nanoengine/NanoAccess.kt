/*
 * Entry points for loading configuration, starting a conversation and posting statements. Each
 * method has a default that sends nothing.
 */
package com.welrolix.nanoengine

import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.model.conversation.statement.OnStatementResponse
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import com.welrolix.nanoengine.model.configuration.ConfigurationLoaded
import com.welrolix.sdkcore.model.StatementPostStatus

interface NanoAccess {

    fun fetchConfiguration(configurationLoaded: ConfigurationLoaded?) {}

    fun createConversation(account: BotAccount) {}

    /**
     * By default this returns a new StatementPostStatus without posting.
     */
    fun postStatement(statement: StatementRequest, onStatementResponse: OnStatementResponse?): StatementPostStatus = StatementPostStatus()
}
