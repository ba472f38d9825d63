/*
 * Extends NanoAccess with the bot account and two posting calls, one by article id and one by a
 * chosen statement option. Each call returns a StatementPostStatus and reports to an optional
 * response callback.
 */
package com.welrolix.nanoengine

import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.model.conversation.statement.OnStatementResponse
import com.welrolix.nanoengine.model.conversation.statement.StatementOption
import com.welrolix.sdkcore.model.StatementPostStatus

interface InternalNanoAccess : NanoAccess {

    val accountParams: BotAccount

    fun postArticleIdRequest(articleId: String, onStatementResponse: OnStatementResponse?) : StatementPostStatus

    fun postPostbackRequest(quickOption: StatementOption, onStatementResponse: OnStatementResponse?) : StatementPostStatus
}
