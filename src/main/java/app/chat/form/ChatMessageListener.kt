package app.chat.form

/**
 * Hears the messages of the chat; system messages come as plain text.
 */
interface ChatMessageListener {
    fun onMessageAdded(message: ChatMessage)
    fun onMessageChanged(message: ChatMessage)
    fun onSystemMessage(text: String)
}
