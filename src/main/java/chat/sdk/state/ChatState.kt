package chat.sdk.state

/**
 * The state a failed asynchronous chat start reports: the service is off (HTTP 503) or another
 * error.
 */
enum class ChatState {
    Error, ServiceUnavailable
}
