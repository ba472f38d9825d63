package app.chat.form

/**
 * The kind of a form field, from the field's "Type" in the server's form (any case); an unknown
 * type is a plain text field.
 */
enum class FieldType {
    Text, Email, Phone, Select, Rating;

    companion object {
        @JvmStatic
        fun of(type: String?): FieldType = values().firstOrNull { it.name.equals(type, true) } ?: Text
    }
}
