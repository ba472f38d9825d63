/*
 * Shows the account's vehicles in a two-column grid, lets the user star one as preferred, and
 * opens the add and edit flows. onCreate wires the parts in order: adapter click streams, LiveData
 * observers on VehicleSelectionViewModel, swipe-to-refresh and the add button, then, only when
 * connected, the page-load trace and the first load. Loaded lists arrive in onVehiclesRefreshed
 * and failures in onLoadFailed, and both of these stop the trace. Results from screens launched
 * with request code 1 show a snackbar and usually reload the list.
 */
package co.uk.zaltevel.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.annotation.Keep
import androidx.recyclerview.widget.GridLayoutManager
import co.uk.zaltevel.android.adapters.VehicleListAdapter
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.binding.VehicleListBinding
import co.uk.zaltevel.android.parcels.VehicleParcel
import co.uk.zaltevel.android.performance.PageLoadTrace
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.viewModels.VehicleSelectionViewModel
import com.google.android.material.snackbar.Snackbar
import app.account.model.Vehicle
import co.uk.zaltevel.android.utils.ConnectionUtils

class VehicleListActivity : BaseActivity() {

    private lateinit var binding: VehicleListBinding
    private lateinit var vehicleAdapter: VehicleListAdapter
    private val viewModel by viewModels<VehicleSelectionViewModel>()
    private lateinit var loadTrace: PageLoadTrace

    /**
     * Set when a favourite toggle is sent and cleared by onPreferenceSaved or onLoadFailed, so
     * further star taps are ignored while a save is in flight.
     */
    private var vehicleSelected = false

    @Keep
    companion object

    private fun onVehicleSelected(vehicle: Vehicle) {
        if (!vehicleSelected) {
            viewModel.toggleVehicleDefault(vehicle)
            vehicleSelected = true
            // Only rows currently bound to a view return a holder, so off-screen positions give
            // null and are skipped. A row matches only if its itemView tag is this same Vehicle
            // object by reference; an equal copy would not match.
            repeat(vehicleAdapter.itemCount) { i ->
                val viewHolder =
                    binding.vehiclesRecyclerView.findViewHolderForAdapterPosition(i) as VehicleListAdapter.VehicleViewHolder?
                if (viewHolder != null)
                    if (vehicle === viewHolder.itemView.tag)
                        viewHolder.binding.preferredVehicleImage.visibility = View.VISIBLE
            }
        }
    }

    /**
     * first means the save succeeded and second picks the wording: (true, true) gives the
     * preference-set message, (true, false) the vehicle-updated one, and any pair with false first
     * the generic error.
     */
    private fun onPreferenceSaved(it: Pair<Boolean, Boolean>) {
        vehicleSelected = false
        if (it.first && it.second)
            showMessage(getString(R.string.vehicle_preference_set))
        else if (it.first && !it.second)
            showMessage(getString(R.string.vehicle_updated))
        else
            showMessage(getString(R.string.generic_sorry_error))
    }

    private fun loadVehicles() {
        showLoading(true)
        viewModel.loadVehicles()
    }

    private fun onVehiclesLoaded(vehicles: ArrayList<Vehicle>?) {
        showLoading(false)
        binding.swipeRefreshLayout.isRefreshing = false
        if (vehicles != null && (vehicles.size ?: 0) > 0) {
            showResultsOrEmpty(true)
        }
        vehicleAdapter.setVehicles(vehicles!!)
    }

    /**
     * Observer for viewModel.vehicles: a null or empty list shows the no-results view and leaves
     * the adapter's old rows in place.
     */
    private fun onVehiclesRefreshed(vehicles: ArrayList<Vehicle>?) {
        showLoading(false)
        binding.swipeRefreshLayout.isRefreshing = false
        if (vehicles != null && (vehicles.size ?: 0) > 0) {
            showResultsOrEmpty(true)
            vehicleAdapter.setVehicles(vehicles)
        } else
            showResultsOrEmpty(false)

        loadTrace.stop()
    }

    /**
     * Also clears vehicleSelected, so a failed favourite save does not block later star taps; a
     * null message falls back to the generic apology text.
     */
    private fun onLoadFailed(errorMessage: String?) {
        loadTrace.stop()
        showLoading(false)
        binding.swipeRefreshLayout.isRefreshing = false
        showResultsOrEmpty(false)
        vehicleSelected = false
        val message = errorMessage ?: getString(R.string.generic_sorry_error)
        UiUtils.showDialog(this, getString(R.string.info), message, true)
    }

    private fun showMessage(message: String) {
        Snackbar.make(
            binding.contentLayout,
            message,
            Snackbar.LENGTH_LONG
        ).apply {
            // Anchoring to the add button places the snackbar above it instead of over it.
            setAnchorView(binding.vehicleListAdd)
        }.show()
    }

    /**
     * Both branches hide the list and the empty view; only a later showResultsOrEmpty call brings
     * one of them back once data or an error arrives.
     */
    private fun showLoading(show: Boolean) {
        binding.progressBar.progressLayout.visibility = if (show) View.VISIBLE else View.GONE
        binding.swipeRefreshLayout.visibility = if (show) View.GONE else View.VISIBLE
        binding.vehiclesRecyclerView.visibility = View.GONE
        binding.noResults.visibility = View.GONE
    }

    private fun showResultsOrEmpty(show: Boolean) {
        binding.swipeRefreshLayout.visibility = if (show) View.VISIBLE else View.GONE
        binding.vehiclesRecyclerView.visibility = if (show) View.VISIBLE else View.GONE
        binding.noResults.visibility = if (show) View.GONE else View.VISIBLE
    }

    /**
     * Clears the adapter first so stale rows are not shown while the view model reloads; with
     * false the loading overlay is hidden and the swipe layout stays visible.
     */
    fun reloadVehicles(showLoading: Boolean) {
        vehicleAdapter.setVehicles(arrayListOf())
        showLoading(showLoading)
        viewModel.loadVehicles()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_CANCELED) {
                // nothing to do
            } else if (resultCode == 2 && data != null) {
                // Result code 2 carries the edited vehicle as a VehicleParcel under
                // UpdatedVehicle; the full reload happens only when chooseVehicle returns false or
                // no parcel was sent.
                val bundledVehicle = data.getParcelableExtra("UpdatedVehicle") as VehicleParcel?
                val selectedChanged = if (bundledVehicle != null) {
                    viewModel.chooseVehicle(bundledVehicle.id, bundledVehicle)
                } else
                    false
                showMessage(getString(R.string.message_vehicle_edited))
                if (!selectedChanged)
                    reloadVehicles(true)
            } else if (resultCode == 3) {
                // Code 3 follows a delete and code 1 an add; both reload the whole list with the
                // loading overlay.
                showMessage(getString(R.string.message_vehicle_deleted))
                reloadVehicles(true)
            } else if (resultCode == 1) {
                showMessage(getString(R.string.message_vehicle_added))
                reloadVehicles(true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = VehicleListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        CompositeEventTracker.getInstance(this).track("account_vehicles", null)

        loadTrace = PageLoadTrace("vehicle_list_activity_page_load")

        binding.progressBar.progressStatusMessage.text = getString(R.string.progress_vehicles)

        vehicleAdapter = VehicleListAdapter()

        // Row taps go to VehicleSelectedAction, while star taps go to onVehicleSelected.
        vehicleAdapter.rowClicks.subscribe(VehicleSelectedAction(this))
        vehicleAdapter.favouriteClicks.subscribe(::onVehicleSelected)

        binding.vehiclesRecyclerView.layoutManager = GridLayoutManager(this, 2)
        binding.vehiclesRecyclerView.adapter = vehicleAdapter

        viewModel.errorMessage.observe(this, ::onLoadFailed)
        viewModel.vehicles.observe(this, ::onVehiclesRefreshed)
        viewModel.updateResult.observe(this, ::onPreferenceSaved)

        binding.swipeRefreshLayout.setOnRefreshListener {
            loadVehicles()
        }

        binding.vehicleListAdd.setOnClickListener(AddVehicleClickListener(this))

        // When offline, the trace is never started and no load is requested; the user sees only
        // the info dialog.
        if (ConnectionUtils.isConnected(this)) {
            loadTrace.start()
            reloadVehicles(true)
        } else
            showInfoDialog(getString(R.string.internet_unavailable_error), true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
