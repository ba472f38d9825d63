package app.chat.form

/**
 * Receives the form field that a language change gives (null if none).
 */
interface FieldCallbacks {
    fun onField(field: FormField?)
}
