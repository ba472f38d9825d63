package com.garrilio.async.stomp.parser

/**
 * An error frame of the STOMP server, as the connection handler hears it.
 */
class FrameError(val reason: String, val message: String) {
    var error: AsyncError? = null

    companion object {
        const val REASON_ERROR = "error"
    }
}
