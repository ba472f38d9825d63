package com.welrolix.convesationui.structure.handlers

import com.welrolix.convesationui.structure.elements.ChatElement

/**
 * What the instant feedback flow needs from its chat: putting feedback elements into the chat,
 * updating and storing them, and taking elements out again.
 */
interface FeedbackElementHandler : ChatElementHandler {

    fun removeElements(predicate: (ChatElement) -> Boolean) {}
}
