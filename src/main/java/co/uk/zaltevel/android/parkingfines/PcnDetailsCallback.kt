package co.uk.zaltevel.android.parkingfines

import co.uk.zaltevel.android.parcels.PenaltyNoticeParcel

/**
 * Shows the details of the given penalty notice on [ParkingFineConfirmActivity].
 */
internal class PcnDetailsCallback(private val activity: ParkingFineConfirmActivity) : (PenaltyNoticeParcel) -> Unit {

    /**
     * Each notice is forwarded to the activity given at construction, which this object keeps a
     * reference to.
     */
    override fun invoke(pcnDetails: PenaltyNoticeParcel) {
        activity.showPcnDetails(pcnDetails)
    }
}
