package app.chat.action

/**
 * Why a chat is not available, read by name from the server's "Reason". The unavailable messages
 * are picked by ordinal, so the order stays: 0 queue full, 1 and 5 no operators (5: none answered
 * in time), 2 blocked, 3 out of hours, 6 not secure, 8 no network, the rest generic.
 */
enum class SelectedDuration {
    QueueFull, NoOperators, Blocked, OutsideHours, Unknown, answerTimeout, Unsecure, Error, NoConnection;

    companion object {
        @JvmStatic
        fun of(reason: String?): SelectedDuration = values().firstOrNull { it.name == reason } ?: Unknown
    }
}
