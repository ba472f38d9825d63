/*
 * Converts an offset given in months, weeks, days, hours and minutes into a total minute count.
 * Each setter recomputes totalMinutes by applying every field to a copy of the current time. Month
 * lengths therefore come from the calendar at the moment a value is set.
 */
package co.uk.zaltevel.android.widgets

import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class RelativeTimeOffset {

    var months: Int = 0
        set(value) {
            field = value
            recalculate()
        }

    var weeks: Int = 0
        set(value) {
            field = value
            recalculate()
        }

    var days: Int = 0
        set(value) {
            field = value
            recalculate()
        }

    var hours: Int = 0
        set(value) {
            field = value
            recalculate()
        }

    var minutes: Int = 0
        set(value) {
            field = value
            recalculate()
        }

    /**
     * Calculate the difference between now and now *plus* the months, weeks, days, hours and minutes that have
     * been entered.  This is to correctly handle crossing date boundaries (like leap/first of month).
     */
    var totalMinutes: Int = 0
        private set

    private fun recalculate() {

        val calendarNow = Calendar.getInstance()
        val calendarThen = Calendar.getInstance()
        // GMT has no daylight-saving shifts, so the hour field always adds exactly 60 minutes.
        calendarNow.timeZone = TimeZone.getTimeZone("GMT")
        calendarThen.timeZone = TimeZone.getTimeZone("GMT")
        calendarThen.timeInMillis = calendarNow.timeInMillis

        // Units are applied largest first; from 31 January, months = 1 lands on 28 or 29 February,
        // which is 40,320 minutes in a non-leap year.
        calendarThen.add(Calendar.MONTH, months)
        calendarThen.add(Calendar.WEEK_OF_MONTH, weeks)
        calendarThen.add(Calendar.DAY_OF_MONTH, days)
        calendarThen.add(Calendar.HOUR_OF_DAY, hours)
        calendarThen.add(Calendar.MINUTE, minutes)
        val deltaMillis = calendarThen.timeInMillis - calendarNow.timeInMillis
        // Truncates toward zero to whole minutes.
        val deltaMins = TimeUnit.MILLISECONDS.toMinutes(deltaMillis).toInt()
        totalMinutes = deltaMins
    }
}
