package app.chat.form

import app.chat.TyperInfo

/**
 * Hears who is typing in the chat.
 */
interface ChatUpdateListener {
    fun onTyperChanged(typer: TyperInfo)
}
