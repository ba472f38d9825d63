/*
 * A predicate that keeps chat messages whose agent name is anything but "closed". The cast fails
 * if the content is not AgentMessageContent.
 */
package com.garrilio.async

import com.garrilio.async.transport.AgentMessageContent
import com.garrilio.async.transport.ChatMessage

internal object NotClosedFilter : Function1<ChatMessage, Boolean> {

    override fun invoke(msg: ChatMessage): Boolean =
        (msg.content as AgentMessageContent).agentName != "closed"
}
