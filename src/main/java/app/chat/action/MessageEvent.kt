/*
 * Event keyed "message" carrying a SearchResult and an optional callback.
 */
package app.chat.action

import com.welrolix.sdkcore.model.SearchResult
import com.welrolix.sdkcore.utils.Event

class MessageEvent(message: SearchResult, callback: (() -> Unit)?) : Event("message", message, callback)
