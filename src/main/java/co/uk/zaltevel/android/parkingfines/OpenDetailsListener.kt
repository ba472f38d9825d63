package co.uk.zaltevel.android.parkingfines

import android.content.Intent
import app.account.model.ParkingSession2
import rx.functions.Action1

/**
 * Opens the penalty notice details for the session tapped in the fines centre list.
 */
internal class OpenDetailsListener(private val activity: ParkingFinesActivity) : Action1<ParkingSession2> {

    override fun call(session: ParkingSession2) {
        val intent = Intent(activity, ParkingFineDetailsActivity::class.java)
        intent.putExtra("session", session)
        activity.startActivity(intent)
    }
}
