/*
 * Adds lifecycle calls and a fetch to ChatElementListener. Every default does nothing, and fetch
 * hands the parser an empty list, so implementers override only what they record.
 */
package com.welrolix.convesationui.structure.controller

import com.welrolix.convesationui.structure.history.ChatElementListener
import com.welrolix.sdkcore.model.NotificationScope

interface ChatRecorder: ChatElementListener {
    fun <PARSER> fetch(parser: StorableElementParser<PARSER>, callback: (PARSER)->Unit) {
        callback(parser.parse(emptyList()))
    }
    fun start(scope: NotificationScope) {}
    fun stop() {}
    fun release() {}
    fun clear() {}
}
