package com.garrilio.async.stomp.parser

/**
 * What an ERROR frame of the STOMP server means: message names the kind, code is the server's
 * code where it gave one, info the message with the frame's headers. Each read of a kind gives a
 * new error.
 */
class AsyncError private constructor(val message: String) {
    var code: Int? = null
    var info: String = message

    companion object {
        val STOMP_SOCKET_EXCEPTION get() = AsyncError("stomp_socket_error")
        val STOMP_SERVER_NOT_FOUND get() = AsyncError("stomp_server_not_found")
        val STOMP_HTTP_EXCEPTION get() = AsyncError("stomp_http_error")
        val STOMP_TYPE_NOT_FOUND get() = AsyncError("stomp_error_type_not_found")
        val STOMP_UNHANDLED_ERROR get() = AsyncError("stomp_unhandled_error")
    }
}
