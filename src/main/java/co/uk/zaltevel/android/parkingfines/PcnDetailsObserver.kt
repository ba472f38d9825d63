package co.uk.zaltevel.android.parkingfines

import androidx.lifecycle.Observer
import co.uk.zaltevel.android.parcels.PenaltyNoticeParcel

/**
 * Shows each penalty notice the view model holds on [ParkingFineConfirmActivity].
 */
internal class PcnDetailsObserver(private val activity: ParkingFineConfirmActivity) : Observer<PenaltyNoticeParcel?> {

    override fun onChanged(pcnDetails: PenaltyNoticeParcel?) {
        if (pcnDetails != null) {
            activity.showPcnDetails(pcnDetails)
        }
    }
}
