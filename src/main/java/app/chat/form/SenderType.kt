package app.chat.form

/**
 * Who wrote a chat message or is typing, read by name from the server's "PersonType".
 */
enum class SenderType {
    Operator, Visitor, System;

    companion object {
        @JvmStatic
        fun of(type: String?): SenderType = values().firstOrNull { it.name.equals(type, true) } ?: System
    }
}
