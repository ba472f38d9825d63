/*
 * Formats message datestamps relative to the current day. Same-day, previous-day and weekday
 * labels come from string resources looked up by name through the optional context. Anything more
 * than seven days away falls back to the inherited format.
 */
package com.welrolix.convesationui.structure

import android.content.Context
import com.welrolix.nanoengine.model.configuration.DefaultDatestampFormatFactory
import com.welrolix.sdkcore.utils.getDaysBetween
import com.welrolix.sdkcore.utils.getStringResource
import java.util.Calendar

class DateStampFormatter(var context: Context? = null) : DefaultDatestampFormatFactory() {

    /**
     * Without a context, or when the named resource is not found, this yields an empty string.
     */
    private fun getDateString(resourceName: String): String =
        context?.let { it.getStringResource(resourceName)?.toString() }.orEmpty()

    override fun formatDate(datestamp: Long): String {

        val date: Calendar = Calendar.getInstance()
        val currentDate: Calendar = Calendar.getInstance()

        date.timeInMillis = datestamp

        val diff = getDaysBetween(currentDate.timeInMillis, date.timeInMillis)

        // A negative difference matches no label and reaches the final branch, which uses the
        // inherited format.
        return if (diff > 7)
            super.formatDate(datestamp)
        else if (diff == 0L)
            getDateString("R.string.datestamp_today")
        else if (diff == 1L)
            getDateString("R.string.datestamp_yesterday")
        else if (2 <= diff && 7 >= diff) {
            getDateString(getDayOfWeek(date.get(Calendar.DAY_OF_WEEK)))
        } else
            super.formatDate(datestamp)
    }

    /**
     * Maps a Calendar day-of-week constant to the name of its string resource.
     */
    private fun getDayOfWeek(dayOfWeek: Int): String {
        return when (dayOfWeek) {
            Calendar.SUNDAY -> "R.string.datestamp_sunday"
            Calendar.MONDAY -> "R.string.datestamp_monday"
            Calendar.TUESDAY -> "R.string.datestamp_tuesday"
            Calendar.WEDNESDAY -> "R.string.datestamp_wednesday"
            Calendar.THURSDAY -> "R.string.datestamp_thursday"
            Calendar.FRIDAY -> "R.string.datestamp_friday"
            Calendar.SATURDAY -> "R.string.datestamp_saturday"
            else -> ""
        }
    }
}
