/*
 * Chooses a parking session's current barcode: the first with format 2 and an expiry, returned
 * only while that expiry, read as UTC, is still ahead of the device clock.
 */
package co.uk.zaltevel.android.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import app.account.model.Barcode
import app.account.model.ParkingSession2

class SessionFinder {

    fun findActiveItem(session: ParkingSession2): Barcode? {
        val barcodes = session.barcodes
        if (barcodes == null || barcodes.isEmpty()) {
            return null
        }
        for (item in barcodes) {
            if (item.format != null && item.format == 2 && item.expiry != null) {
                val dateTimeStr = item.expiry
                // Every branch of this try returns, so the first qualifying barcode ends the loop
                // and later barcodes are never examined, even when this one has expired.
                return try {
                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                    simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
                    val expires = simpleDateFormat.parse(dateTimeStr!!)!!
                    val now = Date()

                    // A barcode whose expiry has already passed is not returned
                    val isExpired = expires.before(now)
                    if (isExpired) null else item
                } catch (exception: ParseException) {
                    null
                }
            }
        }
        return null
    }

    companion object {
        private val helper: DateTimeHelper = DateTimeHelper()
    }
}
