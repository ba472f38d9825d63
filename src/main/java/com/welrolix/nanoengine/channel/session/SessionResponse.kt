package com.welrolix.nanoengine.channel.session

/**
 * The knowledge base's answer to a conversation creation: the id of the new conversation.
 */
class SessionResponse {

    var id: String? = null
}
