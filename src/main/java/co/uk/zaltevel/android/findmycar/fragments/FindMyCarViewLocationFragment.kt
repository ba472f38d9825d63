/*
 * Shows a parked vehicle's saved position on a child map, follows the user's position and displays
 * the distance between the two. onViewCreated adds a MapFragment child, and onAttachFragment
 * stores it and gives it mapListener. Once the map loads, that listener starts location updates,
 * observes the shared view model and wires the buttons. Each location fix is stored in
 * lastLocation. The first fix zooms the map to show both points, and every fix refreshes the
 * distance. Distance and bounds both need lastLocation and viewModel.vehicleLocation.value to be
 * set; onPause and onResume stop and restart the updates.
 */
package co.uk.zaltevel.android.findmycar.fragments

import android.location.Location
import android.os.Looper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.findmycar.FindMyCarView
import co.uk.zaltevel.android.googlemap.MapFragment
import co.uk.zaltevel.android.googlemap.MapListener
import co.uk.zaltevel.android.roomdb.VehicleLocation
import co.uk.zaltevel.android.roomdb.VehicleLocationRepository
import co.uk.zaltevel.android.model.DistanceUnit
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.MapUtils
import co.uk.zaltevel.android.utils.NavigationHelper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.snackbar.Snackbar
import java.util.concurrent.TimeUnit
import app.account.model.ParkingZone
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FindMyCarViewLocationFragment : Fragment() {

    @Keep
    companion object {
        const val DEFAULT_VALUE = 0
        /**
         * Updates are asked for every five minutes, but one can arrive as soon as one minute after
         * the last.
         */
        private val LOCATION_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(5)
        private val FASTEST_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(1)
    }

    private val viewModel: FindMyCarView by activityViewModels()
    private val navigationHelper = NavigationHelper()
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var locationRequest: LocationRequest
    private var mapUtils: MapUtils = MapUtils()
    private lateinit var distanceTextView: TextView
    private lateinit var resetMapButton: LinearLayout
    /**
     * Set in onAttachFragment and null until the child attaches, so every map call goes through ?.
     * and is skipped before then.
     */
    private var mapFragment: MapFragment? = null
    /**
     * The user's most recent fix; it stays null until the first callback, and that null is what
     * marks the first fix.
     */
    private var lastLocation: Location? = null

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            result.lastLocation?.let {
                // Only the first fix moves the camera, so later fixes never undo a user's panning
                // or zoom.
                if (lastLocation == null) {
                    // This is the first location returned so zoom the map to include it.
                    lastLocation = it
                    zoomMapToVehicleAndUser()
                } else {
                    lastLocation = it
                }
                updateDistanceText()
            }
        }
    }

    private val mapListener = object : MapListener {
        // Updates, observers and listeners start only here, so marker and GeoJSON calls reach a
        // map that has loaded.
        override fun onMapLoaded() {
            requestLocationUpdates()
            observeViewModel()
            setupListeners()
        }

        override fun onCameraChanged(reasonIsUser: Boolean, continuous: Boolean, zoom: Float) {
            // Only user-driven moves reveal the reset button; camera moves made in code leave it
            // as it is.
            if (reasonIsUser) {
                resetMapButton.visibility = View.VISIBLE
            }
        }

        override fun onLocationSelected(latLng: LatLng?) {
        }
    }

    private fun setupListeners() {
        view?.findViewById<Button>(R.id.edit_location_button)?.setOnClickListener(FindMyCarNavigateClickListener(this))
        resetMapButton.setOnClickListener { onResetMapClicked(it) }
    }

    private fun observeViewModel() {
        // Observers are tied to viewLifecycleOwner, so they are dropped when the view is
        // destroyed.
        viewModel.vehicleLocation.observe(viewLifecycleOwner) {
            showVehicleLocation(it)
        }
        viewModel.parkingZone.observe(viewLifecycleOwner) {
            renderZones(it)
        }
    }

    private fun renderZones(zone: ParkingZone) {
        // When a distance can't be computed from the two locations, the zone's own distance string
        // is shown in the same text view instead.
        if (lastLocation == null || viewModel.vehicleLocation.value == null) {
            view?.findViewById<TextView>(R.id.distance_text)?.text = zone.distance
        }

        val geoJson = JSONObject()
        val features = JSONArray()
        geoJson.put("type", "FeatureCollection")
        geoJson.put("features", features)
        // If the zone has no GeoJSON or no features, this returns before anything is loaded into
        // the map.
        if (zone.geoJson == null || zone.geoJson.features == null) {
            return
        }
        try {
            // The features arrive as a JSON array string; each feature's properties gets a zoneid,
            // so two features from zone Z both carry zoneid Z.
            val zoneGeoJson = JSONArray(zone.geoJson.features)
            for (i in 0 until zoneGeoJson.length()) {
                // A feature without a properties object throws here, which ends the loop at that
                // feature.
                zoneGeoJson.getJSONObject(i)
                        .getJSONObject("properties")
                        .put("zoneid", zone.zoneId)
                features.put(zoneGeoJson.getJSONObject(i))
            }
        } catch (e: JSONException) {
            // Malformed zone data is ignored; the features parsed so far are still shown.
        }
        // The same features array was already put above; this puts it again after the loop.
        geoJson.put("features", features)
        mapFragment?.loadGeoJson(geoJson)
    }

    private fun showVehicleLocation(vehicleLocation: VehicleLocation?) {
        if (vehicleLocation == null) {
            return
        }

        val latLng = LatLng(
                vehicleLocation.latitude,
                vehicleLocation.longitude
        )
        // The !! throws if createBitmapDescriptor returns null.
        mapFragment?.addMarker(
                latLng,
                mapUtils.createBitmapDescriptor(
                        requireContext(),
                        R.drawable.ic_pin_findmycar
                )!!
        )

        // The note view is made visible only when a note exists; otherwise it keeps its layout
        // visibility.
        vehicleLocation.note?.let { note ->
            view?.findViewById<TextView>(R.id.note_text)?.apply {
                text = note
                visibility = View.VISIBLE
            }
        }

        // Refresh the distance now that the vehicle location is known.
        updateDistanceText()

        // The click listener is rebound on each emission, so directions always use the latest
        // vehicle location.
        view?.findViewById<Button>(R.id.directions_button)?.setOnClickListener {
            onDirectionsClicked(vehicleLocation, it)
        }
    }

    private fun onResetMapClicked(view: View) {
        view.visibility = View.GONE
        zoomMapToVehicleAndUser()
    }

    private fun onDirectionsClicked(vehicleLocation: VehicleLocation, view: View) {
        // The event is tracked before the coordinates are passed to the navigation helper.
        CompositeEventTracker.getInstance(requireContext()).track("dude_wheres_my_car_directions", null)
        navigationHelper.navigateToLocation(
                requireActivity(),
                vehicleLocation.latitude,
                vehicleLocation.longitude
        )
    }

    private fun zoomMapToVehicleAndUser() {
        // Does nothing while the vehicle location is unknown. With a user fix, it frames both
        // points; without one, it centres on the vehicle at zoom 17.5.
        viewModel.vehicleLocation.value?.let { vehicleLocation ->
            lastLocation?.let {
                val bounds = LatLngBounds.Builder()
                bounds.include(LatLng(vehicleLocation.latitude, vehicleLocation.longitude))
                bounds.include(LatLng(it.latitude, it.longitude))
                val latLngBounds = bounds.build()
                mapFragment?.zoomToBounds(latLngBounds)
            } ?: run {
                mapFragment?.moveCameraTo(
                        LatLng(vehicleLocation.latitude, vehicleLocation.longitude),
                        17.5f
                )
            }
        }
    }

    private fun requestLocationUpdates() {
        locationRequest = LocationRequest.create().apply {
            apply {
                setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                setInterval(LOCATION_INTERVAL_MILLIS)
                setFastestInterval(FASTEST_INTERVAL_MILLIS)
            }
        }
        // A new client is made on each call, and this field is the one onPause uses to remove the
        // callback.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())
        // Results are delivered on the main looper, so the callback can update views directly.
        fusedLocationClient.requestLocationUpdates(
                locationRequest,
                locationCallback,
                Looper.getMainLooper()
        )
    }

    fun updateDistanceText() {
        // Without both locations the distance view is hidden rather than left showing a stale
        // value.
        if (lastLocation == null || viewModel.vehicleLocation.value == null) {
            distanceTextView.visibility = View.GONE
            return
        }
        // activity is checked first because requireActivity throws when the fragment is detached.
        if (activity == null || requireActivity().isFinishing) {
            return
        }

        // This Location exists only to hold the vehicle coordinates for distanceTo.
        val location = Location("").apply {
            longitude = viewModel.vehicleLocation.value!!.longitude
            latitude = viewModel.vehicleLocation.value!!.latitude
        }

        val distanceText = navigationHelper.formatDistance(
                requireActivity(),
                DistanceUnit.MILE.fromKm(
                        (lastLocation!!.distanceTo(location) / 1000).toDouble()
                )
        )
        distanceTextView.text = distanceText
        distanceTextView.visibility = View.VISIBLE
    }

    override fun onAttachFragment(fragment: Fragment) {
        // Only a MapFragment child is captured and given the listener; other children are ignored.
        if (fragment is MapFragment) {
            mapFragment = fragment
            fragment.mapListener = mapListener
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.activity_findmycar_view_location, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Stops fixes while paused, so the callback does not run against a paused view.
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    override fun onResume() {
        super.onResume()
        // onResume runs before any onPause, so fusedLocationClient is set before onPause removes
        // updates.
        requestLocationUpdates()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation the child manager may already hold the map under this tag, so it is
        // added only when absent.
        if (childFragmentManager.findFragmentByTag("MAP_FRAGMENT_TAG") == null) {
            childFragmentManager.beginTransaction().run {
                add(R.id.fragment_map_container, MapFragment.newInstance(), "MAP_FRAGMENT_TAG")
                commit()
            }
        }
        CompositeEventTracker.getInstance(requireContext()).track("dude_wheres_my_car_view", null)
        VehicleLocationRepository((requireActivity().application))
        distanceTextView = view.findViewById(R.id.distance_text)
        resetMapButton = view.findViewById(R.id.reset_map_button)
        // The "location_saved" flag shows a long snackbar over the map, anchored to the
        // information pane background.
        arguments?.let { args ->
            if (args.getBoolean("location_saved")) {
                val parent: FrameLayout = view.findViewById(R.id.fragment_map_container)
                val anchor: ImageView = view.findViewById(R.id.information_pane_background)
                Snackbar.make(
                        parent,
                        parent.resources.getText(R.string.find_my_car_location_updated),
                        Snackbar.LENGTH_LONG
                ).apply {
                    setAnchorView(anchor)
                    show()
                }
            }
        }
    }
}
