/*
 * Adds callbacks for missed-message fetch counts, chat end, reconnection and updates to the last
 * received id.
 */
package com.garrilio.async.transport

import app.chat.form.EndedReason as ChatEndReason

interface ChatEventListener2 : AsyncListener {

    fun onMissedFetched(fetched: Int)

    fun chatEnded(reason: ChatEndReason)

    fun chatReconnected()

    fun lastReceivedIdUpdate(messageId: String)
}
