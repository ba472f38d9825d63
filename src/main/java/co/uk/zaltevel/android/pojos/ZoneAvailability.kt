/*
 * Pairs availability text with an optional car-screen colour for a zone.
 */
package co.uk.zaltevel.android.pojos

import androidx.car.app.model.CarColor

class ZoneAvailability(var availabilityText: String, var availabilityColour: CarColor?)
