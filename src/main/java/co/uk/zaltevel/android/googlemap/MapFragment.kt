/*
 * Wraps a child SupportMapFragment. Once the map is ready, it is styled and configured, given a
 * default camera and a marker collection, and its camera, long-press and load events are forwarded
 * to mapListener. The caller must set mapListener before the map is ready. center, zoomToBounds
 * and moveCameraTo dereference map, so they work only after onMapReady, while addMarker simply
 * does nothing until then. loadGeoJson styles line and polygon features from their stroke and fill
 * properties before adding the layer to the map.
 */
package co.uk.zaltevel.android.googlemap

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import co.uk.zaltevel.android.PaymentDefaults
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.MapUtils
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.MarkerManager
import com.google.maps.android.data.geojson.GeoJsonLayer
import com.google.maps.android.data.geojson.GeoJsonLineStringStyle
import com.google.maps.android.data.geojson.GeoJsonPolygonStyle
import org.json.JSONObject

class MapFragment : Fragment(), OnMapReadyCallback {
    private val mapUtils = MapUtils()
    /**
     * Must be assigned before onMapReady runs, because that method calls it directly.
     */
    lateinit var mapListener: MapListener

    /**
     * Both stay null until onMapReady; addMarker depends on the collection.
     */
    private var markerManager: MarkerManager? = null
    private var miscMarkerCollection: MarkerManager.Collection? = null

    private var map: GoogleMap? = null
    private lateinit var mapFragment: SupportMapFragment

    /**
     * Current camera target; throws while map is still null.
     */
    val center: LatLng
        get() = map!!.cameraPosition.target

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_google_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout must hold a SupportMapFragment with this id, or the cast throws.
        mapFragment = childFragmentManager.findFragmentById(R.id.map_fragment) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.map = googleMap

        // Styling, the permission check and the icon steps need a context and are skipped when
        // detached; the camera setup and listeners below still run.
        context?.let {
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(it, R.raw.map_style))

            googleMap.uiSettings.isZoomControlsEnabled = false
            googleMap.uiSettings.isMapToolbarEnabled = false
            googleMap.uiSettings.isCompassEnabled = true
            googleMap.uiSettings.setAllGesturesEnabled(true)
            googleMap.uiSettings.isMyLocationButtonEnabled = false

            // The my-location layer is enabled only when fine location is granted, since enabling
            // it without that permission throws a SecurityException.
            if (ActivityCompat.checkSelfPermission(it, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.isMyLocationEnabled = true
            }

            // Converts 30dp to pixels for the bottom padding, for example 60 px at density 2.0.
            val marginPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, resources.displayMetrics).toInt()

            googleMap.setPadding(0, 0, 0, marginPadding)

            mapUtils.createBitmapDescriptor(requireContext(),
                    R.drawable.ic_pin_busy)
            mapUtils.createBitmapDescriptor(requireContext(),
                    R.drawable.ic_pin_moderate)
            mapUtils.createBitmapDescriptor(requireContext(),
                    R.drawable.ic_pin_quiet)
            mapUtils.createBitmapDescriptor(requireContext(),
                    R.drawable.ic_pin_unknown)
            mapUtils.createBitmapDescriptor(requireContext(),
                    R.drawable.ic_pin_charging_point)
            mapUtils.createBitmapDescriptor(requireContext(),
                    R.drawable.ic_pin_charging_point_selected)
            mapUtils.createBitmapDescriptor(requireContext(),
                    R.drawable.ic_pin_selected)
        }

        // Starts at the default location at zoom 5; moveCamera jumps there without animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(PaymentDefaults.helper.getDefaultLocation(), 5f))

        markerManager = MarkerManager(googleMap)
        // Markers added by addMarker all go into this single collection.
        miscMarkerCollection = markerManager!!.Collection()

        googleMap.setOnCameraMoveStartedListener { reason ->
            onMapCameraChanged(reason)
        }

        googleMap.setOnCameraMoveListener(EmptyMapListener.instance)

        googleMap.setOnMarkerClickListener(MarkerClickConsumer.instance)

        googleMap.setOnMapLongClickListener { mapListener.onLocationSelected(it) }

        // Called last, so the listener sees a fully configured map and can use the public methods.
        mapListener.onMapLoaded()
    }

    /**
     * Turns the start reason into two flags, so a developer animation gives both false; zoom falls
     * back to 0 if map is null.
     */
    private fun onMapCameraChanged(reason: Int) {
        val mapListener = mapListener
        val isGesture = reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE
        val isApiAnimation = reason == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION
        val map = map
        mapListener.onCameraChanged(
            isGesture, isApiAnimation,
            map?.cameraPosition?.zoom ?: 0f
        )
    }

    /**
     * map is passed to GeoJsonLayer as it stands, so this is meant for use after onMapReady. Each
     * feature needs the string properties stroke and stroke-width, and polygons also need fill and
     * fill-opacity; other geometry types keep the default style.
     */
    fun loadGeoJson(onMapFeatureCollection: JSONObject) {
        val geoJsonLayer = GeoJsonLayer(map, onMapFeatureCollection)
        for (feature in geoJsonLayer.features) {
            val geometryType = feature.geometry.geometryType
            when (geometryType) {
                "LineString" -> {
                    val lineStringStyle = GeoJsonLineStringStyle()
                    // stroke must be a colour string that Color.parseColor accepts, such as
                    // #RRGGBB, or it throws IllegalArgumentException.
                    lineStringStyle.setColor(Color.parseColor(feature.getProperty("stroke")))
                    val strokeWidth = feature.getProperty("stroke-width")
                    // stroke-width is in dp; for example, 2 becomes 6 px at density 3.0.
                    lineStringStyle.setWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth.toFloat(), resources.displayMetrics))
                    feature.setLineStringStyle(lineStringStyle)
                }
                "Polygon" -> {
                    val polygonStyle = GeoJsonPolygonStyle()
                    polygonStyle.setStrokeColor(Color.parseColor(feature.getProperty("stroke")))
                    val strokeWidth = feature.getProperty("stroke-width")
                    polygonStyle.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth.toFloat(), resources.displayMetrics))

                    val fillColor = feature.getProperty("fill")
                    val fillOpacity = feature.getProperty("fill-opacity")
                    // Scales opacity from the range 0..1 to 0..255 by truncation; for example, 0.5
                    // gives 127, which is hex 7f.
                    val fillOpacityInt = (fillOpacity.toDouble() * 255).toInt()
                    // Alpha channel must always be two hex digits
                    val hex = Integer.toHexString(fillOpacityInt).padStart(2, '0')
                    // Builds #AARRGGBB by replacing the leading # of fill, so opacity 0.5 with
                    // fill #00ff00 gives #7f00ff00; fill must have six hex digits after the #.
                    polygonStyle.setFillColor(Color.parseColor("#$hex${fillColor.substring(1)}"))

                    feature.setPolygonStyle(polygonStyle)
                }
            }
        }
        // The layer is added only after every feature has been styled.
        geoJsonLayer.addLayerToMap()
    }

    fun zoomToBounds(bounds: LatLngBounds) {
        // 100 is the padding in pixels around the bounds, and the move is animated.
        map!!.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
    }

    fun moveCameraTo(latLng: LatLng, zoomLevel: Float) {
        map!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel))
    }

    /**
     * Does nothing until onMapReady creates the collection; zIndex 1 draws these markers above
     * markers with the default zIndex of 0.
     */
    fun addMarker(latLng: LatLng, icon: BitmapDescriptor) {
        val collection = miscMarkerCollection
        collection?.let {
            val markerOptions = MarkerOptions()
            markerOptions.position(LatLng(latLng.latitude, latLng.longitude))
            markerOptions.icon(icon)
            markerOptions.zIndex(1f)
            it.addMarker(markerOptions)
        }
    }

    @Keep
    companion object {
        fun newInstance(): MapFragment {
            return MapFragment()
        }

    }
}
