/*
 * Shows the user's recent zones in a list, fetched once the view is created and fetched again on
 * resume if a pause interrupted a fetch. loadRecentZones runs a ZoneRequest on the io scheduler
 * and delivers the result on the main thread. The result goes to onZonesLoaded or
 * onZonesLoadError, and both end in showResults, which switches between the list and the
 * no-results panel. A successful non-empty response builds a ZoneAdapter whose events are
 * forwarded to the activity-scoped LocationViewModel. The subscription and reloadOnResume fields
 * are shared between the request code and the pause and resume callbacks.
 */
package co.uk.zaltevel.android.chooseLocation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bh.ZonesResponse
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.ConnectionUtils
import ctt.uk.co.api.zaltevel.rest.models.data.Favourite
import ctt.uk.co.api.zaltevel.rest.models.data.Zone
import e3.ZoneAdapter
import e3.ZoneInfo
import hh.ZoneRequest
import ih.ResponseMessages
import q5.LocationViewModel
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import u2.Session

class ChooseLocationRecentFragment : Fragment() {

    @Keep
    companion object {

        private val TAG = ChooseLocationRecentFragment::class.java.simpleName
    }

    /**
     * Holds the current zone request. It is replaced on each load and unsubscribed both on pause
     * and before a new load starts.
     */
    private var subscription: Subscription? = null

    /**
     * Set in onPause only when a request was still running, and cleared when onResume restarts
     * that request.
     */
    private var reloadOnResume = false

    /**
     * Scoped to the host activity rather than this fragment, so the fragment shares it with the
     * activity instead of owning its own.
     */
    private val viewModel: LocationViewModel by activityViewModels()

    private lateinit var progressStatusLinearLayout: LinearLayout
    private lateinit var noResultsLayout: LinearLayout
    private lateinit var noResultsButton: Button
    private lateinit var noResultsTitle: TextView
    private lateinit var noResultsMessage: TextView
    private lateinit var recyclerView: RecyclerView

    /**
     * Only binds the views and gives the list a linear layout. Loading starts in onViewCreated,
     * after these lateinit fields have been assigned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_cl_recent, container, false)
        progressStatusLinearLayout = rootView.findViewById(R.id.progress_status)
        noResultsLayout = rootView.findViewById(R.id.no_results)
        noResultsTitle = noResultsLayout.findViewById(R.id.no_results_title)
        noResultsMessage = noResultsLayout.findViewById(R.id.no_results_body)
        noResultsButton = noResultsLayout.findViewById(R.id.no_results_button)

        recyclerView = rootView.findViewById(R.id.fragment_cl_recent_recycler)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        return rootView
    }

    override fun onPause() {
        super.onPause()

        // Dropping the subscription here means a late response never reaches the callbacks once
        // the fragment is paused. A request still running is started again on resume.
        reloadOnResume = subscription?.isUnsubscribed == false
        subscription?.unsubscribe()
    }

    override fun onResume() {
        super.onResume()

        // This is false on the first resume, because onViewCreated has already started the first
        // load.
        if (reloadOnResume) {
            reloadOnResume = false
            loadRecentZones()
        }
    }

    /**
     * Forwards each adapter event stream to one view-model call. A new adapter is observed each
     * time results load.
     */
    private fun observeAdapter(adapter: ZoneAdapter) {
        val events = adapter.events()

        events.zoneInfoSelected().subscribe { onZoneInfoSelected(it) }
        events.searchSelected().subscribe { onZoneSearchSelected(it) }
        events.favouriteSelected().subscribe { onFavouriteSelected(it) }
        events.zoneSelected().subscribe { onZoneSelected(it) }
        events.zoneFavouriteToggled().subscribe { onZoneFavouriteToggled(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadRecentZones()
    }

    /**
     * Without a connection this returns before showProgress, so the views keep whatever state they
     * had and no error is shown.
     */
    private fun loadRecentZones() {
        if (!ConnectionUtils.isInternetAvailable(context)) {
            return
        }

        // Cancel any previous request
        subscription?.unsubscribe()

        showProgress()

        // Request the 5 most recent zones
        subscription = ZoneRequest(requireContext(), Session.currentId().toString(), 5)
            .toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
               { onZonesLoaded(it) },
               { onZonesLoadError(it) }
            )
    }

    /**
     * Ignores the result when the fragment is detached or the activity is finishing. For example,
     * three zones give an adapter and showResults(true, null), which shows the list. Null or empty
     * zones give showResults(false, null), which shows the default no-recent message.
     */
    private fun onZonesLoaded(response: ZonesResponse) {
        val activity = activity ?: return

        if (activity.isFinishing) {
            return
        }

        if (response.succeeded()) {
            val responseZones = response.recentZones()
            if (responseZones != null && responseZones.size > 0) {
                val adapter = ZoneAdapter(responseZones)
                observeAdapter(adapter)

                recyclerView.adapter = adapter
                showResults(true, null)
            } else {
                showResults(false, null)
            }
        } else {
            // The server's message is used only when it is present and non-empty. Otherwise the
            // generic sorry text is shown.
            val errorMessage = if (ResponseMessages.hasErrorMessage(response) && ResponseMessages.errorMessage(response).isNotEmpty()) {
                ResponseMessages.errorMessage(response)
            } else {
                getString(R.string.generic_sorry_error)
            }
            showResults(false, errorMessage)
        }
    }

    /**
     * Connectivity is checked again when the request fails, so a lost connection gets its own
     * message instead of the generic one.
     */
    private fun onZonesLoadError(e: Throwable) {
        val activity = activity ?: return

        if (activity.isFinishing) {
            return
        }

        val errorMessage = if (!ConnectionUtils.isInternetAvailable(context)) {
            getString(R.string.internet_unavailable_error)
        } else {
            getString(R.string.generic_sorry_error)
        }

        showResults(false, errorMessage)
    }

    /**
     * Both values in the pair must be non-null, because each !! throws NullPointerException on
     * null.
     */
    private fun onFavouriteSelected(favouriteStringPair: Pair<Favourite?, String?>) {
        viewModel.selectFavourite(
            favouriteStringPair.first!!,
            favouriteStringPair.second!!
        )
    }

    private fun onZoneSelected(zone: Zone) {
        viewModel.selectZone(zone)
    }

    private fun onZoneFavouriteToggled(zone: Zone) {
        // Passes the literal "Recent" as the second argument, the same value onZoneSearchSelected
        // sends.
        viewModel.toggleFavourite(zone, "Recent")
    }

    private fun onZoneInfoSelected(zoneInfo: ZoneInfo) {
        viewModel.showZoneInfo(zoneInfo.zoneCode(), zoneInfo.zoneName(), zoneInfo.zoneDetails())
    }

    private fun onZoneSearchSelected(s: String) {
        viewModel.selectSearchTerm(s, "Recent")
    }

    /**
     * Hides both result views so that only the progress indicator shows while a request runs.
     */
    private fun showProgress() {
        progressStatusLinearLayout.visibility = View.VISIBLE
        noResultsLayout.visibility = View.GONE
        recyclerView.visibility = View.GONE
    }

    /**
     * Passing true shows the list and hides the no-results panel, and passing false does the
     * reverse. The panel text is set in both cases, and a non-null noResultsMsg replaces the
     * default recent-locations message.
     */
    private fun showResults(noResultsVisible: Boolean, noResultsMsg: String?) {
        progressStatusLinearLayout.visibility = View.GONE
        noResultsLayout.visibility = if (noResultsVisible) View.GONE else View.VISIBLE
        recyclerView.visibility = if (noResultsVisible) View.VISIBLE else View.GONE
        noResultsTitle.text = getString(R.string.no_nearby_locations_title)

        if (noResultsMsg != null) {
            noResultsMessage.text = noResultsMsg
        } else {
            noResultsMessage.text = getString(R.string.no_recent_locations_message)
        }
    }
}
