package co.uk.zaltevel.android.chooseLocation

import android.content.Context
import android.view.View
import co.uk.zaltevel.android.ui.ColoredLinkSpan

/**
 * Used for the vehicle count text in PermitsAdapter. It gives link styling with no click action of
 * its own.
 */
class VehicleCountSpan(context: Context) : ColoredLinkSpan(context) {
	override fun onClick(widget: View) {
		// Clicks are handled by the text view's own listener
	}
}
