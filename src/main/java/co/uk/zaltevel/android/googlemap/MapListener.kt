/*
 * Callbacks that MapFragment sends for map load, the start of a camera move and long-press
 * selection.
 */
package co.uk.zaltevel.android.googlemap

import com.google.android.gms.maps.model.LatLng

interface MapListener {
    fun onMapLoaded()
    fun onCameraChanged(isGesture: Boolean, isApiAnimation: Boolean, zoom: Float)
    fun onLocationSelected(latLng: LatLng?)
}
