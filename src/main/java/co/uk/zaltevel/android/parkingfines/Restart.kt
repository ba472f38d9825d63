package co.uk.zaltevel.android.parkingfines

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent

/**
 * Cancels the dispute: goes back to the fines centre list, closing the screens above it.
 */
internal class Restart(private val activity: Activity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val intent = Intent(activity, ParkingFinesActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        activity.startActivity(intent)
        activity.finish()
    }
}
