/*
 * Shows parking zones near a point as a car map list, or a message when loading fails. Starting
 * the screen subscribes to the device location. Each fix is stored and triggers a zone request, at
 * the fixed map location if one was given and otherwise at the fix itself. Results arrive on the
 * main thread and update the loaded, zones and error state. They then call invalidate so the host
 * rebuilds the template from that state. Stopping drops location updates, and pausing drops the
 * pending zone request.
 */
package co.uk.zaltevel.android.auto

import android.location.Location
import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.ActionStrip
import androidx.car.app.model.CarLocation
import androidx.car.app.model.ItemList
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Place
import androidx.car.app.model.PlaceListMapTemplate
import androidx.car.app.model.Template
import androidx.lifecycle.LifecycleOwner
import api.model.response.ZonesResponse
import app.account.model.ParkingZone
import app.api.CreateParkingRequest
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.UiUtils
import extensions.car.CarAppExtensions
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Default arguments give Java callers overloads. With no map location the screen follows the
 * device, and isNearby only chooses the title text.
 */
class NearbyZonesScreen @JvmOverloads constructor(context: CarContext, private val mapLocation: Location? = null, private val isNearby: Boolean = true) : BaseScreen(context) {

    private lateinit var locationTracker: LocationTracker
    val autoUtils = AutoUtils()

    private var subscription: Subscription? = null
    private var locationSubscription: Subscription? = null
    /**
     * Stays false until the first zone response or error arrives, which keeps the template in its
     * loading state.
     */
    private var loaded = false
    private var errorMessage: String? = null
    var zones: List<ParkingZone>? = null

    var lastLocation: Location? = null

    init {
        // Registers the screen so that the onStart, onStop and onPause overrides below are
        // delivered.
        lifecycle.addObserver(this)
    }

    override fun onGetTemplate(): Template {
        var template: Template? = null
        PlaceListMapTemplate.Builder().let { builder ->
            builder.setTitle(carContext.getString(if (isNearby) R.string.nearby_locations_subheading else R.string.auto_search_results))
            builder.setHeaderAction(Action.BACK)
            val locationActionBuilder = ActionStrip.Builder()
                    .also { CarAppExtensions.addAction(it, SearchActionBuilder(this)) }
                    .build()
            builder.setActionStrip(locationActionBuilder)
            // There are three states: no result yet shows a spinner, a result without an error
            // shows the zone list, and an error message replaces the map with a message template.
            if (!loaded) {
                builder.setLoading(true)
                template = builder.build()
            } else if (errorMessage.isNullOrEmpty()) {
                val zoneItemBuilder = ItemList.Builder().apply(ZoneListBuilder(this)).build()
                builder.setItemList(zoneItemBuilder)
                builder.setCurrentLocationEnabled(true)
                val placeBuilder: Place
                // The anchor is the requested map location when one is given. Otherwise it is
                // lastLocation, which the location callback sets before any request is made, so it
                // is set once a successful result has loaded.
                if (mapLocation != null) {
                    val carLocation: CarLocation = CarLocation.create(mapLocation.latitude, mapLocation.longitude)
                    placeBuilder = Place.Builder(carLocation).build()
                } else {
                    val carMapLocation = CarLocation.create(lastLocation!!)
                    placeBuilder = Place.Builder(carMapLocation).build()
                }
                builder.setAnchor(placeBuilder)
                template = builder.build()
            } else {
                template = MessageTemplate.Builder(errorMessage!!)
                    .setTitle(carContext.getString(if (isNearby) R.string.nearby_locations_subheading else R.string.auto_search_results))
                    .setHeaderAction(Action.BACK)
                    .build()
            }

        }
        return template!!
    }

    private fun loadZones(location: Location) {
        // Requests run on the IO scheduler and deliver on the main thread, so state changes and
        // invalidate happen there.
        subscription = CreateParkingRequest(carContext, null, "GB", null, location.latitude, location.longitude, 5, 5)
                .request()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response -> onZonesResult(response) }, { error -> onZonesError(error) })
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        locationTracker = LocationTracker(carContext)
        val locationObservable = locationTracker.observeLocation()
        locationSubscription = locationObservable.subscribe({ location ->
            lastLocation = location
            // A fixed map location is queried again on every location fix, even though the anchor
            // does not move.
            if (mapLocation != null) {
                loadZones(mapLocation)
            } else {
                loadZones(location)
            }
        }, { error -> onZonesError(error) })
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        // onStart subscribes again.
        locationSubscription?.unsubscribe()
    }

    override fun onPause(owner: LifecycleOwner) {
        // Cancels only the zone request; the location subscription keeps running until onStop.
        subscription?.unsubscribe()
    }

    private fun onZonesResult(response: ZonesResponse) {
        val errors = response.errors
        loaded = true
        // The failure text comes from the first reported error when it is present and non-empty;
        // otherwise it falls back to the generic apology string.
        if (response.isSuccess) {
            zones = response.zones
            errorMessage = null
        } else if (errors != null && errors.isNotEmpty() && errors[0].errorMessage != null && errors[0].errorMessage!!.isNotEmpty()) {
            errorMessage = errors[0].errorMessage
        } else {
            errorMessage = carContext.getString(R.string.generic_sorry_error)
        }
        invalidate()
    }

    private fun onZonesError(error: Throwable) {
        loaded = true
        // Location and request errors also end the loading state, so the message is shown instead
        // of a spinner that never stops.
        errorMessage = UiUtils.getErrorMessage(error, carContext.getString(R.string.generic_sorry_error))
        invalidate()
    }
}
