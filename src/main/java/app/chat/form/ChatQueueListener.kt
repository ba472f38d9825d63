package app.chat.form

/**
 * Hears the visitor's place in the queue while the chat waits for an operator.
 */
interface ChatQueueListener {
    fun onQueuePositionChanged(place: Int, count: Boolean)
}
