/*
 * Tracks a parking session's clock from a fixed offset plus monotonic time. The constructor
 * records wall-clock now and SystemClock.elapsedRealtime once and stores the gap to a session
 * date. Later reads add or subtract how far elapsedRealtime has moved since then, so changes to
 * the device clock after construction do not shift the result. formatDuration turns the millis
 * into localized day, hour, minute and second text.
 */
package co.uk.zaltevel.android.payment

import android.content.Context
import android.os.SystemClock
import app.account.model.ParkingSession2
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.model.ActionType
import co.uk.zaltevel.android.utils.ParkingDates
import java.text.DecimalFormat
import java.util.Calendar

class SessionTimer(val session: ParkingSession2) {
    private var offsetMillis: Long
    private val startRealtime = SystemClock.elapsedRealtime()
    val stopStart: Boolean
    private val decimalFormat = DecimalFormat("00")

    init {
        stopStart = session.chargeMethod == ActionType.STOPSTART.value
        val dateUtcMillis = Calendar.getInstance().timeInMillis
        val parkingDates = ParkingDates()
        // For stop/start this is now minus the expiry date, so the value grows. Otherwise it is
        // the start date minus now. A date that fails to parse counts as 0 millis.
        offsetMillis = when {
            stopStart -> dateUtcMillis - (parkingDates.parseExpiryDate(session)?.time ?: 0L)
            else  -> (parkingDates.parseStartDate(session)?.time ?: 0L) - dateUtcMillis
        }
    }

    //elapsed time for stop/start sessions, remaining time otherwise
    fun getElapsedMillis(): Long {
        val elapsedRealtime = SystemClock.elapsedRealtime()
        return offsetMillis + when {
            stopStart -> elapsedRealtime - startRealtime
            else -> startRealtime - elapsedRealtime
        }
    }

    /**
     * time must be an elapsedRealtime reading, not wall-clock millis, because it is measured
     * against startRealtime.
     */
    fun getElapsedMillisAt(time: Long): Long {
        return offsetMillis + when {
            stopStart -> time - startRealtime
            else -> startRealtime - time
        }
    }

    //format elapsed time
    fun formatDuration(context: Context, millis: Long, showSeconds: Boolean): String {
        val result = StringBuilder()
        var remainingMillis = millis

        // Negative values format as zero.
        if (remainingMillis < 0) {
            remainingMillis = 0
        }

        // extract days from remaining millis
        val days: Long = remainingMillis / (24 * 60 * 60 * 1000)
        remainingMillis -= days * 24 * 60 * 60 * 1000

        if (days > 0) {
            result.append(context.getString(R.string.duration_days, days))
        }

        val hours: Long = remainingMillis / (60 * 60 * 1000)
        remainingMillis -= hours * 60 * 60 * 1000

        if (days > 0 || hours > 0) {
            result.append(context.getString(R.string.duration_hours, hours))
        }

        val minutes: Long = remainingMillis / (60 * 1000)
        remainingMillis -= minutes * 60 * 1000

        // Minutes are padded to two digits only when a larger unit is shown.
        if (days > 0 || hours > 0) {
            result.append(context.getString(R.string.duration_minutes, decimalFormat.format(minutes)))
        } else {
            result.append(context.getString(R.string.duration_minutes, minutes.toString()))
        }

        if (showSeconds) {
            val seconds: Long = remainingMillis / 1000
            result.append(context.getString(R.string.duration_seconds,
                decimalFormat.format(seconds)))
        } else {
            // Without seconds, anything under a minute, such as 30,000 ms, replaces the whole text
            // with the less-than-one-minute string.
            if (days == 0L && hours == 0L && minutes == 0L) {
                result.setLength(0)
                result.append(context.getString(R.string.duration_less_than_one_minute))
            }
        }
        return result.toString().trim();
    }
}
