package app.chat.form

/**
 * Why a chat ended, read by name from the server's "EndedReason"; App is a chat the app itself
 * closed. The UI picks its message by ordinal (Disconnected and Unknown: a disconnection).
 */
enum class EndedReason {
    Disconnected, Operator, Visitor, Unknown, App;

    companion object {
        @JvmStatic
        fun of(reason: String?): EndedReason = values().firstOrNull { it.name == reason } ?: Unknown
    }
}
