/*
 * Shows the zones of one parking permit and returns the user's choice to the caller. Started
 * through either createIntent overload, it fetches the permits list off the main thread, finds the
 * permit whose id matches, and fills the list with that permit's sub-zones. Tapping a zone starts
 * a nearby-locations lookup by zone number. The first zone returned, or the tapped zone if none
 * comes back, goes into the result intent with the permit under RESULT_OK. The two subscriptions
 * are the shared state that onDestroy cancels, and the permit field must be set before a zone
 * click is handled.
 */
package co.uk.zaltevel.android.booking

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
import app.account.model.ParkingZone
import app.account.model.Permit
import api.model.response.PermitsResponse
import app.api.SearchRequest
import co.uk.zaltevel.android.PaymentDefaults
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.adapters.ZoneBindingAdapter
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.chooseLocation.NearbyLocationsLoader
import co.uk.zaltevel.android.parcels.ParcelWrapper
import co.uk.zaltevel.android.utils.ConnectionUtils
import co.uk.zaltevel.android.utils.UiUtils
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SelectPermitZoneActivity : BaseActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var noResultsView: TextView
    private lateinit var progressBarView: View

    /**
     * Handles for the two pending requests, kept so that a reload or onDestroy can cancel them.
     */
    private var zonesSubscription: Subscription? = null
    private var selectZoneSubscription: Subscription? = null

    /**
     * Set in onCreate only when a PERMIT extra is present; otherwise it is first set when
     * onPermitLoaded finds the matching permit with zones, which happens before any zone row can
     * be clicked.
     */
    private lateinit var permit: Permit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permit_zone_select)
        recyclerView = findViewById(R.id.zones_recycler) as RecyclerView
        noResultsView = findViewById(R.id.no_results) as TextView
        progressBarView = findViewById(R.id.progress_status)
        val progressStatusMessageView = findViewById(R.id.progress_status_message) as TextView
        progressStatusMessageView.text = getString(R.string.progress_loading)
        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        // A PERMIT extra takes precedence over PERMIT_ID; in both cases the zones are fetched
        // again by id rather than read from the passed permit.
        if (intent.hasExtra("PERMIT")) {
            val wrapper = intent.getParcelableExtra<ParcelWrapper>("PERMIT")
            permit = wrapper!!.data
            loadPermitZones(permit.id)
        } else {
            loadPermitZones(intent.getStringExtra("PERMIT_ID"))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow returns RESULT_CANCELED, so the caller receives no zone.
            android.R.id.home -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun loadPermitZones(permitId: String?) {
        // TextUtils.isEmpty treats both a null id and an empty id as missing, so a missing
        // PERMIT_ID shows the generic error without sending any request.
        if (TextUtils.isEmpty(permitId)) {
            showInfoDialog(getString(R.string.generic_sorry_error), true)
            return
        }
        if (!ConnectionUtils.isConnected(this)) {
            showInfoDialog(getString(R.string.internet_unavailable_error), true)
            return
        }
        // Cancels any earlier load so that only the latest response reaches onPermitLoaded.
        zonesSubscription?.unsubscribe()
        setLoading(true)
        val helper = PaymentDefaults.helper
        // The request runs on the io scheduler and is observed on the main thread, because both
        // callbacks change views.
        zonesSubscription = SearchRequest(this, "GB", null, null)
            .execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response -> onPermitLoaded(permitId, response) }, { error -> onZonesError(error) })
    }

    private fun onZonesError(e: Throwable)
    {
        setLoading(false)
        UiUtils.showThrowableMessage(this@SelectPermitZoneActivity, e, true)
    }

    private fun onZoneSelected(selectedZone: ParkingZone)
    {
        // Looks up locations for the tapped zone's number; on success the first returned zone
        // replaces the tapped one in the result. Errors go to ZoneSelectedListener.
        selectZoneSubscription = NearbyLocationsLoader(this, selectedZone.zoneNumber)
            .fetchLocations()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ performZoneReturn ->
                if (performZoneReturn.isSuccess)
                {
                    if (!performZoneReturn.zones.isNullOrEmpty())
                    {
                        intent.putExtra("RESULT_ZONE", performZoneReturn.zones!![0])
                    }
                    else
                    {
                        intent.putExtra("RESULT_ZONE", selectedZone)
                    }
                }
                else
                {
                    intent.putExtra("RESULT_ZONE", selectedZone)
                }
                // The activity's own launch intent is reused as the result intent, so its original
                // extras travel back along with the zone and the wrapped permit.
                intent.putExtra("PERMIT", ParcelWrapper(permit))

                setResult(Activity.RESULT_OK, intent)
                finish()
            },
            ZoneSelectedListener(this, selectedZone))
    }

    /**
     * Pending requests are cancelled on destroy, so a response that arrives later is never handled.
     * Loading starts only in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        zonesSubscription?.unsubscribe()
        selectZoneSubscription?.unsubscribe()
    }

    /**
     * Example: given permits with ids A and B and permitId B, B's sub-zones fill the list; given
     * permitId C, the generic error dialog shows instead.
     */
    private fun onPermitLoaded(permitId: String?, response: PermitsResponse) {
        setLoading(false)
        if (response.isSuccess) {
            val permits = response.permits
            val selectedPermit = permits?.firstOrNull { permitId == it.id }
            if (selectedPermit != null) {
                val zones = selectedPermit.subZones
                // A null zone list and an empty zone list both lead to the no-results view.
                if (zones != null && !zones.isEmpty()) {
                    permit = selectedPermit
                    val adapter = ZoneBindingAdapter(zones)
                    // Each row click is routed to onZoneSelected.
                    adapter.clickSubject.subscribe {
                        zone -> onZoneSelected(zone)
                    }
                    recyclerView.adapter = adapter
                    recyclerView.visibility = View.VISIBLE
                    noResultsView.visibility = View.GONE
                    progressBarView.visibility = View.GONE
                } else {
                    noResultsView.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                    progressBarView.visibility = View.GONE
                }
            } else {
                showInfoDialog(getString(R.string.generic_sorry_error), true)
            }
        } else {
            // On failure the first server error message is shown, or a generic message when the
            // server sent no errors.
            val errors = response.errors
            if (errors != null && errors.size > 0) {
                showInfoDialog(errors[0].errorMessage, true)
            } else {
                UiUtils.showThrowableMessage(this@SelectPermitZoneActivity, null, true)
            }
        }
    }

    /**
     * Hiding the spinner shows both the list and the empty view; onPermitLoaded then hides
     * whichever one does not apply.
     */
    private fun setLoading(show: Boolean) {
        progressBarView.visibility = if (show) View.VISIBLE else View.GONE
        recyclerView.visibility = if (show) View.GONE else View.VISIBLE
        noResultsView.visibility = if (show) View.GONE else View.VISIBLE
    }

    @Keep
    companion object {
        fun createIntent(context: Context?, permitId: String?): Intent {
            val intent = Intent(context, SelectPermitZoneActivity::class.java)
            intent.putExtra("PERMIT_ID", permitId)
            return intent
        }

        /**
         * A null permit makes the !! throw NullPointerException.
         */
        fun createIntent(context: Context?, permit: Permit?): Intent {
            val intent = Intent(context, SelectPermitZoneActivity::class.java)
            intent.putExtra("PERMIT", ParcelWrapper(permit!!))
            return intent
        }
    }
}
