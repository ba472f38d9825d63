/*
 * Lets the user pick one of their account vehicles and link it to an external connection,
 * identified either by scanned QR contents or by a provider id with a GCID and VIN taken from the
 * launching intent. onCreate reads those extras, closes at once when neither set is complete, and
 * wires the two buttons. onResume then fetches the account's vehicles into VehicleChooserAdapter,
 * and if there are none it makes a second lookup that only chooses the empty-state wording. Saving
 * sends a QrCodeRequest for the selected vehicle and, on success, opens
 * SuccessfullyConnectedActivity and finishes. chosenVrn carries a registration across the trip to
 * VehicleDetailsActivity so that the next load can preselect it.
 */
package co.uk.zaltevel.android.connectedAccounts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager
import app.account.model.Vehicle
import app.account.request.QrCodeRequest
import api.model.response.VehicleListResponse
import api.model.response.VehicleWrapper
import api.model.response.VehiclesResponse
import app.api.GetAccountRequest
import app.api.GetPaymentRequest
import app.api.ZonesTask
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.VehicleDetailsActivity
import co.uk.zaltevel.android.adapters.VehicleChooserAdapter
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.binding.ConnectVehicleBinding
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers

class ConnectVehicleActivity : BaseActivity() {
    private val vehicleAdapter = VehicleChooserAdapter()
    private lateinit var binding: ConnectVehicleBinding
    /**
     * Set from the QR_CONTENTS extra; when it is non-null it takes priority, and the provider
     * fields below are never read from the intent.
     */
    private var qrContents: String? = null
    private lateinit var eventTracker: CompositeEventTracker
    /**
     * Stays 0 unless the PROVIDER_ID extra supplies it, and it is sent only when qrContents is
     * null.
     */
    private var providerId = 0
    private var gcid: String? = null
    private var vin: String? = null
    /**
     * Registration to preselect after the next vehicle load; it is set by the add button or by a
     * result for request code 1, then applied and cleared in onResume.
     */
    private var chosenVrn: String? = null

    /**
     * && binds tighter than ||, so this reads qrContents != null || (gcid != null && vin != null):
     * QR contents alone are enough, but with no QR contents a gcid without a vin gives false.
     */
    private val canConnect: Boolean
        get() = qrContents != null || gcid != null && vin != null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request code 1 that carries data is used; onActivityResult
        // runs before onResume, so the value is in place for the reload that follows. A missing
        // extra sets chosenVrn to null.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            chosenVrn = data.getStringExtra("ChosenVrn")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ConnectVehicleBinding.inflate(layoutInflater)
        setContentView(binding.root)
        eventTracker = CompositeEventTracker.getInstance(this)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val intent = intent
        if (intent != null) {
            qrContents = intent.getStringExtra("QR_CONTENTS")
            // Provider extras are read only when there are no QR contents, so an intent carrying
            // both takes the QR path.
            if (qrContents == null) {
                providerId = intent.getIntExtra("PROVIDER_ID", 0)
                gcid = intent.getStringExtra("GCID")
                vin = intent.getStringExtra("VIN")
            }
        }
        // Without a usable identity nothing is wired up and the activity finishes immediately.
        if (canConnect) {
            binding.infoMessage.text = getString(R.string.connected_accounts_which_vehicle, "ZalteVel")
            val layoutManager = LinearLayoutManager(this)
            binding.vehiclesList.layoutManager = layoutManager
            binding.vehiclesList.adapter = vehicleAdapter
            binding.addVehicleButton.setOnClickListener {
                val vehicle = vehicleAdapter.selectedVehicle
                if (vehicle != null) {
                    // Remembers the current selection before leaving, so it is reselected on
                    // return unless a result from the details screen replaces it.
                    chosenVrn = vehicle.vrm
                }
                startActivityForResult(
                    Intent(
                        this@ConnectVehicleActivity,
                        VehicleDetailsActivity::class.java
                    ),
                    1
                )
            }
            binding.saveButton.setOnClickListener {
                val vehicle = vehicleAdapter.selectedVehicle
                if (vehicle != null) {
                    // The selected vehicle's id is always sent; which identity fields go with it
                    // depends on the mode onCreate picked.
                    val request = QrCodeRequest()
                    request.setVehicleId(vehicle.vehicleId)
                    if (qrContents != null) {
                        request.setQrContents(qrContents)
                    } else {
                        request.setProviderId(providerId)
                        request.setHashedGcid(gcid)
                        request.setHashedVin(vin)
                    }
                    showProgress(true, getString(R.string.progress_connecting))
                    // The request runs on the IO scheduler and its result is delivered on the main
                    // thread, where the views may be touched.
                    GetPaymentRequest(this@ConnectVehicleActivity, request).execute()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ `object` ->
                            val result = `object` as VehicleWrapper
                            // On success the progress view is left showing because the activity is
                            // finishing; on failure it is hidden before the dialog appears.
                            if (result.isSuccess) {
                                eventTracker.track("connected_vehicle_using_qr_code", null)
                                startActivity(
                                    Intent(
                                        this@ConnectVehicleActivity,
                                        SuccessfullyConnectedActivity::class.java
                                    )
                                )
                                finish()
                            } else {
                                showProgress(false, null)
                                showInfoDialog(getString(R.string.qr_code_scan_error), true)
                            }
                        }, { throwable ->
                            showProgress(false, null)
                            UiUtils.showThrowableMessage(this@ConnectVehicleActivity, throwable, false)
                        })
                } else {
                    // Saving with no selection sends nothing and only shows a short toast.
                    Toast.makeText(
                        this@ConnectVehicleActivity,
                        R.string.connected_accounts_vehicle_required,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        } else {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        if (canConnect) {
            // The full-screen spinner is shown only when the list is empty; when returning to a
            // list that is already filled, the reload happens behind the current content.
            if (vehicleAdapter.itemCount == 0) {
                showProgress(true, null)
            }
            GetAccountRequest(this).execute().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ `object` ->
                val vehicles = `object` as VehicleListResponse
                if (vehicles.isSuccess) {
                    // A null list and an empty list both fall through to the ZonesTask lookup.
                    if (vehicles.vehicles != null && vehicles.vehicles.size > 0) {
                        showProgress(false, null)
                        showVehicles(vehicles.vehicles)
                        // The preselection is applied only after the adapter has the new vehicles,
                        // then cleared so that later resumes do not reselect it.
                        if (chosenVrn != null) {
                            vehicleAdapter.selectVehicleByVrm(chosenVrn)
                            chosenVrn = null
                        }
                    } else {
                        // This second request only decides the empty-state text: a non-empty
                        // VehiclesResponse list selects the no-vehicles-available strings and an
                        // empty one the none-found strings, and in every branch the chooser list
                        // ends up empty.
                        ZonesTask(this, false).execute().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ `object` ->
                            val response = `object` as VehiclesResponse
                            showProgress(false, null)
                            if (response.isSuccess) {
                                if (response.vehicles.size > 0) {
                                    binding.noVehiclesErrorTitle.text = getString(
                                        R.string.connected_accounts_no_vehicles_available
                                    )
                                    binding.noVehiclesErrorDescription.text = getString(
                                        R.string.connected_accounts_no_vehicles_available_info, "ZalteVel"
                                    )
                                } else {
                                    binding.noVehiclesErrorTitle.text = getString(
                                        R.string.connected_accounts_no_zaltevel_vehicles_found
                                    )
                                    binding.noVehiclesErrorDescription.text = getString(
                                        R.string.connected_accounts_no_zaltevel_vehicles_found_info, "ZalteVel"
                                    )
                                }
                                // The titles are set first so that showVehicles sees non-empty
                                // text and reveals the error views.
                                showVehicles(null)
                            } else if (response.errors != null && response.errors.isNotEmpty()) {
                                // Only the first error's message is shown.
                                showInfoDialog(response.errors[0]?.errorMessage, true)
                                showVehicles(null)
                            } else {
                                UiUtils.showThrowableMessage(this, null, true)
                                showVehicles(null)
                            }
                        }, { throwable ->
                            showProgress(false, null)
                            showVehicles(null)
                            UiUtils.showThrowableMessage(this, throwable, true)
                        })
                    }
                } else if (vehicles.errors != null && vehicles.errors.isNotEmpty()) {
                    showProgress(false, null)
                    showInfoDialog(vehicles.errors[0]?.errorMessage, true)
                    showVehicles(null)
                } else {
                    showProgress(false, null)
                    UiUtils.showThrowableMessage(this, null, true)
                    showVehicles(null)
                }
            }, { throwable ->
                showProgress(false, null)
                showVehicles(null)
                UiUtils.showThrowableMessage(this, throwable, true)
            })
        }
    }

    /**
     * A null or empty list hides the list, and the error views appear only if their title already
     * has text; only the ZonesTask success branch sets that text, so other failure paths show
     * neither unless an earlier resume filled it.
     */
    private fun showVehicles(vehicles: ArrayList<Vehicle?>?) {
        vehicleAdapter.setVehicles(vehicles)
        if (vehicles == null || vehicles.isEmpty()) {
            binding.vehiclesList.visibility = View.GONE
            if (binding.noVehiclesErrorTitle.text.length > 0) {
                binding.noVehiclesErrorTitle.visibility = View.VISIBLE
                binding.noVehiclesErrorDescription.visibility = View.VISIBLE
            }
        } else {
            binding.vehiclesList.visibility = View.VISIBLE
            binding.noVehiclesErrorTitle.visibility = View.GONE
            binding.noVehiclesErrorDescription.visibility = View.GONE
        }
    }

    /**
     * Swaps the progress layout and the main content; the status text is updated only when
     * showing, so hiding with a null status keeps the previous message.
     */
    private fun showProgress(show: Boolean, status: String?) {
        // This local binding shadows the field and refers to the included progress layout, which
        // is why the main content below is reached through this.binding.
        val binding = binding.progressLayout
        binding.progressLayout.visibility = if (show) View.VISIBLE else View.GONE
        this.binding.mainContent.visibility = if (show) View.GONE else View.VISIBLE
        if (show) {
            binding.progressStatusMessage.text = status
        }
    }

    @Keep
    companion object {
        /**
         * Builds the QR-mode intent; with CLEAR_TOP, an existing instance in the task is brought
         * to the front and the activities above it are removed.
         */
        fun createIntent(context: Context, contents: String?): Intent {
            val intent = Intent(context, ConnectVehicleActivity::class.java)
            intent.putExtra("QR_CONTENTS", contents)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return intent
        }

        /**
         * Builds the provider-mode intent; these extra keys match the ones onCreate reads when
         * QR_CONTENTS is absent.
         */
        fun createIntent(
            context: Context,
            providerId: Int,
            gcid: String,
            vin: String
        ): Intent {
            val intent = Intent(context, ConnectVehicleActivity::class.java)
            intent.putExtra("PROVIDER_ID", providerId)
            intent.putExtra("GCID", gcid)
            intent.putExtra("VIN", vin)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return intent
        }
    }
}
