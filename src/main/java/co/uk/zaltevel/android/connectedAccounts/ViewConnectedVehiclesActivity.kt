/*
 * Lists the vehicles of a Connection passed in the intent and lets the user disconnect them one at
 * a time. onCreate reads the connection and finishes if there is none. onResume reloads the list
 * every time the screen comes back, so vehicles imported through ProviderLogInActivity appear.
 * Requests run on the io scheduler and deliver results on the main thread. A tap on a disconnect
 * button leads to a confirmation dialog and then a disconnect request. After a successful
 * disconnect the list is reloaded, or the screen closes if it held the last vehicle.
 */
package co.uk.zaltevel.android.connectedAccounts

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spanned
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.View
import android.widget.Toast
import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager
import app.account.model.Connection
import app.account.model.Vehicle
import app.api.DeleteAccountRequest2
import app.api.GetReceiptRequest
import api.model.response.SimpleResponse
import api.model.response.VehiclePreferences
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.binding.ViewConnectedAccountBinding
import co.uk.zaltevel.android.dialogs.PopupDialog
import co.uk.zaltevel.android.parcels.Status2
import co.uk.zaltevel.android.utils.UiUtils
import com.squareup.picasso.Picasso
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers

/**
 * Screen which displays the vehicles imported from a given linked account.
 *
 *
 * The user can select to import new vehicles, or disconnect individual ones if they need to.
 */
class ViewConnectedVehiclesActivity : BaseActivity() {
    /**
     * Set only in onCreate; when it stays null the activity finishes and onResume starts no load.
     */
    private var connectedAccount: Connection? = null

    private lateinit var binding: ViewConnectedAccountBinding

    /**
     * showVehicles subscribes this to each new adapter, so every disconnect tap opens the
     * confirmation dialog.
     */
    private val onVehicleClickListener =
        Action1<Vehicle> { connectedVehicle -> showDisconnectDialog(connectedVehicle) }

    /**
     * Safely call the API to populate a list of [Vehicles][Vehicle] linked to this
     * [account][.connectedAccount].
     */
    private fun loadVehicles() {
        // Only show loading spinner initially
        if (binding.vehiclesList.adapter == null) {
            // showVehiclesLoading also hides the list while the spinner shows.
            showVehiclesLoading(true)
        }
        // Called only while connectedAccount is non-null, from onResume or after a successful
        // disconnect.
        DeleteAccountRequest2(this, connectedAccount?.id.toString())
            .execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    onVehiclesLoaded(response)
                }, { throwable ->
                    onVehiclesError(throwable)
                }
            )
    }

    /**
     * Success renders the list. A non-empty error list shows the first message in a dialog.
     * Anything else shows a generic message. Both failure paths fall back to the empty-state view.
     */
    private fun onVehiclesLoaded(response: VehiclePreferences) {
        showVehiclesLoading(false)
        if (response.isSuccess) {
            showVehicles(response.vehicles)
        } else if (response.errors != null && response.errors.isNotEmpty()) {
            showInfoDialog(response.errors?.get(0)?.errorMessage, true)
            showVehicles(null)
        } else {
            UiUtils.showThrowableMessage(this, null, true)
            showVehicles(null)
        }
    }

    private fun onVehiclesError(e: Throwable) {
        showVehiclesLoading(false)
        // A thrown error clears the list to the empty state before reporting the throwable.
        showVehicles(null)
        UiUtils.showThrowableMessage(this, e, true)
    }

    /**
     * Open the provider log-in screen for the [account][.connectedAccount].
     */
    private fun openProviderLogIn(view: View) {
        val intent = Intent(this@ViewConnectedVehiclesActivity, ProviderLogInActivity::class.java)
        // Uses the same key and Status2 wrapper that onCreate reads, so the log-in screen receives
        // the connection in the form this screen expects.
        intent.putExtra("tag_connected_provider", Status2(connectedAccount))
        startActivity(intent)
    }

    /**
     * Safely call the Account API to initiate disconnection of a [Vehicle] from this account.
     */
    private fun onDisconnectConfirmed(connectedVehicle: Vehicle, di: DialogInterface, i: Int) {
        // Each outcome handler hides the spinner again, except a successful reload, where
        // onVehiclesLoaded does it.
        showVehiclesLoading(true)
        GetReceiptRequest(this, connectedVehicle.vehicleId)
            .execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                onDisconnectResponse(response)
            }, { throwable ->
                onDisconnectError(throwable)
            })
    }

    /**
     * Handle the response to a disconnect request.
     *
     * When the server says that the operation was successful, we should either reload the list of
     * vehicles for this account, or finish the [Activity][android.app.Activity] if the list is now
     * empty.
     */
    private fun onDisconnectResponse(response: SimpleResponse) {
        if (response.isSuccess) {
            val adapter = binding.vehiclesList.adapter
            if (adapter != null) {
                // itemCount is the count from before the disconnect. With 1 the screen finishes;
                // with 3 it reloads. The toast shows in both cases, and not at all when no adapter
                // is set.
                if (adapter.itemCount <= 1) {
                    finish()
                } else {
                    // No showVehiclesLoading(false) here: the reload's onVehiclesLoaded hides the
                    // spinner.
                    loadVehicles()
                }
                val msg = Toast.makeText(
                    baseContext,
                    R.string.connected_accounts_vehicle_disconnected,
                    Toast.LENGTH_SHORT
                )
                msg.show()
            }
        } else if (response.errors != null && response.errors.isNotEmpty()) {
            showVehiclesLoading(false)
            showInfoDialog(response.errors?.get(0)?.errorMessage, false)
        } else {
            showVehiclesLoading(false)
            UiUtils.showThrowableMessage(this, null, false)
        }
    }

    private fun onDisconnectError(e: Throwable) {
        showVehiclesLoading(false)
        UiUtils.showThrowableMessage(this, e, false)
    }

    /**
     * Show a confirmation dialog before disconnecting a [Vehicle] from the parent [account][.connectedAccount]
     */
    private fun showDisconnectDialog(connectedVehicle: Vehicle) {
        val vrm = connectedVehicle.vrm
        val message =
            getString(
                R.string.connected_accounts_disconnect_vehicle_are_you_sure,
                vrm,
                connectedAccount?.name
            )
        val ss = SpannableString(message)
        // Bolds the first occurrence of the VRM in the formatted text. For "Disconnect AB12CDE?",
        // start is 11 and the span covers 11 to 18; if the VRM is not found, no bold is applied.
        val start = message.indexOf(vrm)
        if (start >= 0) {
            ss.setSpan(
                StyleSpan(Typeface.BOLD), start, start + vrm.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        val builder = PopupDialog.PopupDialogBuilder(this)
        builder.setTitle(R.string.connected_accounts_disconnect_vehicle_title)
        builder.message = ss
        // The dialog and button index are passed through but not used by onDisconnectConfirmed.
        builder.setPositiveButton(R.string.connected_accounts_disconnect,
            DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                onDisconnectConfirmed(connectedVehicle, dialog, which)
            })
        builder.setNegativeButton(R.string.cancel, null)
        builder.create().show()
    }

    /**
     * Render a succesfully fetched list of [vehicles][.connectedVehicles] linked to this
     * [account][.connectedAccount].
     */
    private fun showVehicles(connectedVehicles: ArrayList<Vehicle>?) {
        // Null and empty results are treated alike and show the no-vehicles view. A fresh adapter
        // is built on each success.
        if (connectedVehicles != null && !connectedVehicles.isEmpty()) {
            val adapter = ConnectedVehiclesAdapter(this, connectedVehicles)
            adapter.vehicleClickSubject.subscribe(onVehicleClickListener)
            // Once an adapter is set, later calls to loadVehicles skip the spinner and reload
            // quietly.
            binding.vehiclesList.adapter = adapter
            binding.vehiclesList.visibility = View.VISIBLE
            binding.noVehicles.visibility = View.GONE
        } else {
            binding.vehiclesList.visibility = View.GONE
            binding.noVehicles.visibility = View.VISIBLE
        }
    }

    // Overrides --------------------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ViewConnectedAccountBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (intent != null && intent.extras != null) {
            // The connection arrives wrapped in a Status2 parcel and is unwrapped through its data
            // property.
            connectedAccount = intent.getParcelableExtra<Status2>("tag_connected_provider")?.data
        }
        if (connectedAccount != null) {
            title = connectedAccount?.name
            // A null or empty icon URL hides the image; otherwise Picasso loads it with no
            // callback.
            if (TextUtils.isEmpty(connectedAccount?.iconUrl)) {
                binding.connectedAccountImg.visibility = View.GONE
            } else {
                Picasso.get().load(connectedAccount?.iconUrl).into(binding.connectedAccountImg, null)
            }
            binding.connectedAccountTitle.text = connectedAccount?.name
            binding.vehiclesList.setLayoutManager(LinearLayoutManager(this))
            binding.importVehiclesButton.setOnClickListener { view ->
                openProviderLogIn(
                    view
                )
            }
        } else {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        if (connectedAccount != null) {
            // Runs after onCreate and on every return to the screen, so the list is refetched each
            // time.
            loadVehicles()
        }
    }

    private fun showVehiclesLoading(show: Boolean) {
        // The spinner and the list are shown in opposite states. The no-vehicles view is left
        // untouched, so showVehicles settles the final visibility after the spinner is hidden.
        binding.progressLayout.progressLayout.setVisibility(if (show) View.VISIBLE else View.GONE)
        binding.vehiclesList.setVisibility(if (show) View.GONE else View.VISIBLE)
    }

    @Keep
    companion object
}
