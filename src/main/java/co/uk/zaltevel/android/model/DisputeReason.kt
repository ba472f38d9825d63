/*
 * Dispute reasons with numeric codes; the last two use five-digit codes.
 */
package co.uk.zaltevel.android.model

enum class DisputeReason(val value: Int) {
    TICKET_MACHINE(1),
    PAID_WRONG_LOCATION(2),
    UNUSED_TIME(3),
    OVERCHARGED(4),
    PARKED_WRONG_LOCATION(74009),
    PAID_TWICE(74010)
}
