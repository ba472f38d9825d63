/*
 * Root car screen: a place-list map with nearby, recent and zone rows. On start it creates the
 * location tracker and, if fine-location permission is granted, subscribes for a location fix;
 * without permission it shows content at once. Until useDefaultLocation is true the template shows
 * only a loading state. Each location update stores the fix, sets the flag and calls invalidate,
 * so the host calls onGetTemplate again. The map is anchored on the last fix, or on
 * WESTMINSTER_LOCATION when no fix has arrived.
 */
package co.uk.zaltevel.android.auto

import android.location.Location

import androidx.annotation.Keep
import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.ActionStrip
import androidx.car.app.model.CarLocation
import androidx.car.app.model.ItemList
import androidx.car.app.model.Place
import androidx.car.app.model.PlaceListMapTemplate
import androidx.car.app.model.Template
import androidx.lifecycle.LifecycleOwner

import co.uk.zaltevel.android.R

import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker

import extensions.car.CarAppExtensions

import rx.Subscription

class HomeCarScreen(context: CarContext) : BaseScreen(context) {

    private var useDefaultLocation = false
    private var lastLocation: Location? = null
    private var locationSubscription: Subscription? = null
    /**
     * Assigned in onStart, so reading either field before the first start throws
     * UninitializedPropertyAccessException.
     */
    lateinit var eventTracker: CompositeEventTracker
    lateinit var locationTracker: LocationTracker

    init {
        lifecycle.addObserver(this)
    }

    private fun onLocationUpdate(location: Location) {
        lastLocation = location
        useDefaultLocation = true
        invalidate()
    }

    override fun onGetTemplate(): Template {
        val builder = PlaceListMapTemplate.Builder()
        builder.setHeaderAction(Action.APP_ICON)
        builder.setTitle(carContext.getString(R.string.app_name))

        // False only while a permitted location request is still pending.
        if (!useDefaultLocation) {
            builder.setLoading(true)
        } else {

            builder.setActionStrip(ActionStrip.Builder()
                .apply {
                    CarAppExtensions.addAction(this, SearchActionBlock(this@HomeCarScreen))
                }.build()
            )
            // With no fix, for example when permission is missing, the current-location marker
            // stays off and the fixed anchor is used.
            lastLocation?.let {
                builder.setCurrentLocationEnabled(true)
                builder.setAnchor(Place.Builder(CarLocation.create(it)).build())
            } ?: run {
                builder.setAnchor(Place.Builder(WESTMINSTER_LOCATION).build())
            }
            builder.setItemList(ItemList.Builder()
                .apply {
                    CarAppExtensions.addRow(this, NearbyRowBlock(this@HomeCarScreen))
                    CarAppExtensions.addRow(this, RecentRowBlock(this@HomeCarScreen))
                    CarAppExtensions.addRow(this, ZoneRowBuilder(this@HomeCarScreen))
                }.build()
            )
        }
        return builder.build()
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        eventTracker = CompositeEventTracker.getInstance(carContext)
        locationTracker = LocationTracker(carContext)
        if (locationTracker.hasLocationPermission()) {
            // The tracker emits one fix and then completes, so this handler runs at most once per
            // start.
            locationSubscription = locationTracker.observeLocation()
                .subscribe { onLocationUpdate(it) }
        } else {
            useDefaultLocation = true
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        // onStart subscribes again.
        locationSubscription?.unsubscribe()
        super.onStop(owner)
    }

    @Keep
    companion object {
        val WESTMINSTER_LOCATION: CarLocation = CarLocation.create(51.4966718, -0.1525767)
    }
}
