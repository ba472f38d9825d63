package co.uk.zaltevel.android.textwatchers

import android.text.Editable
import android.text.TextWatcher

/**
 * Groups a card number into blocks of four as it is typed, so "4111111111111111" reads
 * "4111 1111 1111 1111". Spaces typed by the user are dropped and put back where they belong.
 */
class CardNumberFormatter : TextWatcher {

    private var formatting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        if (formatting) return
        val digits = s.toString().replace("\\s+".toRegex(), "")
        val formatted = digits.chunked(4).joinToString(" ")
        if (formatted != s.toString()) {
            formatting = true
            s.replace(0, s.length, formatted)
            formatting = false
        }
    }
}
