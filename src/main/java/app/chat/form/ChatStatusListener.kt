package app.chat.form

import app.chat.action.SelectedDuration

/**
 * Hears that no chat can be had now, with the form to leave a message, if any.
 */
interface ChatStatusListener {
    fun onChatUnavailable(unavailableReason: SelectedDuration, form: DefaultForm?, chat: ChatConfig)
    fun onUnavailabilityReceived(unavailableReason: SelectedDuration, form: DefaultForm?, chat: ChatConfig, brandings: Map<String, String>)
    fun onUnavailableError(reason: SelectedDuration, code: Int, message: String)
}
