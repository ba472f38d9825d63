/*
 * Lets the user pick one zone of a permit and returns it to the caller as an activity result.
 * onCreate reads either a parcelled permit or a permit id from the intent, and in both cases
 * fetches permits and keeps the one whose id matches. showZones then lists that permit's zones and
 * stores the permit in the permit field. Tapping a zone starts a lookup by zone number, and both
 * its success and its error finish the activity with RESULT_OK and a RESULT_ZONE extra. The
 * callbacks live in the companion object and take the activity as an argument, and onDestroy
 * unsubscribes both requests.
 */
package co.uk.zaltevel.android.chooseLocation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import responses.PermitResponse
import responses.ZonesResponse
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.ConnectionUtils
import co.uk.zaltevel.android.utils.DialogUtils
import ctt.uk.co.api.zaltevel.rest.models.data.Zone
import base.BaseActivity
import zones.ZoneRequest
import requests.PermitRequest
import messages.ResponseMessages
import parcels.PermitParcel
import localization.Locale
import adapters.ZoneAdapter
import wm.k_2
import models.Permit

class SelectPermitZoneActivity : BaseActivity() {

    // Request subscription
    private var permitRequest: k_2? = null
    /**
     * Kept apart from permitRequest so that onDestroy can also unsubscribe a zone lookup still
     * pending after a tap.
     */
    private var zoneRequest: k_2? = null

    // Request data
    private fun fetchPermit(permitId: String?) {
        // An empty or null id could never match a fetched permit, so the error is shown before any
        // request is made.
        if (TextUtils.isEmpty(permitId)) {
            showErrorMessage(getString(R.string.generic_sorry_error), true)
            return
        }

        if (!ConnectionUtils.isConnected(this)) {
            showErrorMessage(getString(R.string.internet_unavailable_error), true)
            return
        }

        // Unsubscribes any earlier permit fetch, so only the latest one can reach
        // onPermitResponse.
        permitRequest?.unsubscribe()
        showLoading(true)

        val activity = this
        // The first lambda given to K receives the PermitResponse and the second receives any
        // Throwable; both pass the captured activity to companion functions.
        permitRequest = PermitRequest(this, Locale.isoCode, null, null).request()
            .N(`in`.a_2.d())
            .w(ym.a_2.b())
            .K({ response -> SelectPermitZoneActivity.onPermitResponse(activity, permitId, response) }, { e -> SelectPermitZoneActivity.onPermitError(activity, e) })
    }

    /**
     * There is no connectivity check and no loading state here; onZoneError falls back to the
     * tapped zone, so the screen still finishes when the lookup fails.
     */
    private fun fetchZoneDetails(zone: Zone) {
        val activity = this
        zoneRequest = ZoneRequest(this, zone.zoneNumber).requestZone()
            .N(`in`.a_2.d())
            .w(ym.a_2.b())
            .K({ response -> SelectPermitZoneActivity.onZoneResponse(activity, zone, response) }, { e -> SelectPermitZoneActivity.onZoneError(activity, zone, e) })
    }

    // UI
    private lateinit var recyclerView: RecyclerView
    private lateinit var noResultsView: TextView
    private lateinit var progressBarView: View

    /**
     * While loading, only the progress bar shows; when loading ends, both the list and the
     * no-results text become visible until showZones picks one.
     */
    private fun showLoading(loading: Boolean) {
        progressBarView.visibility = if (loading) View.VISIBLE else View.GONE
        recyclerView.visibility = if (loading) View.GONE else View.VISIBLE
        noResultsView.visibility = if (loading) View.GONE else View.VISIBLE
    }

    private fun showZones(permit: Permit) {
        val zones = permit.zones
        // A permit with null or empty zones shows only the no-results text and is not stored in
        // permit, so no zone tap can follow.
        if (zones.isNullOrEmpty()) {
            noResultsView.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
            progressBarView.visibility = View.GONE
            return
        }
        // Assigned before any tap can arrive, because onZoneResponse reads activity.permit to send
        // it back; in the PERMIT_ID path this is the only assignment.
        this.permit = permit
        val adapter = ZoneAdapter(zones)
        // Each tapped zone starts a zone lookup through onZoneSelected.
        adapter.zoneClicks().J { zone -> SelectPermitZoneActivity.onZoneSelected(activity = this, zone) }

        recyclerView.adapter = adapter
        recyclerView.visibility = View.VISIBLE
        noResultsView.visibility = View.GONE
        progressBarView.visibility = View.GONE
    }

    // Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permit_zone_select)

        recyclerView = findViewById(R.id.zones_recycler)
        noResultsView = findViewById(R.id.no_results)
        progressBarView = findViewById(R.id.progress_status)

        val statusMessage = findViewById<TextView>(R.id.progress_status_message)
        statusMessage.text = getString(R.string.progress_loading)

        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)
        val actionBar = supportActionBar
        actionBar?.t(true)

        recyclerView.layoutManager = LinearLayoutManager(this)

        // Either we will be passed the full permit or the id
        if (intent.hasExtra("PERMIT")) {
            val permitParcel = intent.getParcelableExtra<PermitParcel>("PERMIT")!!
            permit = permitParcel.permit
            // The parcelled permit supplies only its id here: it is fetched again, and showZones
            // replaces it with the matched permit from the response.
            fetchPermit(permit.id)

        } else {
            // getStringExtra returns null when PERMIT_ID is absent, and fetchPermit then shows the
            // generic error.
            val permitId = intent.getStringExtra("PERMIT_ID")
            fetchPermit(permitId)
        }
    }

    // Template method
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Up navigation finishes with RESULT_CANCELED and adds no extras.
                setResult(Activity.RESULT_CANCELED)
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Drop both pending requests when the screen is destroyed.
        permitRequest?.unsubscribe()
        zoneRequest?.unsubscribe()
    }

    /**
     * Set in onCreate for the PERMIT extra and in showZones; reading it before either assignment
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var permit: Permit

    // Statics
    @Keep
    companion object {

        /**
         * Ends the loading state, then keeps the first permit whose id equals permitId. A
         * successful response with no permits, or with none that match, shows the generic error.
         * For example, a fetch for "42" that returns permits "41" and "42" shows the zones of
         * "42".
         */
        private fun onPermitResponse(activity: SelectPermitZoneActivity, permitId: String?, response: PermitResponse) {
            activity.showLoading(false)
            if (response.isSuccess) {
                val permits = response.permits
                if (permits.isNullOrEmpty()) {
                    activity.showErrorMessage(activity.getString(R.string.generic_sorry_error), true)
                    return
                }
                val permitMatch = permits.firstOrNull { p -> permitId == p.id }
                if (permitMatch != null) {
                    activity.showZones(permitMatch)
                } else {
                    activity.showErrorMessage(activity.getString(R.string.generic_sorry_error), true)
                }

            } else {
                // A failed response shows its own message when ResponseMessages has one, and
                // otherwise a generic error dialog.
                if (ResponseMessages.hasMessage(response)) {
                    activity.showErrorMessage(ResponseMessages.getMessage(response), true)
                } else {
                    DialogUtils.showErrorDialog(activity, null, true)
                }
            }
        }

        /**
         * A request error ends loading and passes the throwable to the error dialog.
         */
        private fun onPermitError(activity: SelectPermitZoneActivity, e: Throwable) {
            activity.showLoading(false)
            DialogUtils.showErrorDialog(activity, e, true)
        }

        /**
         * Prefers the first zone of a successful, non-empty response over the tapped zone. Either
         * way it writes RESULT_ZONE and the parcelled permit into the activity's own launching
         * intent and returns that intent as the result.
         */
        private fun onZoneResponse(activity: SelectPermitZoneActivity, selectedZone: Zone, response: ZonesResponse) {
            if (response.isSuccess && !response.zones.isNullOrEmpty()) {
                // Confirmed zone exists - use the complete data
                activity.intent.putExtra("RESULT_ZONE", response.zones?.get(0))
            } else {
                // Use the selected one
                activity.intent.putExtra("RESULT_ZONE", selectedZone)
            }
            activity.intent.putExtra("PERMIT", PermitParcel(activity.permit))

            activity.setResult(Activity.RESULT_OK, activity.intent)
            activity.finish()
        }

        /**
         * Writes only RESULT_ZONE with the tapped zone; any PERMIT extra that the launching intent
         * already carried stays in the returned intent.
         */
        private fun onZoneError(activity: SelectPermitZoneActivity, selectedZone: Zone, e: Throwable) {
            // Failed but we can work with what we have
            activity.intent.putExtra("RESULT_ZONE", selectedZone)

            activity.setResult(Activity.RESULT_OK, activity.intent)
            activity.finish()
        }

        private fun onZoneSelected(activity: SelectPermitZoneActivity, selectedZone: Zone) {
            activity.fetchZoneDetails(selectedZone)
        }

        private val tag = SelectPermitZoneActivity::class.java.simpleName

        /**
         * permit!! throws NullPointerException for a null permit before the intent is built.
         */
        fun createIntent(context: Context?, permit: Permit?): Intent {

            val intent = Intent(context, SelectPermitZoneActivity::class.java)
            intent.putExtra("PERMIT", PermitParcel(permit!!))
            return intent
        }

        /**
         * A null permitId is still put into the intent, and fetchPermit later reports it with the
         * generic error.
         */
        fun createIntent(context: Context?, permitId: String?): Intent {

            val intent = Intent(context, SelectPermitZoneActivity::class.java)
            intent.putExtra("PERMIT_ID", permitId)
            return intent
        }

    }
}
