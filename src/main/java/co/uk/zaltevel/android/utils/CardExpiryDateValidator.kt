/*
 * Validates a card expiry string of the form month, delimiter, year as soon as the object is
 * built, and exposes the parsed month and year plus an Android string resource id for the first
 * error found. The init block hands the string to validate, which parses the month and year
 * separately and then checks, in order, blankness, missing parts, how many digits the year has,
 * and the expiry month against the present time. Two-digit years are widened to four digits, and
 * the stored year is replaced with that four-digit value. getErrorMessage turns the resource id
 * into text through a Context.
 */
package co.uk.zaltevel.android.utils

import android.content.Context
import androidx.annotation.Keep
import co.uk.zaltevel.android.R
import java.text.SimpleDateFormat
import java.util.Calendar

// 2 digits years are parsed in the window starting January 2000:
// 00 - 99 = 2000 - 2099

class CardExpiryDateValidator @JvmOverloads constructor(
    expiryDateString: String?,
    private val delimiter: Char = '/',
    isAutoPayFlow: Boolean = false,
) {
    /**
     * The value -1 means no error; hasError, isValid and getErrorMessage all test against this
     * value.
     */
    var errorResId: Int = -1
        private set

    /**
     * Stays 0 when the month could not be parsed or fell outside 1..12.
     */
    var month: Int = 0
        private set

    var year: Int = 0
        private set

    init {
        // A null string skips parsing and is reported as a required field.
        if (expiryDateString != null) {
            errorResId = validate(expiryDateString, isAutoPayFlow)
        } else {
            errorResId = R.string.error_field_required
            month = 0
            year = 0
        }
    }

    val hasError: Boolean
        get() = errorResId != -1

    val isValid: Boolean
        get() = errorResId == -1

    /**
     * Reads the text before the first delimiter. Returns 0 if there is no delimiter, the delimiter
     * comes first, the text is not an integer or the value is outside 1..12; for example "13/25"
     * gives 0.
     */
    private fun parseMonth(expiryDateString: String): Int {
        var result = 0
        val delimiterPosition = expiryDateString.indexOf(delimiter)
        if (delimiterPosition > 0) {
            try {
                val monthString = expiryDateString.substring(0, delimiterPosition)
                result = monthString.toInt()

                if (result < 1 || result >= 13) {
                    result = 0
                }
            } catch (ignored: NumberFormatException) {
            }
        }
        return result
    }

    /**
     * Reads everything after the first delimiter. "05/" yields an empty string, which fails toInt
     * and gives 0, and "05/00" also gives 0, so both are reported as a missing year.
     */
    private fun parseYear(expiryDateString: String): Int {
        var result = 0
        val delimiterPosition = expiryDateString.indexOf(delimiter)
        if (delimiterPosition > 0) {
            try {
                val yearString = expiryDateString.substring(delimiterPosition + 1)

                result = yearString.toInt()
            } catch (ignored: NumberFormatException) {
            }
        }
        return result
    }

    private fun isBlank(str: String?): Boolean {
        return str == null || str.isEmpty()
    }

    private fun validate(expiryDateString: String, isAutoPayFlow: Boolean): Int {
        errorResId = -1

        month = parseMonth(expiryDateString)
        year = parseYear(expiryDateString)

        // Both parsers have already returned 0 for an empty string, so this check comes first to
        // make the required-field error win.
        if (isBlank(expiryDateString)) {
            errorResId = R.string.error_field_required
        } else if (month == 0 && year == 0) {
            errorResId = R.string.invalid_card_date
        } else if (month == 0) {
            errorResId = R.string.invalid_card_month
        } else if (year == 0) {
            errorResId = R.string.invalid_card_year
        } else if (year in 10..99 || year > 999) {
            // Accept a 2 digit or 4 digit year...but never a 3 digit one
            val now = Calendar.getInstance()
            // Get max date card can represent based on 2 digit year
            val format = if (year in 10..99) {
                // Starting the two-digit window at January 2000 makes "12-25" parse as December
                // 2025.
                val shortFormat = SimpleDateFormat("MM-yy")
                shortFormat.set2DigitYearStart(shortFormat.parse("01-00"))
                shortFormat
            } else {
                SimpleDateFormat("MM-yyyy")
            }
            // Builds text such as "5-27"; the !! assumes the parse succeeds for every month and
            // year that reached here.
            val date = format.parse("$month-$year")!!
            // Steps to the first instant of the next month and back one second, giving the last
            // second of the expiry month; 12/25 becomes 31 December 2025 23:59:59, so a card stays
            // valid for its whole expiry month.
            now.time = date
            now.add(Calendar.MONTH, 1)
            now.add(Calendar.SECOND, -1)
            // The year is now four digits, for example 25 becomes 2025.
            year = now[Calendar.YEAR]

            // Get date in the present time
            val nowSelectedTimezone = Calendar.getInstance()
            nowSelectedTimezone.timeInMillis = Analytics.clock().currentTimeMillis()

            // In the auto-pay flow, a card that expires in the current month is flagged before the
            // past-date check, even though it has not yet expired.
            if (isAutoPayFlow && now[Calendar.MONTH] == nowSelectedTimezone[Calendar.MONTH] && now[Calendar.YEAR] == nowSelectedTimezone[Calendar.YEAR]) {
                errorResId = R.string.autopay_card_expires_soon
            } else if (now.before(nowSelectedTimezone)) {
                errorResId = R.string.card_expiry_in_the_past
            } else {
                // Years more than MAX_YEARS_AWAY after the current year are rejected
                val maxDate = nowSelectedTimezone[Calendar.YEAR] + MAX_YEARS_AWAY
                // With a current year of 2024, maxDate is 2045, so an expiry year of 2046 is
                // rejected.
                if (year > maxDate) {
                    errorResId = R.string.invalid_card_year
                }
            }
        } else {
            // Reached for years 1..9 and 100..999; "05/07" parses the year as 7 and ends up here.
            errorResId = R.string.invalid_card_year_format
        }
        return errorResId
    }

    fun getErrorMessage(context: Context): String? {
        return if (errorResId == -1) {
            null
        } else {
            context.getString(errorResId)
        }
    }

    @Keep
    companion object {
        private const val MAX_YEARS_AWAY = 21
    }
}
