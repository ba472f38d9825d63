/*
 * No-op removal handler; the manager's default onMessageRemoved, restored by clear.
 */
package com.garrilio.async

import com.garrilio.async.transport.ChatMessage as IncomingMessage
import com.garrilio.async.transport.Payload as Message

// default removal handler, does nothing
object DummyRemovalCallback : (Message<*>, IncomingMessage?, String?) -> Unit {
    /**
     * Ignores every argument, null or not.
     */
    override fun invoke(sent: Message<*>, incoming: IncomingMessage?, reason: String?) {
    }
}
