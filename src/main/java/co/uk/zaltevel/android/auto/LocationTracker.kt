/*
 * Supplies one location fix to the car screens. Permission is checked once, when the tracker is
 * built, and stored. observeLocation wraps a single last-known-location request to the fused
 * provider. A successful result is saved to preferences and emitted; a failed task or a null
 * result emits the default coordinates from getFallbackLocation instead. In both cases the stream
 * completes after one item, and each subscriber starts its own request.
 */
package co.uk.zaltevel.android.auto

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location

import androidx.car.app.CarContext
import androidx.core.content.ContextCompat

import co.uk.zaltevel.android.PaymentDefaults
import co.uk.zaltevel.android.managers.AppPreferences

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.tasks.Task

import rx.Observable
import rx.Subscriber

class LocationTracker(private val context: CarContext) {

    private val preferences: AppPreferences = AppPreferences(context)
    private val fusedClient: FusedLocationProviderClient = FusedLocationProviderClient(context)

    /**
     * Because this is checked only at construction, a permission granted later is seen only by a
     * new tracker; HomeCarScreen creates one on each start.
     */
    private val hasPermission: Boolean = ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.ACCESS_FINE_LOCATION
    ) == PackageManager.PERMISSION_GRANTED

    fun hasLocationPermission() = hasPermission
    fun getFallbackLocation(): Location {
        return Location("").apply {
            latitude = PaymentDefaults.helper.defaultLocation.latitude
            longitude = PaymentDefaults.helper.defaultLocation.longitude
        }
    }

    fun observeLocation(): Observable<Location> {
        return Observable.create(::requestLocationUpdate)
    }

    private fun requestLocationUpdate(subscriber: Subscriber<in Location>) {
        fusedClient.lastLocation
            .addOnCompleteListener { onLocationTaskComplete(subscriber, it) }
    }

    private fun onLocationTaskComplete(subscriber: Subscriber<in Location>, task: Task<Location>) {
        val location: Location = if (task.isSuccessful) {
            task.result?.also { l ->
                preferences.setLatitude(l.latitude)
                preferences.setLongitude(l.longitude)
                // commit writes synchronously, before the fix is emitted.
                preferences.editor.commit()
            } ?: getFallbackLocation()
        } else {
            getFallbackLocation()
        }

        location.let {
            subscriber.onNext(location)
            subscriber.onCompleted()
        }
    }
}
