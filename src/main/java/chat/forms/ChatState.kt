package chat.forms

/**
 * The states of a BelneTraSession. The session pings its chat only while the state is not
 * declared after Created, so the states of a chat that waits or runs come first.
 */
enum class ChatState {
    Idle, InitialLoading, PendingChat, ChatActive, ChatInactive, Created, FormFinished, ChatEnding, Finished
}
