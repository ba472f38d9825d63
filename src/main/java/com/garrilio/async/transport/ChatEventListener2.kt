package com.garrilio.async.transport

import app.chat.form.ChatEndReason

/**
 * Adds chat lifecycle callbacks; onMissedFetched receives a count of fetched messages.
 */
internal interface ChatEventListener2 : AsyncListener {

    fun onMissedFetched(fetched: Int)

    fun chatEnded(reason: ChatEndReason)

    fun chatReconnected()

    fun lastReceivedIdUpdate(messageId: String)
}
