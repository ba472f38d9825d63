package co.uk.zaltevel.android

import android.view.View
import app.account.model.ParkingSession2

/**
 * The clicked view's tag must hold a ParkingSession2, or the cast throws.
 */
class SessionDetailClickListener(private val activity: SessionDetailsActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        activity.startActivity(
            VatReceiptActivity.createIntent(
                activity,
                view.tag as ParkingSession2,
                "Session Detail",
            ),
        )
    }
}
