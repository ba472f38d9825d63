package co.uk.zaltevel.android.utils

/**
 * Format check of a one-time code: digits only.
 */
class FormatValidator {

    fun isValid(text: String?): Boolean = !text.isNullOrEmpty() && text.all { it in '0'..'9' }
}
