/*
 * Lets the user mark where their vehicle is parked by panning a map and adding an optional note,
 * then saves that position and moves on to the view screen. onViewCreated reuses or adds the child
 * MapFragment and attaches mapListener. Once the map reports it has loaded, the listener starts
 * observing the activity-scoped view model, binds the save button, centres the camera and reveals
 * the content. Saving reads the map centre and either updates the existing VehicleLocation or
 * inserts a new one built from the parking session's auditLink. The repository call runs on the IO
 * scheduler; on success the location is written back to the view model and the fragment navigates
 * away. The save button has no click listener until onMapLoaded runs, so no save can start before
 * the map is ready.
 */
package co.uk.zaltevel.android.findmycar.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.findmycar.FindMyCarView
import co.uk.zaltevel.android.googlemap.MapFragment
import co.uk.zaltevel.android.googlemap.MapListener
import co.uk.zaltevel.android.roomdb.VehicleLocation
import co.uk.zaltevel.android.roomdb.VehicleLocationRepository
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import app.account.model.ParkingZone
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class FindMyCarSetLocationFragment : Fragment() {
    @Keep
    companion object {
        val TAG: String = FindMyCarSetLocationFragment::class.java.simpleName
    }
    /**
     * Scoped to the activity, so vehicleLocation, parkingZone and parkingSession are shared with
     * other fragments hosted by the same activity.
     */
    private val viewModel: FindMyCarView by activityViewModels()
    private lateinit var map: MapFragment
    private lateinit var vehicleRepo: VehicleLocationRepository
    private lateinit var saveButton : Button
    private lateinit var noteInputEditText : TextInputEditText
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_findmycar_set_location, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reuses a map fragment already in the container, such as one restored by the child
        // fragment manager, and adds a new one only when none is found, so two maps are never
        // stacked.
        map = (childFragmentManager.findFragmentById(R.id.fragment_map_container) ?:
        MapFragment.newInstance().also {
            childFragmentManager.beginTransaction().add(R.id.fragment_map_container, it, "MAP_FRAGMENT_TAG").commit()
        }) as MapFragment
        map.mapListener = mapListener
        CompositeEventTracker.getInstance(requireContext()).track("dude_wheres_my_car_view", null)
        vehicleRepo = VehicleLocationRepository(requireActivity().application)
        val noteLayout = view.findViewById<TextInputLayout>(R.id.note_layout)
        noteInputEditText = view.findViewById(R.id.note_input)
        saveButton = view.findViewById(R.id.save_button)
    }


    private fun bindSaveButton() {
        saveButton.setOnClickListener(this::onSaveClicked)
    }
    private fun observeViewModel() {
        viewModel.vehicleLocation.observe(viewLifecycleOwner, this::showNote)
        viewModel.parkingZone.observe(viewLifecycleOwner, this::displayZones)
    }

    /**
     * The argument means "loading", so false shows main_content and hides the container.
     */
    private fun toggleLoading(isLoading: Boolean) {
        setContentVisible(isLoading)
    }

    // Centres the map on the saved vehicle location, or on the parking zone when none is saved yet
    private fun moveMapToVehicle() {
        // A saved vehicle location takes priority: apply returns its non-null receiver, so the
        // parking-zone branch runs only when no location exists. Both branches use zoom 17.5.
        viewModel.vehicleLocation.value?.apply {
            map.moveCameraTo(LatLng(latitude, longitude), 17.5f)
        } ?: viewModel.parkingZone.value?.apply {
            map.moveCameraTo(LatLng(latitude.toDouble(), longitude.toDouble()), 17.5f)
        }
    }
    // Tags every zone feature with the zone id before handing the GeoJSON to the map
    private fun displayZones(zone: ParkingZone) {
        // Nothing is loaded when the zone has no geoJson or no features.
        zone.geoJson?.features?.let { zoneFeatures ->
            JSONObject().apply {
                val newFeatures = JSONArray()
                try {
                    // The features are parsed from their string form. If parsing fails, or a
                    // feature has no "properties" object, the loop stops and only the features
                    // tagged so far are loaded.
                    val features = JSONArray(zoneFeatures)
                    for (i in 0 until features.length()) {
                        val feature = features.getJSONObject(i)
                        val properties = feature.getJSONObject("properties")
                        properties.put("zoneid", zone.zoneId.toInt())
                        newFeatures.put(feature)
                    }
                } catch (ignored: JSONException) {}
                // The object passed to the map contains only this features array.
                put("features", newFeatures)
                map.loadGeoJson(this)
            }
        }
    }
    private fun onSaveClicked(view: View) {
        // Shows the loading container for the duration of the save.
        setContentVisible(true)
        // The saved position is whatever point is at the centre of the map, not a tapped point.
        val location = map.center
        val vehicleLocation: VehicleLocation
        if (viewModel.vehicleLocation.value != null) {
            // The object held by the view model is changed in place.
            vehicleLocation = viewModel.vehicleLocation.value!!
            vehicleLocation.latitude = location.latitude
            vehicleLocation.longitude = location.longitude
        } else {
            // A first save requires parkingSession and its auditLink to be non-null; otherwise the
            // !! operators throw.
            vehicleLocation = VehicleLocation(viewModel.parkingSession.value!!.auditLink!!, location.latitude, location.longitude)
        }
        val eventPropertiesBuilder = EventPropertiesBuilder()
        // An empty field leaves any existing note unchanged, so clearing the text on an edit does
        // not remove the note.
        if (!noteInputEditText.text.isNullOrEmpty()) {
            vehicleLocation.note = noteInputEditText.text.toString()
            eventPropertiesBuilder.putString("Note added", "Yes")
        } else {
            eventPropertiesBuilder.putString("Note added", "No")
        }
        // The same null check decides both the analytics event name here and the update-or-insert
        // choice below, so "edit" is always paired with an update.
        viewModel.vehicleLocation.value?.also {
            CompositeEventTracker.getInstance(requireContext()).track("dude_wheres_my_car_edit", eventPropertiesBuilder.params)
        } ?: CompositeEventTracker.getInstance(requireContext()).track("dude_wheres_my_car_set", eventPropertiesBuilder.params)
        val saveVehicle : Observable<*>
        if (viewModel.vehicleLocation.value != null) {
            saveVehicle = Observable.create { subscriber -> VehicleLocationRepository.subscribeUpdate(vehicleRepo, vehicleLocation, subscriber) }
        } else {
            saveVehicle = Observable.create { subscriber -> VehicleLocationRepository.subscribeInsert(vehicleRepo, vehicleLocation, subscriber) }
        }
        // Repository work runs off the main thread, and the result comes back on the main thread
        // so views can be touched. Failures go to SetLocationErrorHandler with this fragment.
        saveVehicle
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSaveComplete(vehicleLocation, it) }, SetLocationErrorHandler(this))
    }

    private fun showNote(vehicleLocation: VehicleLocation?) {
        // A null location or a null note leaves whatever is already in the field.
        vehicleLocation?.note?.also {
            noteInputEditText.setText(it)
        }
    }
    /**
     * The repository result is not used; the location passed in is what gets stored in the view
     * model.
     */
    private fun onSaveComplete(vehicleLocation: VehicleLocation, data: Any?) {
        setContentVisible(false)
        viewModel.vehicleLocation.value = vehicleLocation
        val bundle = Bundle()
        // Tells the destination screen that it was reached after a successful save.
        bundle.putBoolean("location_saved", true)
        findNavController().navigate(R.id.action_findMyCarSetFragment_to_findMyCarViewFragment, bundle)
    }

    private fun setContentVisible(isLoading: Boolean) {
        requireView().findViewById<View>(R.id.main_content).apply {
            visibility = if (!isLoading) View.VISIBLE else View.GONE
        }
        requireView().findViewById<View>(R.id.container).apply {
            visibility = if (isLoading) View.VISIBLE else View.GONE
        }
    }
    private val mapListener = object : MapListener {
        override fun onMapLoaded() {
            observeViewModel()
            bindSaveButton()
            moveMapToVehicle()
            toggleLoading(false)
        }

        // Camera moves are ignored here; the centre is read only when save is pressed.
        override fun onCameraChanged(isUserGesture: Boolean, hasZoomChanged: Boolean, zoom: Float) {}

        override fun onLocationSelected(latLng: LatLng?) {}
    }
}
