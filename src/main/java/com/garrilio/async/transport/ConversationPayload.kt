/*
 * Payload of ConversationContent; reads without stored content get a fresh empty
 * ConversationContent.
 */
package com.garrilio.async.transport

internal class ConversationPayload(type: MessageType, id: String?, content: ConversationContent?) : Payload<ConversationContent>(type, id, content) {

    override fun createDefaultContent() = ConversationContent()
}
