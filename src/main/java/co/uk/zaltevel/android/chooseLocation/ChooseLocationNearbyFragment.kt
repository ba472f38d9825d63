/*
 * Shows the parking zones near the device's current location and passes the user's choices on to
 * the shared ChooseLocationViewModel. onViewCreated builds the location request, checks location
 * services and permissions, and observes the view model's zone responses. onResume starts fused
 * location updates once services are on and either fine or coarse permission is granted, and
 * onPause stops them. Each location fix is saved to preferences and handed to loadNearbyZones,
 * whose response arrives in onNearbyLocationsChanged. Three panels share the screen: the results
 * list, a no-results message and a location-disabled message, and each helper shows one and hides
 * the others.
 */
package co.uk.zaltevel.android.chooseLocation

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import api.model.response.ZonesResponse

import app.account.model.ParkingSession
import app.account.model.ParkingZone

import co.uk.zaltevel.android.LocationRequestActivity
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.dialogs.CorporateUpsellDialog
import co.uk.zaltevel.android.managers.AppPreferences
import co.uk.zaltevel.android.remoteConfig.RemoteConfig
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.permission.FragmentLocationPermissionCallback
import co.uk.zaltevel.android.utils.permission.LocationPermissionCallback
import co.uk.zaltevel.android.utils.TimeUtils
import co.uk.zaltevel.android.viewModels.ChooseLocationViewModel
import co.uk.zaltevel.android.widgets.CorporateUpsellBanner
import co.uk.zaltevel.android.widgets.TextBanner

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.amplitude.api.Amplitude
import com.amplitude.api.Identify

import java.util.concurrent.TimeUnit

/**
 * The lateinit views are assigned in onCreateView and the preferences and remote config in
 * onCreate, so any handler that runs before those methods, or after the view is gone without an
 * activity check, would throw UninitializedPropertyAccessException.
 */
class ChooseLocationNearbyFragment : Fragment() {
    /*
    The fused location client used to request location updates.
     */
    private var locationClient: FusedLocationProviderClient? = null

    /*
    Some settings for the location code.
     */
    private var locationRequest: LocationRequest = LocationRequest.create()

    @Keep
    companion object {
        private val TAG = ChooseLocationNearbyFragment::class.java.simpleName

        // Normal interval between location updates: 5 minutes, which is 300000 ms, applied in
        // onViewCreated.
        val UPDATE_INTERVAL = TimeUnit.MINUTES.toMillis(5)

        // Lower bound on the update rate: 1 minute, which is 60000 ms, so fixes that other apps
        // obtain can arrive at most once a minute.
        val FASTEST_INTERVAL = TimeUnit.MINUTES.toMillis(1)
    }

    /**
     * Stores the last known latitude and longitude and the flag for the closed onboarding banner.
     */
    private lateinit var storedPreferences: AppPreferences

    private lateinit var remoteConfig: RemoteConfig

    /**
     * Scoped to the host activity, so the location, zone responses and selections are shared with
     * the other fragments of that activity.
     */
    private val viewModel by activityViewModels<ChooseLocationViewModel>()

    /**
     * Stays null until the first non-empty response, then lives as long as the fragment, even
     * across view recreation, so its subjects are subscribed only once.
     */
    private var nearbyAdapter: NearbyLocationAdapter? = null

    private lateinit var recyclerView: RecyclerView

    private lateinit var swipeRefresh: SwipeRefreshLayout

    private lateinit var noResultsLayout: LinearLayout

    private lateinit var corporateUpsellBanner: CorporateUpsellBanner

    private lateinit var locationServicesDisabledLayout: LinearLayout

    // Arguments captured when the view is created
    private var fragmentArguments: Bundle? = null

    /**
     * The same instance is registered in onResume and removed in onPause, because
     * removeLocationUpdates matches callbacks by identity. Only the most recent location in each
     * batch is used.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            if (result == null) {
                return
            }
            result.lastLocation?.let { location ->
                if (location.hasAccuracy() && location.accuracy > 100F) {
                    // Inaccurate fixes are currently not acted upon
                }
                // Coordinates are saved only while the fragment is attached, but the zone load
                // below runs either way.
                if (activity != null) {
                    storedPreferences.latitude = location.latitude
                    storedPreferences.longitude = location.longitude
                    storedPreferences.editor.apply()
                }
                // The response comes back through permitsResponse, which onViewCreated observes,
                // and reaches onNearbyLocationsChanged.
                viewModel.loadNearbyZones(location)
                // Enable refreshing now we have a location
                swipeRefresh.isEnabled = true
            }
        }
    }

    // Called when a new nearby zones response is available.
    fun onNearbyLocationsChanged(response: ZonesResponse) {
        val activity = activity ?: return
        // A response counts as results only when it succeeded and holds at least one zone. A
        // successful response with an empty list, size 0, falls through to the no-results branch.
        if (response.isSuccess && response.zones != null &&
            response.zones!!.size > 0
        ) {
            setResultsVisible(true)
            if (nearbyAdapter == null) {
                nearbyAdapter = NearbyLocationAdapter(response.zones!!)
                // Wires each adapter stream to a handler: clicks to onZoneSelected, search terms
                // to onSearchTermSelected, errorSubject to onPairSelected, directions to
                // onLocationSelected and zone info to onLocationInfoClicked.
                nearbyAdapter?.subjects?.let { subjects ->
                    subjects.clickSubject.subscribe { onZoneSelected(it) }
                    subjects.searchSubject.subscribe { onSearchTermSelected(it) }
                    subjects.errorSubject.subscribe { onPairSelected(it) }
                    subjects.directionsSubject.subscribe { onLocationSelected(it) }
                    subjects.zoneSubject.subscribe { onLocationInfoClicked(it) }
                }
                recyclerView.adapter = nearbyAdapter
            } else {
                nearbyAdapter?.updateZones(response.zones!!)
                // onCreateView builds a new RecyclerView when the view is recreated while the
                // adapter field survives, so the existing adapter has to be attached again.
                if (recyclerView.adapter == null) {
                    recyclerView.adapter = nearbyAdapter
                }
            }
        } else {
            setResultsVisible(false)
            CompositeEventTracker.getInstance(activity)
                .track("nearby_tab_fetch_zero_results", null)
            // Clears the shared location, so a later onRefresh passes null to
            // shouldRefreshLocation.
            viewModel.location.value = null
        }
    }

    /**
     * Handler for swipe-to-refresh. When a reload starts, the spinner keeps going until
     * setResultsVisible stops it on the next response; otherwise it stops at once.
     */
    fun onRefresh() {
        val location = viewModel.location.value
        if (viewModel.shouldRefreshLocation(location)) {
            viewModel.loadNearbyZones(location)
        } else {
            swipeRefresh.isRefreshing = false
        }
    }

    /**
     * The Unit argument only matches the banner's close stream. The stored flag keeps onCreateView
     * from showing the onboarding banner again.
     */
    fun onBannerClosed(dontCare: Unit) {
        storedPreferences.editor.putBoolean("NearbyLocationBannerClosed", true).commit()
        storedPreferences.editor.commit()
    }

    /*
        Handlers for list tiles zone/search term being selected
     */

    fun onZoneSelected(zoneSelection: ZoneSelection) {
        // Forwards the tapped zone together with its source and chosen duration, so the view model
        // can select it with that duration.
        val zone = zoneSelection.zone
        val source = zoneSelection.source
        val duration = zoneSelection.duration
        viewModel.selectZoneWithDuration(zone, source, duration)
    }

    fun onLocationSelected(parkingZone: ParkingZone) {
        viewModel.selectZone(parkingZone)
    }

    /**
     * The "Nearby" label tells the view model which tab the confirmation came from, the same label
     * onSearchTermSelected uses.
     */
    fun onLocationInfoClicked(parkingZone: ParkingZone) {
        viewModel.confirmZone(parkingZone, "Nearby")
    }

    /**
     * Expects a ParkingSession first and a String interval second. Any other types throw
     * ClassCastException on these casts.
     */
    fun onPairSelected(pair: Pair<*, *>) {
        val permit = pair.first as ParkingSession
        val interval = pair.second as String
        viewModel.confirmFavourite(permit, interval)
    }

    /**
     * Treats the tapped search term as a zone number and confirms it with the "Nearby" source.
     */
    fun onSearchTermSelected(searchTerm: String) {
        viewModel.confirmZoneNumber(searchTerm, "Nearby")
    }

    /*
        Methods for activating different views
     */

    // Show the view explaining that location services are switched off
    private fun updateLocationServicesDisabledView() {
        // The message is set through the nullable view before the activity check, so it can change
        // even when the rest of the method returns early.
        val message = view?.findViewById<TextView>(R.id.location_services_disabled_message)
        message?.text = getString(
            R.string.location_disabled_message
        )
        activity ?: return
        val button = locationServicesDisabledLayout
            .findViewById<View>(R.id.location_services_disabled_button)
        // The button is shared with the permissions-denied view, which hides it, so this view has
        // to make it visible again each time.
        button.visibility = View.VISIBLE
        button.setOnClickListener(
            LocationSettingsClickListener(
                this
            )
        )
        // Leaves only the disabled panel visible, hiding the no-results message and the list.
        locationServicesDisabledLayout.visibility = View.VISIBLE
        noResultsLayout.visibility = View.GONE
        recyclerView.visibility = View.GONE
    }

    // Show the view explaining that location permissions are denied
    private fun updatePermissionsDisabledView() {
        // Uses the same panel as the services-disabled view, but hides the settings button and
        // swaps in the permissions message.
        activity ?: return
        val button = locationServicesDisabledLayout
            .findViewById<View>(R.id.location_services_disabled_button)
        button.visibility = View.GONE
        val message = view?.findViewById<TextView>(R.id.location_services_disabled_message)
        message?.text = getString(R.string.location_permissions_disabled_message)
        locationServicesDisabledLayout.visibility = View.VISIBLE
        noResultsLayout.visibility = View.GONE
        recyclerView.visibility = View.GONE
    }

    /**
     * Also stops the refresh spinner and hides the disabled panel. With true the list shows and
     * no-results hides, and false does the reverse. It returns early when detached so the view
     * fields are not touched.
     */
    private fun setResultsVisible(visible: Boolean) {
        activity ?: return
        swipeRefresh.isRefreshing = false
        noResultsLayout.visibility = if (visible) View.GONE else View.VISIBLE
        locationServicesDisabledLayout.visibility = View.GONE
        recyclerView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun trackLocationSetting(allowed: Boolean) {
        // Records the choice as the Amplitude user property "Location setting", either "Always
        // allow" or "Don't allow".
        Identify().set("Location setting", if (allowed) "Always allow" else "Don't allow").also {
            Amplitude.getInstance().identify(it)
        }
    }

    /**
     * Acts on the fragment passed in, not necessarily this one, which lets outside code reach the
     * private view method.
     */
    fun showLocationServicesDisabled(fragment: ChooseLocationNearbyFragment) {
        fragment.updateLocationServicesDisabledView()
    }

    fun showPermissionsDisabled(fragment: ChooseLocationNearbyFragment) {
        fragment.updatePermissionsDisabledView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both are needed by onCreateView, which runs after onCreate and reads the never-parked
        // state, the banner flag and a remote config value.
        storedPreferences = AppPreferences(activity)
        remoteConfig = RemoteConfig.getInstance()
        TimeUtils()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView =
            inflater.inflate(R.layout.fragment_cl_nearby, container, false)
        // Kept for onViewCreated, which reads "show_corp_upsell" from it.
        fragmentArguments = arguments
        locationServicesDisabledLayout = rootView.findViewById<LinearLayout>(R.id.location_services_disabled)
        noResultsLayout = rootView.findViewById(R.id.no_results)
        corporateUpsellBanner = rootView.findViewById(R.id.corporate_banner)
        val title = noResultsLayout.findViewById<TextView>(R.id.no_results_title)
        title.text = getString(R.string.no_nearby_locations_title)
        val body = noResultsLayout.findViewById<TextView>(R.id.no_results_body)
        body.setText(R.string.no_nearby_locations_message)

        // The onboarding banner needs all three: the user has never parked, remote config turns
        // banners on, and the user has not closed it before.
        if (storedPreferences.hasNeverParked() &&
            remoteConfig.getBoolean("show_onboarding_banners") &&
            !storedPreferences.preferences.getBoolean("NearbyLocationBannerClosed", false)
        ) {
            val banner = rootView.findViewById<TextBanner>(R.id.fragment_cl_nearby_textbanner)
            banner.visibility = View.VISIBLE
            banner.closeMessageListener.subscribe { onBannerClosed(it) }
        }
        recyclerView = rootView
            .findViewById(R.id.fragment_cl_nearby_recycler)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh)
        // A pull calls onRefresh, which reuses the view model's last location rather than
        // requesting a new fix.
        swipeRefresh.setOnRefreshListener { onRefresh() }
        swipeRefresh.setColorSchemeColors(
            ContextCompat.getColor(
                rootView.context,
                R.color.app_green
            )
        )
        return rootView
    }

    override fun onPause() {
        // Stops the callback while paused. onResume registers it again with a new client.
        locationClient?.removeLocationUpdates(locationCallback)
        super.onPause()
    }

    /**
     * Checks in order: the remote nearby switch, then device location services, then fine or
     * coarse permission. The first check that fails picks the panel shown, and updates start only
     * when all pass.
     */
    override fun onResume() {
        super.onResume()
        val activity = activity ?: return
        if (activity.isFinishing) {
            return
        }
        // With nearby turned off remotely the no-results panel is shown and no location is
        // requested.
        val isNearbyDisabled = !remoteConfig.getBoolean("show_nearby_locations")
        if (isNearbyDisabled) {
            setResultsVisible(false)
            return
        }
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!LocationManagerCompat.isLocationEnabled(manager)) {
            setResultsVisible(false)
            // Runs after setResultsVisible(false), so the disabled panel replaces the no-results
            // panel it just showed.
            updateLocationServicesDisabledView()
        } else if (
            ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            if (getActivity() != null) {
                // Shows only the spinner while waiting for the first fix. setResultsVisible turns
                // it off when zones arrive.
                swipeRefresh.isRefreshing = true
                noResultsLayout.visibility = View.GONE
                recyclerView.visibility = View.GONE
                locationServicesDisabledLayout.visibility = View.GONE
            }
            // A new client is created on every resume, and the one stored here is the one onPause
            // later unregisters from.
            locationClient = FusedLocationProviderClient(requireContext())
            locationClient?.requestLocationUpdates(
                locationRequest,
                locationCallback, Looper.getMainLooper()
            )
        } else {
            updatePermissionsDisabledView()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialise location requests
        locationRequest = LocationRequest.create()
        // High accuracy, with the 5-minute interval and 1-minute fastest interval from the
        // companion object.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        locationRequest.setInterval(UPDATE_INTERVAL)
        /* How long we can re-use a location update. "Faster" interval gets
         * locations fired by other apps using the GPS services, and
         * makes updates more frequent when the user is moving.
         */
        locationRequest.setFastestInterval(FASTEST_INTERVAL)
        corporateUpsellBanner.setOnBannerClickListener {
            // showNow commits the dialog at once, so it is skipped while the activity is
            // finishing.
            val activity = activity ?: return@setOnBannerClickListener
            if (activity.isFinishing) {
                return@setOnBannerClickListener
            }
            val dialogFragment = CorporateUpsellDialog()
            dialogFragment.showNow(activity.supportFragmentManager, CorporateUpsellDialog::class.java.simpleName)
        }
        val bundle = fragmentArguments
        if (bundle != null) {
            // A missing key reads as false, so the banner gets hidden unless the arguments ask for
            // it.
            val showCorpUpsell = bundle.getBoolean("show_corp_upsell")
            corporateUpsellBanner.setVisibleState(showCorpUpsell)
        }

        // Runtime location permissions exist only from API 23. registerForActivityResult is called
        // here because it must run before the fragment reaches STARTED, and onViewCreated comes
        // before onStart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val callbacks = NearbyFragmentCallbacks(this)
            val context = context
            if (context != null) {
                val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                if (!LocationManagerCompat.isLocationEnabled(manager)) {
                    // Location services off calls onRefresh, fine permission calls
                    // onSecondaryAction, coarse-only calls onDismiss, and otherwise a permission
                    // flow is launched.
                    callbacks.onRefresh()
                } else {
                    val hasFineLocationPermission = ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                    val hasCoarseLocationPermission =
                        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    if (hasFineLocationPermission == PackageManager.PERMISSION_GRANTED) {
                        callbacks.onSecondaryAction()
                    } else if (hasCoarseLocationPermission == PackageManager.PERMISSION_GRANTED) {
                        callbacks.onDismiss()
                    } else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // Display location prompt with directions
                        val locationRequest =
                            registerForActivityResult(
                                ActivityResultContracts.StartActivityForResult(),
                                FragmentLocationPermissionCallback(this, callbacks) as ActivityResultCallback<ActivityResult>
                            )
                        // When a rationale is due, LocationRequestActivity is opened and its
                        // result goes to FragmentLocationPermissionCallback.
                        getContext()?.let {
                            locationRequest.launch(Intent(it, LocationRequestActivity::class.java), null)
                        }
                    } else {
                        // First time we request permission
                        val locationRequest =
                            registerForActivityResult(
                                ActivityResultContracts.RequestMultiplePermissions(),
                                LocationPermissionCallback(callbacks) as ActivityResultCallback<Map<String, Boolean>>
                            )
                        // First request asks for fine and coarse together, and the granted map
                        // goes to LocationPermissionCallback.
                        locationRequest.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), null)
                    }
                }
            }
        }
        // Tied to viewLifecycleOwner, so the observer is dropped with the view and added again
        // when it is recreated.
        viewModel.permitsResponse.observe(viewLifecycleOwner, Observer {
            this@ChooseLocationNearbyFragment.onNearbyLocationsChanged(it)
        })

    }
}
