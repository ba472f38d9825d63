/*
 * Fills a place-marker builder with the given colour and a label one above the zero-based index,
 * so index 0 shows "1".
 */
package co.uk.zaltevel.android.auto

import androidx.car.app.model.CarColor
import androidx.car.app.model.PlaceMarker

internal class PlaceMarkerBlock(
    private val index: Int,
    private val color: CarColor
) : (PlaceMarker.Builder) -> Unit {
    override fun invoke(b: PlaceMarker.Builder) {
        val label = (index + 1).toString()
        b.setLabel(label)
        b.setColor(color)
    }
}
