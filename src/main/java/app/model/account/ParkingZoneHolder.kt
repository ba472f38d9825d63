package app.model.account

/**
 * A zone rebuilt from a session's fields, to be parcelled as the zone.
 */
typealias ParkingZoneHolder = app.account.model.ParkingZone
