/*
 * Wraps an upload failure as an event named "error", exposing a code and a message.
 */
package app.chat.action

import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.SdkError

internal class UploadError : Event {
    val code: String
    var message: String? = null

    constructor(error: SdkError, callback: (() -> Unit)? = null) : super("error", error, null) {
        code = error.errorCode
        // The message prefers the reason and falls back to the description.
        message = error.reason ?: error.description
    }

    constructor(code: String, message: String?, data: Any? = null, callback: (() -> Unit)? = null) : super("error", data, null) {
        this.code = code
        this.message = message
    }
}
