package validation

/**
 * Second check of a one-time code: it holds no white space.
 */
class InputValidator {

    fun isValid(text: String?): Boolean = !text.isNullOrEmpty() && text.none { it.isWhitespace() }
}
