package co.uk.zaltevel.android.parkingfines

import android.text.InputFilter
import android.text.Spanned

/**
 * Keeps only letters, so a penalty notice prefix typed as "a1b" becomes "ab".
 */
internal object LetterFilter : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val letters = StringBuilder()
        for (i in start until end) {
            if (Character.isLetter(source[i])) {
                letters.append(source[i])
            }
        }
        // null keeps the input as typed when nothing was dropped
        return if (letters.length == end - start) null else letters
    }
}
