package app.account.model

/**
 * A booked session is the session model the API returns.
 */
typealias BookedSession = ParkingSession2
