package app.chat.form

import app.chat.action.ChatHandler

/**
 * Receives form submissions and errors. Result code and message may both be null.
 */
interface FormCallback {
    fun onSubmit(handler: ChatHandler, form: DefaultForm, chat: ChatConfig)
    fun onError(handler: ChatHandler, code: Int, message: String)
    fun onResult(code: Int?, message: String?)
}
