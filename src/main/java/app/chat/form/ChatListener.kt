package app.chat.form

/**
 * Hears changes of the chat: answered, ended by the server, or ended with its post-chat form.
 */
interface ChatListener {
    fun onChatUpdated(chat: ChatConfig)
    fun onChatEnded(chat: ChatConfig, postChatForm: PostChatForm?)
}
