/*
 * Lists the user's vehicles during a first booking, lets them pick one or add a new one, and
 * passes the choice to the view model shared across the activity. The adapter is built in
 * onActivityCreated from the zone's vehicle restrictions. It is then fed from view-model LiveData:
 * the vehicle list, the not-allowed flag and the permit's registrations. A selection from the
 * adapter is recorded, tracked and followed by navigation to the next page. A vehicle added
 * through the menu's bottom sheet is saved via the view model, and the save status drives the
 * progress bar and an info popup.
 */
package co.uk.zaltevel.android.firstBooking.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.model.Permit
import app.account.model.Vehicle
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.dialogs.AddVehicleBottomDialog
import co.uk.zaltevel.android.dialogs.PopupDialog
import co.uk.zaltevel.android.firstBooking.FirstBookingViewModel
import co.uk.zaltevel.android.firstBooking.adapters.FirstBookingVehicleAdapter
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder

class SelectVehicleFragment : Fragment() {

    private lateinit var progressBar: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: FirstBookingVehicleAdapter
    private var addVehicleSheet: AddVehicleBottomDialog? = null
    private lateinit var eventTracker: CompositeEventTracker

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Without this, onCreateOptionsMenu is not called and the add action never appears.
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.fragment_first_booking_select_vehicle, container, false)

        progressBar = view.findViewById(R.id.progress_bar)
        recyclerView = view.findViewById(R.id.vehicles_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        eventTracker = CompositeEventTracker.getInstance(requireContext())
        // Built here rather than in onCreateView because it reads the zone from the view model; if
        // no zone is set yet the adapter gets null restrictions.
        adapter = FirstBookingVehicleAdapter(viewModel.zone.value?.vehicleRestrictions)

        viewModel.vehicles.observe(viewLifecycleOwner) { showVehicles(it) }
        viewModel.vehicleNotAllowed.observe(viewLifecycleOwner, VehicleTypeNotAllowedObserver(this@SelectVehicleFragment))
        // A permit narrows the list to its vehicles' registrations; a null permit passes a null
        // filter.
        viewModel.sessionBuilder.permit.observe(viewLifecycleOwner) { updatePermits(it) }

        recyclerView.adapter = adapter
        adapter.selectionEvents.observe(viewLifecycleOwner) { onVehicleSelected(it) }
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_add, menu)
        super.onCreateOptionsMenu(menu, menuInflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_add) {
            // Any sheet still showing is dismissed first, so the field only ever refers to the
            // latest sheet.
            addVehicleSheet?.dismiss()
            addVehicleSheet = AddVehicleBottomDialog().also { sheet ->
                sheet.show(childFragmentManager, AddVehicleBottomDialog.logTag)
                sheet.vehicleSubject.subscribe { onVehicleAdded(it) }
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun onVehicleAdded(vehicle: Vehicle) {
        // Each add observes its own status LiveData, and the adapter marks the vehicle selected at
        // once without waiting for that status.
        viewModel.addVehicle(vehicle).observe(viewLifecycleOwner) { handleStatus(it) }
        adapter.setSelectedVehicle(vehicle)
    }

    private fun onVehicleSelected(vehicle: Vehicle) {
        viewModel.selectVehicle(vehicle)
        // Clears the not-allowed flag once a vehicle has been picked.
        viewModel.vehicleNotAllowed.value = false
        val params = EventPropertiesBuilder().apply{
            // The zone must be set by now: the non-null assertions here and below throw if it is
            // not.
            putString("Zone number", viewModel.zone.value!!.zoneNumber)
            putString("Vehicle type", vehicle.vehicleType)
            putString("Operator ID", viewModel.zone.value!!.operatorName)
            putString("Flow type", "New")
            putString("First time parking", "Yes")
        }.getParams()

        eventTracker.track("booking_vehicle_changed", params)
        NavHostFragment.findNavController(this@SelectVehicleFragment).navigate(
            when (viewModel.zone.value?.isAllowBayParking) {
                true -> R.id.action_vehiclePage_to_bayNumberPage
                else -> R.id.action_vehiclePage_to_loadTariffsPage
            })
    }

    private fun showVehicles(vehiclesList: ArrayList<Vehicle>) {
        // The progress bar stays visible until the first vehicle list arrives.
        progressBar.visibility = View.GONE
        adapter.setVehicles(vehiclesList)
    }

    private fun updatePermits(permit: Permit?) =
            adapter.setVrmFilter(permit?.vehicles?.map { it.vrm })

    private fun handleStatus(status: Result) {
        when (status) {
            // NONE is treated as "in progress" and shows the progress bar.
            Result.NONE -> {
                progressBar.visibility = View.VISIBLE
            }
            Result.EMPTY -> {
                // When the fragment is detached there is no activity, so no popup is shown and the
                // progress bar is left as it is.
                val activity = activity ?: return

                progressBar.visibility = View.GONE

                PopupDialog.PopupDialogBuilder(activity).run {
                    setTitle(R.string.info)
                    message = status.label
                    setPositiveButton(R.string.dismiss, null)
                    show()
                }
            }
            else -> {
                // Do nothing by default
            }
        }
    }

    /**
     * Scoped to the activity, so selections made here are visible to the other booking pages that
     * use the same view model.
     */
    private val viewModel: FirstBookingViewModel by activityViewModels()

    companion object {
        const val DEFAULT_VALUE = 0
    }

}
