package co.uk.zaltevel.android.utils

/**
 * Bay numbers (and zone ids in links) are whole numbers: digits only, small enough for an Int.
 */
class BayNumberValidator {

    fun isValid(text: String?): Boolean = isNumeric(text) && text!!.toIntOrNull() != null

    fun isNumeric(text: String?): Boolean = !text.isNullOrEmpty() && text.all { it in '0'..'9' }
}
