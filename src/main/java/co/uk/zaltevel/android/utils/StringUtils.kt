package co.uk.zaltevel.android.utils

import java.util.Locale

class StringUtils {

    /**
     * The first character upper-cased and the rest unchanged, so "active" gives "Active".
     */
    fun upperFirst(text: String): String =
        if (text.isEmpty()) text else text.substring(0, 1).uppercase(Locale.getDefault()) + text.substring(1)
}
