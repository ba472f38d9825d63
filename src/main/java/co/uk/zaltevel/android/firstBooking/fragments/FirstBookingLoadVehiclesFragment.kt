/*
 * Shows a progress bar while the activity-scoped first-booking view model loads the user's
 * vehicles, then routes on the outcome. setupVehicleLoaderStatus either starts a new load or
 * reattaches to the existing status. handleLoadStatus then reacts to each Result it receives: NONE
 * shows the bar, and EMPTY shows a dismissible popup. DEFAULT either jumps ahead with an
 * autoselected vehicle or embeds an add-vehicle or select-vehicle child screen.
 */
package co.uk.zaltevel.android.firstBooking.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.dialogs.PopupDialog
import co.uk.zaltevel.android.firstBooking.FirstBookingViewModel
import co.uk.zaltevel.android.model.Result

class FirstBookingLoadVehiclesFragment : Fragment() {
    private val viewModel: FirstBookingViewModel by activityViewModels()
    /**
     * Kept as a field so that the same instance can later be removed from vehicleStatus once a
     * final result has been handled.
     */
    private lateinit var loadVehiclesObserver: Observer<Result>
    private lateinit var progressBar: ProgressBar

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_first_booking_loading, container, false)
        progressBar = view.findViewById(R.id.progress_bar)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupVehicleLoaderStatus()
    }

    private fun setupVehicleLoaderStatus() {
        loadVehiclesObserver = Observer { handleLoadStatus(it) }
        // Start a new load if there is no status yet or the last load failed.
        val status = viewModel.vehicleStatus.value
        if (status == null || status == Result.EMPTY) {
            // Both branches bind to viewLifecycleOwner, so updates stop arriving once this
            // fragment's view is destroyed.
            viewModel.loadVehicles().observe(viewLifecycleOwner, loadVehiclesObserver)
        } else {
            viewModel.vehicleStatus.observe(viewLifecycleOwner, loadVehiclesObserver)
        }
    }

    private fun handleLoadStatus(status: Result) {
        if (status == Result.NONE) {
            progressBar.visibility = View.VISIBLE
        } else if (status == Result.DEFAULT) {
            progressBar.visibility = View.GONE

            val vehiclesList = viewModel.vehicles.value
            val autoselectedVehicle = viewModel.findAutoselectedVehicle()

            if (autoselectedVehicle == null) {
                // A null list and an empty list are treated alike, and both lead to
                // AddVehicleFragment.
                val isVehicleListEmpty = vehiclesList == null || vehiclesList.isEmpty()

                val vehicleFragment: Fragment = if (isVehicleListEmpty) {
                    AddVehicleFragment()
                } else {
                    SelectVehicleFragment()
                }

                val transaction = childFragmentManager.beginTransaction()
                // The child is tagged with its simple class name and replaces whatever the
                // container held before.
                transaction.replace(R.id.container, vehicleFragment, vehicleFragment.javaClass.simpleName)
                transaction.commit()
            } else {
                viewModel.selectVehicle(autoselectedVehicle)

                val parkingZone = viewModel.zone.value
                // A null zone counts as having no bays, so the user goes to the tariffs page.
                val isZoneHasBays = parkingZone?.isAllowBayParking == true

                findNavController().navigate(if (isZoneHasBays) R.id.action_popUpToInclusive_vehiclePage_to_bayNumberPage
                    else R.id.action_popUpToInclusive_vehiclePage_to_loadTariffsPage)
            }

            // Detaching here stops a later vehicleStatus change from running the navigation or
            // child replacement a second time.
            viewModel.vehicleStatus.removeObserver(loadVehiclesObserver)
        } else if (status == Result.EMPTY) {
            // Show popup alert with the error message.
            val activity = activity
            // If the fragment has no activity, nothing happens and the progress bar keeps its
            // current visibility.
            activity?.let {
                progressBar.visibility = View.GONE
                PopupDialog.PopupDialogBuilder(it).apply {
                    setTitle(R.string.info)
                    message = status.label
                    setPositiveButton(R.string.dismiss, VehiclesPopBackClickListener(this@FirstBookingLoadVehiclesFragment))
                }.show()
            }
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
