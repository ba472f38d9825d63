/*
 * Sends one analytics event per first-booking attempt through a composite tracker, with properties
 * describing the flow, the zone, the payment and the security settings. trackFailure and
 * trackResponse each start from the same base properties built from the constructor values. They
 * then add the outcome, a failure reason and an optional 3DS version. The event name is
 * "stopstart_parking_started" for stop-start sessions and "parking_started_with_params" for every
 * other session type. The session's audit link is sent only as an MD5 hex digest.
 */
package co.uk.zaltevel.android.firstBooking

import co.uk.zaltevel.android.model.ActionType
import co.uk.zaltevel.android.model.PaymentMethod
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import app.account.model.ParkingSession2
import app.account.model.ParkingZone
import app.account.request.BookingRequest
import api.model.response.EnrolCheckResult
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class FirstBookingEventTracker(
        private val eventTracker: CompositeEventTracker,
        private val session: ParkingSession2,
        private val request: BookingRequest,
        private val zone: ParkingZone?,
        private val flowType: String,
        private val CV2required: Boolean,
        private val googlePayEnabled: Boolean,
        private val firstTimeParking: Boolean) {

    /**
     * A new builder is made on each call, so outcome properties added for one event never carry
     * over into the next.
     */
    private fun buildEventProperties() = EventPropertiesBuilder().apply {
        putString("Flow type", flowType)

        putString("First time parking", if (firstTimeParking) "Yes" else "No")

        putString("Zone number", session.zoneNumber)

        // MD5 hex of the audit link, two digits per byte
        val auditLink = session.auditLink
        // If MD5 is unavailable, the exception is swallowed and this initial value is sent as the
        // Parking ID.
        var parkingId = ""
        try {
            val digest = MessageDigest.getInstance("MD5")
            // Kotlin's toByteArray encodes with UTF-8, so the digest does not depend on the
            // device's default charset.
            digest.update(auditLink.toByteArray())
            val hex = StringBuilder()
            for (byte in digest.digest()) {
                // Masking with 0xff maps negative bytes to 0..255, so byte -1 gives "ff". Byte
                // 0x05 gives "05", so the id is always 32 characters.
                hex.append(String.format("%02x", byte.toInt() and 0xff))
            }
            parkingId = hex.toString()
        } catch (e: NoSuchAlgorithmException) {
        }
        putString("Parking ID", parkingId)
        // The first matching branch wins. A BUYTIME session with a price of 0 reports "Free"
        // whatever payment method the request names, and an unrecognised method passes null.
        putString("Payment type", when {
            session.type == ActionType.BUYTIME.value && session.tariff?.price == 0 -> "Free"
            request.paymentMethod == PaymentMethod.PAYMENT_CARD.value -> "Card"
            request.paymentMethod == PaymentMethod.GOOGLE_PAY.value -> "Google Pay"
            request.paymentMethod == PaymentMethod.APPLE_PAY.value -> "Apple Pay"
            request.paymentMethod == PaymentMethod.CORPORATE.value -> "Corporate"
            request.paymentMethod == PaymentMethod.WALLET.value -> "Wallet"
            else -> null
        })
        putString("Session type", when {
            // A third-party integration reports "Late pay" even when an extend audit link is also
            // set. An empty extend link falls through to "New".
            request.thirdPartyIntegration != null -> "Late pay"
            request.extendAuditLink != null && request.extendAuditLink.isNotEmpty() -> "Extension"
            else -> "New"
        })

        putString("Operator ID", zone?.operatorName)
        putString("CV2 required", if (CV2required) "Yes" else "No")
        putString("Preauth enabled", if (session.isPreAuth) "Yes" else "No")
        putString("3DS enabled", if (session.isThreeDSRequired) "Yes" else "No")
        putString("Google Pay enabled", if (googlePayEnabled) "Yes" else "No")
    }

    fun trackFailure(failureReason: String?, threeDsVersionNumber: String?) {
        val builder = buildEventProperties().apply {
            putString("Outcome", "Failure")
            putString("Failure reason", failureReason)
            // The version is only added when the caller has one, so the property is absent rather
            // than null.
            threeDsVersionNumber?.let {
                putString("3DS version number", threeDsVersionNumber)
            }
        }
        val event = if (session.type != null && session.type == ActionType.STOPSTART.value)
            "stopstart_parking_started"
        else
            "parking_started_with_params"

        eventTracker.track(event, builder.build())
    }

    fun trackResponse(response: EnrolCheckResult) {
        val builder = buildEventProperties().apply {
            if (response.isSuccess) {
                putString("Outcome", "Success")
            } else {
                putString("Outcome", "Failure")

                putString("Failure reason",
                        response.errors?.firstOrNull()?.errorMessage)
            }

            // This is read from the payload for both successful and failed responses.
            response.enrolCheckPayload?.versionNumber?.let {
                putString("3DS version number", it)
            }
        }

        val event = if (session.type != null && session.type == ActionType.STOPSTART.value)
            "stopstart_parking_started"
        else
            "parking_started_with_params"

        eventTracker.track(event, builder.build())
    }
}
