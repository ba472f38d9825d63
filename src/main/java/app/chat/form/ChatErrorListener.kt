package app.chat.form

/**
 * Hears errors: from the server (onChatError) or from the connection (onConnectionError, -100).
 */
interface ChatErrorListener {
    fun onChatError(errorCode: Int, message: String)
    fun onConnectionError(errorCode: Int, message: String)
}
