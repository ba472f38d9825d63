package app.chat.form

/**
 * Hears how a chat request goes: the chat was created (with the pre-chat form to fill, if any),
 * the chat started, or starting it failed.
 */
interface ChatStartListener {
    fun onChatCreated(preChatForm: PreChatForm?, chat: ChatConfig)
    fun onChatStarted()
    fun onChatStartFailed(errorCode: Int, message: String)
}
