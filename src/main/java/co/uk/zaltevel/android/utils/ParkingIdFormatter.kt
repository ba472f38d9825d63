package co.uk.zaltevel.android.utils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * The parking ID sent to analytics: the hex MD5 of a session's audit link, never the link itself.
 */
class ParkingIdFormatter {

    /**
     * Each byte is masked to 0–255 before hex conversion, so byte -1 gives "ff". A null link or a
     * missing MD5 gives "".
     */
    fun format(auditLink: String?): String {
        if (auditLink == null) {
            return ""
        }
        return try {
            val builder = StringBuilder()
            for (b in MessageDigest.getInstance("MD5").digest(auditLink.toByteArray())) {
                builder.append(String.format("%02x", b.toInt() and 0xFF))
            }
            builder.toString()
        } catch (e: NoSuchAlgorithmException) {
            ""
        }
    }
}
