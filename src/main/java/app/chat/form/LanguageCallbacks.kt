package app.chat.form

/**
 * Hears the end of a language change: onNotFound gives the language the chat now has (the change
 * went wrong if that is not the one asked for), onError a failure.
 */
interface LanguageCallbacks {
    fun onError(error: String?)
    fun onNotFound(language: String?)
}
