/*
 * Holds the agent's image, text and end-chat and transcript callbacks. merge copies only the other
 * instance's non-null fields, so a partial update never clears a value that is already set.
 */
package com.welrolix.convesationui.views

import android.graphics.drawable.Drawable

class ChatAgentData {

    var agentDrawable: Drawable? = null
    var agentImageUrl: String? = null
    var agentText: String? = null
    var endChatText: String? = null
    var onEndChat : (()->Unit)? = null
    var onUserTranscript : (()->Unit)? = null

    fun merge(data: ChatAgentData) {
        data.agentDrawable?.let { agentDrawable = it }
        data.agentImageUrl?.let { agentImageUrl = it }
        data.agentText?.let { agentText = it }
        data.endChatText?.let { endChatText = it }
        data.onEndChat?.let { onEndChat = it }
        data.onUserTranscript?.let { onUserTranscript = it }
    }
}
