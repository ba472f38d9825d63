/*
 * Rebuilds a favourite booking from the launch intent on a loading screen, then moves on to the
 * booking steps. Once the activity is created it reads the favourite vehicle and duration. With no
 * vehicle it goes straight to the vehicles page; otherwise it watches the shared vehicle status
 * through a LoadFavouriteObserver. On a DEFAULT tariff status, onTariffStatus applies the
 * favourite duration and starts the price check, whose status is watched the same way.
 */
package co.uk.zaltevel.android.firstBooking.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import app.account.model.Duration
import app.account.model.Vehicle
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.firstBooking.FirstBookingViewModel
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.utils.DateTimeHelper

class FirstBookingLoadFavouriteFragment : Fragment() {
    val viewModel: FirstBookingViewModel by activityViewModels()
    private val dateUtils = DateTimeHelper()
    private var favouriteDuration: Duration? = null

    fun onTariffStatus(tariffStatus: Result) {
        when (tariffStatus) {
            Result.DEFAULT -> {
                // The duration is applied only when both value and unit are set; otherwise the
                // view model's current duration stays.
                favouriteDuration?.let { duration ->
                    if (duration.value != null && duration.unit != null) {
                        viewModel.selectDuration(
                            dateUtils.getMillisOffset(duration.value!!, duration.unit!!)
                        )
                    }
                }

                // Observation wraps CheckDetailsNavObserver, mirroring how the vehicle status is
                // watched.
                val quoteStatus = viewModel.loadPriceCheck()
                quoteStatus.observe(
                    viewLifecycleOwner,
                    LoadFavouriteObserver(CheckDetailsNavObserver(this), this, quoteStatus)
                )
            }
            else -> Unit
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_first_booking_loading, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        favouriteDuration = activity
            ?.intent
            ?.getParcelableExtra(
                "KEY_FAVOURITE_DURATION"
            )

        val favouriteVehicle = activity
            ?.intent
            ?.getParcelableExtra<Vehicle>(
                "KEY_FAVOURITE_VEHICLE"
            )

        if (favouriteVehicle == null) {
            findNavController().navigate(R.id.action_loadFavouritePage_to_vehiclesPage)
        } else {

            // The observer is attached first, and vehicles are loaded only when the status has no
            // value yet, so an earlier load is reused.
            val loadStatus = viewModel.vehicleStatus
            loadStatus.observe(
                viewLifecycleOwner,
                LoadFavouriteObserver(FavouriteLoadObserver(this, favouriteVehicle), this, loadStatus)
            )

            when (viewModel.vehicleStatus.value == null) {
                true -> viewModel.loadVehicles()
                else -> Unit
            }
        }
    }

    companion object {
        /**
         * Also read by FirstBookingExtendAndParkAgainFragment as the value of KEY_PERMIT_ID that
         * means no permit was passed.
         */
        const val DEFAULT_VALUE = 0
    }
}
