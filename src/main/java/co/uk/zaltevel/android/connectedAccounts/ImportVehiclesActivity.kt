/*
 * Lets the user match each vehicle from a connected provider account to one of the VRNs already on
 * their own account, then saves those pairings for that provider. onCreate reads the provider and
 * its vehicles from the launching intent and loads the account's vehicles in the background. It
 * then draws one row per provider vehicle. Choosing a VRN for a row, through the chooser dialog or
 * an activity result, goes through pairVehicle, which updates the shared pairing map and redraws
 * every row. The save button turns that map into a ProviderVehiclesRequest.
 */
package co.uk.zaltevel.android.connectedAccounts

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import app.account.model.Connection
import app.account.model.Vehicle
import app.account.model.VehicleDetails
import app.account.request.ProviderVehiclesRequest
import api.model.response.VehicleListResponse
import app.api.GetAccountRequest
import parking.api.client.core.shared.sdk.net.calls.account.PutConnectedVehiclesRequest
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.binding.EditConnectedAccountBinding
import co.uk.zaltevel.android.dialogs.VehicleChooserDialog
import co.uk.zaltevel.android.parcels.Details
import co.uk.zaltevel.android.parcels.Status2
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.VehicleFormatter
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import rx.Observable
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers
import androidx.core.content.ContextCompat

/**
 * Show the vehicles to import from a Connected Account and pair the existing vehicles with the matching VRN
 */
class ImportVehiclesActivity : BaseActivity() {

    private lateinit var binding: EditConnectedAccountBinding

    private lateinit var eventTracker: CompositeEventTracker
    /**
     * Maps each provider vehicle to the VRN chosen for it; pairVehicle keeps each VRN on at most
     * one key, and the save button sends one VehicleDetails per entry.
     */
    private lateinit var successfullyPairedVehicles: HashMap<Details?, String?>
    /**
     * Row clicked most recently, so onActivityResult knows which vehicle a returned VRN belongs
     * to.
     */
    private var selectedVehicle: Details? = null
    /**
     * Provider vehicles from the intent; these are the rows renderVehicles draws.
     */
    private var connectedVehicles: ArrayList<Details>? = null
    /**
     * Vehicles from the user's own account, offered as VRN choices in VehicleChooserDialog; null
     * until the first fetch succeeds.
     */
    private var availableVrns: ArrayList<Vehicle>? = null

    @Keep
    companion object {
        val TAG: String = ImportVehiclesActivity::class.java.simpleName

        const val NONE = 0
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        successfullyPairedVehicles = HashMap()

        var connectedProvider: Connection? = null
        // Both extras are optional; if either is missing, control falls through to finish() and
        // nothing is shown.
        if (intent != null && intent.extras != null) {
            connectedProvider = intent.getParcelableExtra<Status2>("tag_connected_provider")?.data
            connectedVehicles = intent.getParcelableArrayListExtra("tag_connected_vehicles")
        }

        if (connectedProvider != null) {
            if (connectedVehicles != null) {
                // An empty provider list gets a separate layout whose OK button only closes the
                // screen; no account fetch is made.
                if (connectedVehicles.isNullOrEmpty()) {
                    setContentView(R.layout.activity_no_vehicles_to_connect)

                    val close = findViewById<Button>(R.id.button_ok)
                    close.setOnClickListener(ImportVehiclesCloseListener(this))
                } else {

                    binding = EditConnectedAccountBinding.inflate(layoutInflater)
                    val view = binding.root
                    setContentView(view)

                    binding.editConnectedVehcilesInstructions.text = getString(R.string.connected_accounts_import_vehicle_desc, "CarParkApp")
                    binding.saveButton.setOnClickListener {
                        // At least one pairing is needed before anything is sent.
                        if (successfullyPairedVehicles.isEmpty()) {
                            UiUtils.showDialog(
                                this@ImportVehiclesActivity,
                                getString(R.string.connected_accounts_non_matching_vehicles_title),
                                getString(R.string.connected_accounts_non_matching_vehicles_vrn),
                                false
                            )
                        } else {
                            val vehicles = ArrayList<VehicleDetails>()
                            // Each entry becomes one vehicle to save, copying make, model (into
                            // the colour field) and VIN from the provider vehicle, with the paired
                            // VRN as vrm.
                            for ((k, v1) in successfullyPairedVehicles) {
                                val exVehicle = VehicleDetails()
                                exVehicle.make = k?.make
                                exVehicle.colour = k?.model
                                exVehicle.vrm = v1
                                exVehicle.vin = k?.vin

                                vehicles.add(exVehicle)
                            }

                            // Progress hides the content while the request runs; it is shown again
                            // only on failure, because success finishes the activity.
                            setProgressVisible(true)
                            val providerId = connectedProvider.id
                            val request = ProviderVehiclesRequest()
                            request.setProviderId(providerId)
                            request.setVehicles(vehicles)

                            PutConnectedVehiclesRequest(this@ImportVehiclesActivity, request).execute()
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ putConnectedVehiclesResponse ->
                                    if (putConnectedVehiclesResponse.isSuccess) {
                                        eventTracker.track("successfully_added_connected_account", null)
                                        startActivity(Intent(this@ImportVehiclesActivity, SuccessfullyConnectedActivity::class.java))
                                        finish()
                                    } else {
                                        if (!putConnectedVehiclesResponse.errors.isNullOrEmpty()) {

                                            eventTracker.track("add_connected_account_save_vehicles_failed", null)

                                            setProgressVisible(false)
                                            // Only the first server error's message is shown.
                                            showInfoDialog(putConnectedVehiclesResponse.errors?.let { it[0] }?.errorMessage, false)
                                        } else {
                                            eventTracker.track("add_connected_account_save_vehicles_failed", null)

                                            setProgressVisible(false)
                                            UiUtils.showThrowableMessage(this@ImportVehiclesActivity, null, false)
                                        }
                                    }
                                }) { throwable ->
                                    eventTracker.track("add_connected_account_save_vehicles_failed", null)
                                    setProgressVisible(false)
                                    UiUtils.showThrowableMessage(this@ImportVehiclesActivity, throwable, true)
                                }
                        }
                    }

                    connectedProvider.id.toString()
                    // The list spinner stays up until the account vehicles arrive; on any failure
                    // it is left showing under the error message.
                    setListVisible(true)
                    fetchUnconnectedVehicles().observeOn(AndroidSchedulers.mainThread()).subscribe({ vehicleListResponse ->
                        if (vehicleListResponse.isSuccess && vehicleListResponse.vehicles != null) {
                            availableVrns = vehicleListResponse.vehicles
                            renderVehicles()
                            setListVisible(false)
                        } else {
                            if (!vehicleListResponse.errors.isNullOrEmpty()) {
                                showInfoDialog(vehicleListResponse.errors?.let { it[0] }?.errorMessage, true)
                            } else {
                                UiUtils.showThrowableMessage(this@ImportVehiclesActivity, null, true)
                            }
                        }
                    }, ImportVehiclesErrorAction(this))
                }

                //Analytics
                eventTracker = CompositeEventTracker.getInstance(this)
                val toolbar = findViewById<Toolbar>(R.id.toolbar)
                setSupportActionBar(toolbar)
                val actionBar = supportActionBar
                actionBar?.setDisplayHomeAsUpEnabled(true)
                toolbar.title = getString(R.string.connected_accounts_add_account_title)
                return
            }
        }
        // Reached when the provider or vehicle extras are absent.
        finish()
    }

    /**
     * Emits the account's vehicle list, doing the work on the io scheduler and delivering results
     * on the main thread.
     */
    private fun fetchUnconnectedVehicles(): Observable<VehicleListResponse> {
        return GetAccountRequest(this).execute().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Keeps each VRN on at most one vehicle. If the VRN already belongs to another vehicle, that
     * entry is removed first. Example: A holds "AB12"; pairing "AB12" to B deletes A's entry and
     * stores B to "AB12". A vehicle that already had a VRN simply has it replaced. The full list
     * is then redrawn to show the change.
     */
    private fun pairVehicle(vrn: String?, vehicle: Details?) {
        // Under the one-VRN-per-vehicle rule at most one entry can match, so removing the first
        // match from values clears it.
        if (successfullyPairedVehicles.containsValue(vrn)) {
            successfullyPairedVehicles.values.remove(vrn)
        }
        successfullyPairedVehicles[vehicle] = vrn
        renderVehicles()
    }

    /**
     * Rebuilds every row from scratch on each call, so it must clear the container first or rows
     * would be duplicated.
     */
    private fun renderVehicles() {
        val vehicles: List<Details>? = connectedVehicles
        val formatter = VehicleFormatter()
        binding.editConnectedAccountVehicles.removeAllViews()
        vehicles?.forEach { vehicle ->
            val view: View = layoutInflater.inflate(R.layout.item_connected_vehicle, binding.editConnectedAccountVehicles, false)
            // Each row is tagged with its vehicle's VIN.
            view.tag = vehicle.vin
            view.findViewById<TextView>(R.id.item_vehicle_title).apply {
                text = formatter.formatMakeAndModel(this@ImportVehiclesActivity, vehicle.make, vehicle.model)
            }
            val vrn = vehicle.vrm
            // The provider VRN line keeps its layout default when the vehicle has no VRN.
            if (!vrn.isNullOrEmpty()) {
                view.findViewById<TextView>(R.id.item_vehicle_subheading).text = vrn
            }
            // A paired row shows its chosen VRN in black in place of the default select text.
            val pairedVrn = successfullyPairedVehicles[vehicle]
            pairedVrn?.let { paired_vrn ->
                view.findViewById<TextView>(R.id.connected_account_select).apply {
                    text = paired_vrn
                    setTextColor(ContextCompat.getColor(this@ImportVehiclesActivity, R.color.black))
                }
            }
            view.setOnClickListener {
                // Stored before the dialog opens, for the activity-result route of pairVehicle.
                selectedVehicle = vehicle
                VehicleChooserDialog(this@ImportVehiclesActivity, availableVrns, true).apply {
                    // Picking a VRN in the dialog pairs it with this row's vehicle and redraws the
                    // whole list.
                    vehicleSubject.subscribe { pairedVehicle: Vehicle ->
                        pairVehicle(pairedVehicle.vrm, vehicle)
                    }
                    cancelSubject.subscribe(ImportVehiclesDetailsAction(this@ImportVehiclesActivity))
                    show()
                }
            }

            binding.editConnectedAccountVehicles.apply {
                addView(view)
                // A divider follows every row, including the last.
                addView(layoutInflater.inflate(R.layout.item_divider, this, false))
            }
        }
    }

    /**
     * Shows either the loading spinner or the vehicle list, never both.
     */
    private fun setListVisible(visible: Boolean) {
        with(binding) {
            editConnectedAccountVehiclesProgress.visibility = if (visible) View.VISIBLE else View.GONE
            editConnectedAccountVehicles.visibility = if (visible) View.GONE else View.VISIBLE
        }
    }

    /**
     * Full-screen progress for the save request, hiding all editable content so no further edits
     * or saves can start.
     */
    private fun setProgressVisible(visible: Boolean) {
        with(binding) {
            progressLayout.progressLayout.visibility = if (visible) View.VISIBLE else View.GONE
            editConnectedVehcilesContent.visibility = if (visible) View.GONE else View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 with RESULT_OK is handled; a cancelled result leaves the pairings
        // unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val vrn = data?.getStringExtra("ChosenVrn")
            // Uses the row clicked last; the returned VRN may be null, in which case null is
            // stored for that vehicle.
            pairVehicle(vrn, selectedVehicle)
            // Refreshes the VRN choices for later chooser dialogs without redrawing rows, since
            // pairVehicle above has already redrawn them; here a success with no vehicle list sets
            // availableVrns to null.
            fetchUnconnectedVehicles().observeOn(AndroidSchedulers.mainThread()).subscribe({ vehicleListResponse ->
                if (vehicleListResponse.isSuccess) {
                    availableVrns = vehicleListResponse.vehicles
                } else {
                    if (!vehicleListResponse.errors.isNullOrEmpty()) {
                        showInfoDialog(vehicleListResponse.errors?.let { it[0] }?.errorMessage, true)
                    } else {
                        UiUtils.showThrowableMessage(this@ImportVehiclesActivity, null, true)
                    }
                }
            }, ImportVehiclesErrorAction(this))
        }
    }
}
