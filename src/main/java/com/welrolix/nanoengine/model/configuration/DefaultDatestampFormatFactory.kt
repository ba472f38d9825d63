/*
 * Turns epoch-millisecond datestamps into text with a SimpleDateFormat in the default locale;
 * assigning dateFormatPattern in a subclass rebuilds the formatter that formatDate uses.
 */
package com.welrolix.nanoengine.model.configuration

import java.text.SimpleDateFormat
import java.util.Locale

open class DefaultDatestampFormatFactory : DatestampFormatFactory {

    protected var dateFormatPattern: String = "EEE, d MMM, yyyy"
        set(value) {
            field = value
            datestampDateFormat = SimpleDateFormat(field, Locale.getDefault())
        }

    protected var datestampDateFormat: SimpleDateFormat = SimpleDateFormat(dateFormatPattern, Locale.getDefault())

    override fun formatDate(datestamp: Long): String {
        return datestampDateFormat.format(datestamp)
    }

}
