/*
 * Payload carrying agent message content. Its id comes from the content, its topic setter trims a
 * prefix, and toString lists the type, id, reply target, topic, error and content.
 */
package com.garrilio.async.transport

class ChatMessage(type: MessageType, content: AgentMessageContent?) : Payload<AgentMessageContent>(type, storedContent = content) {

    var responseTo: String? = null
    override fun createDefaultContent(): AgentMessageContent = AgentMessageContent()

    /**
     * With no stored content, each read builds a new default content, so the id is whatever
     * generateId returns at that moment. super.id is used only when the content's id is null.
     */
    override val id: String?
        get() = content.let { it.id } ?: super.id

    val error: String?
        get() = storedContent.let { null }

    // the "/topic/" prefix is stripped from incoming values
    var targetTopic: String? = null
        set(value) {
            // For example, "/topic/abc" becomes "abc", "abc" stays unchanged, and null stays null.
            field = value?.removePrefix("/topic/")
        }

    /**
     * Content equality is by id, so messages of the same type whose contents share an id are
     * equal.
     */
    override fun equals(other: Any?) = (other as? ChatMessage)?.let {
        type == it.type && content == it.content
    } ?: false

    override fun toString() = StringBuilder().apply {
        append("Message:[type:$type],")
        append("[id:${id}],")
        append("[responseTo:$responseTo],")
        append("[targetTopic:$targetTopic],")
        append("[error:${error}],")
        append("[content:$content]")
    }.toString()
}
