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

import h.r.a

class HomeCarScreen(context: CarContext) : BaseScreen(context) {

    /**
     * Stays false until a first fix arrives or permission turns out to be missing. While false,
     * only the title and header action are set.
     */
    private var useDefaultLocation = false
    private var lastLocation: Location? = null
    private lateinit var eventTracker: CompositeEventTracker
    private lateinit var locationTracker: LocationTracker

    init {
        lifecycle.a(this)
    }

    private fun onLocationUpdate(location: Location) {
        lastLocation = location
        // Every later fix also replaces lastLocation and rebuilds the template.
        useDefaultLocation = true
        o()
    }

    override fun q(): Template {
        val builder = PlaceListMapTemplate.Builder()
        builder.e(Action.a_4)
        builder.h(k().getString(R.string.app_name))

        if (!useDefaultLocation) {
            builder.g(true)
        } else {

            builder.b(ActionStrip.Builder()
                .apply {
                    a.a(this, SearchActionBlock(this@HomeCarScreen))
                }.b()
            )
            // With no fix yet, the anchor place falls back to WESTMINSTER_LOCATION.
            lastLocation?.let {
                builder.d(true)
                builder.c(Place.Builder(CarLocation.b(it)).a())
            } ?: run {
                builder.c(Place.Builder(WESTMINSTER_LOCATION).a())
            }
            builder.f(ItemList.Builder()
                .apply {
                    a.h(this, NearbyRowBlock(this@HomeCarScreen))
                    a.h(this, RecentRowBlock(this@HomeCarScreen))
                    a.h(this, ZoneRowBuilder(this@HomeCarScreen))
                }.b()
            )
        }
        return builder.a()
    }

    override fun h(owner: LifecycleOwner) {
        super.h(owner)
        // These lateinit fields are set only here, so reading them before this runs throws.
        eventTracker = CompositeEventTracker.getEventTracker(k())
        locationTracker = LocationTracker(k())
        // A new tracker is built on each call, so permission is checked afresh every time.
        if (locationTracker.hasLocationPermission()) {
            locationTracker.observeLocation()
                .v { onLocationUpdate(it) }
        } else {
            useDefaultLocation = true
        }
    }

    @Keep
    companion object {
        /**
         * Latitude 51.4966718, longitude -0.1525767.
         */
        val WESTMINSTER_LOCATION: CarLocation = CarLocation.a(51.4966718, -0.1525767)
    }
}
