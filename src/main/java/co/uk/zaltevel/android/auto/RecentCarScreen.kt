/*
 * Shows the user's recent parking zones on a car screen. Starting the screen requests the zones
 * and then a location to go with them. The result or the error is stored in fields that
 * onGetTemplate reads to pick a loading pane, an error message, an empty-state message or the zone
 * list, and each change calls invalidate so the host asks for a new template. Picking a zone logs
 * an analytics event and pushes a details screen.
 */
package co.uk.zaltevel.android.auto

import android.location.Location
import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.CarColor
import androidx.car.app.model.ItemList
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Pane
import androidx.car.app.model.PaneTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.LifecycleOwner
import api.model.response.ZonesResponse
import app.account.model.ParkingZone
import app.api.RecentZonesRequest
import co.uk.zaltevel.android.Locale
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.model.ActionType
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.ZoneUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.internal.util.ScalarSynchronousObservable
import rx.schedulers.Schedulers
import util.car.CarIcons

class RecentCarScreen(context: CarContext) : BaseScreen(context) {

    /**
     * Stays false until the request succeeds or fails; while false, onGetTemplate shows only the
     * loading pane.
     */
    private var loaded = false
    /**
     * Only a non-null, non-empty message makes the error template win; null or an empty string
     * falls through to the zone checks.
     */
    private var errorMessage: String? = null
    /**
     * Read only once loaded is true; if the loaded value is null, zones?.size == 0 is false and
     * the list branch renders zones.orEmpty(), an empty list.
     */
    private var zones: ArrayList<ParkingZone>? = ArrayList()
    /**
     * Held so onStop can cancel the pending request chain.
     */
    private var subscription: Subscription? = null
    private val autoUtils = AutoUtils()
    /**
     * Created in onStart before the request is subscribed, because resolveZones reads it.
     */
    private lateinit var locationTracker: LocationTracker
    private var lastLocation: Location? = null

    /**
     * Registers the screen as its own lifecycle observer so the onStart and onStop overrides below
     * run with its lifecycle.
     */
    init {
        lifecycle.addObserver(this)
    }

    /**
     * Branches are checked in order: loading, error, empty, list. For example, a failed request
     * with message text shows the error even though zones still holds its initial empty list.
     */
    override fun onGetTemplate(): Template {
        return if (!loaded) {
            val pane = Pane.Builder()
                .setLoading(true)
                .build()
            PaneTemplate.Builder(pane)
                .setTitle(carContext.getString(R.string.auto_loading))
                .setHeaderAction(Action.BACK)
                .build()
        } else if (errorMessage?.isEmpty() == false) {
            MessageTemplate.Builder(errorMessage!!)
                .setTitle(carContext.getString(R.string.auto_recents))
                .setHeaderAction(Action.BACK)
                .addAction(Action.Builder()
                    .setTitle(carContext.getString(R.string.auto_see_nearby))
                    .setBackgroundColor(CarColor.GREEN)
                    .setIcon(CarIcons.toCarIcon(IconCompat.createWithResource(carContext, R.drawable.ic_navigate_white)))
                    .setOnClickListener(RecentNearbyClickListener(this))
                    .build())
                .build()
        } else if (zones?.size == 0) {
            MessageTemplate.Builder(carContext.getString(R.string.auto_see_recent_will_show))
                .setTitle(carContext.getString(R.string.auto_recents))
                .setHeaderAction(Action.BACK)
                .addAction(Action.Builder()
                    .setTitle(carContext.getString(R.string.auto_see_nearby))
                    .setBackgroundColor(CarColor.GREEN)
                    .setIcon(CarIcons.toCarIcon(IconCompat.createWithResource(carContext, R.drawable.ic_navigate_white)))
                    .setOnClickListener(RecentNearbyTapListener(this))
                    .build())
                .build()
        } else {
            val zoneList = ItemList.Builder()
            for (zone in zones.orEmpty()) {
                val zoneIcon = if (zone.isZoneTypeOne) {
                    val iconCompat = IconCompat.createWithResource(carContext, R.drawable.ic_auto_onstreet)
                    CarIcons.toCarIcon(iconCompat)
                } else {
                    val iconCompat = IconCompat.createWithResource(carContext, R.drawable.ic_auto_offstreet)
                    CarIcons.toCarIcon(iconCompat)
                }
                // Each row formats the zone number and name into one title and opens that zone's
                // details when tapped.
                zoneList.addItem(Row.Builder()
                    .setImage(zoneIcon)
                    .setTitle(carContext.getString(R.string.session_details_location_name_no_location, zone.zoneNumber, zone.zoneName))
                    .addText(autoUtils.buildZoneDescription(carContext, zone))
                    .setBrowsable(true)
                    .setOnClickListener { onZoneSelected(zone) }
                    .build()
                )
            }
            ListTemplate.Builder()
                .setTitle(carContext.getString(R.string.auto_recents))
                .setHeaderAction(Action.BACK)
                .setSingleList(zoneList
                    .build())
                .build()
        }
    }

    /**
     * Logs the picked zone's attributes before navigating; any chargeMethod other than the
     * buy-time value is logged as "Start stop".
     */
    private fun onZoneSelected(zone: ParkingZone) {
        val analytics = CompositeEventTracker.getInstance(carContext)
        val params = EventPropertiesBuilder().putString("Selected from", "Recent")
        params.putString("Availability", ZoneUtils().getBusynessLabel(zone.availability))
        params.putString("ULEZ zone", if (ZoneUtils().isUlezZone(zone)) "Yes" else "No")
        params.putString("Zone location", zone.zoneLocation)
        params.putString("Zone name", zone.zoneName)
        params.putString("Zone number", zone.zoneNumber)
        params.putString("Zone type", if (zone.chargeMethod == ActionType.BUYTIME.value) "Buy time" else "Start stop")
        analytics.track("auto_select_zone", params.params)

        // Relies on lastLocation, which onZonesLoaded sets before it sets loaded, so before any
        // zone row is built.
        pushScreen(LocationDetailsScreen(carContext, zone, lastLocation!!))
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        locationTracker = LocationTracker(carContext)
        // The request runs on the IO scheduler, while resolveZones and both callbacks run on the
        // main thread. flatMap hands each response and each emitted location to
        // LocationPairFunction, and the subscriber treats its result as a Pair.
        subscription = RecentZonesRequest(carContext, Locale.isoCode, 5)
            .execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap({ resolveZones(it as ZonesResponse) }, LocationPairFunction.INSTANCE)
            .subscribe({ onZonesLoaded(it as Pair<*, *>) }, { onZonesError(it as Throwable) })
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        // Stops delivery once the screen stops; the next onStart builds a new tracker and a new
        // request.
        subscription?.unsubscribe()
    }

    @Suppress("UNCHECKED_CAST")
    private fun onZonesLoaded(pair: Pair<*, *>) {
        // The pair's first item is taken as the zone list and its second as the location. Clearing
        // errorMessage lets a later success replace an earlier error.
        this.zones = pair.first as ArrayList<ParkingZone>?
        this.lastLocation = pair.second as Location?
        errorMessage = null
        loaded = true
        invalidate()
    }

    private fun onZonesError(e: Throwable) {
        // Setting loaded here too keeps a failed request from leaving the screen on the loading
        // pane.
        loaded = true
        errorMessage = UiUtils.getErrorMessage(e, carContext.getString(R.string.generic_sorry_error))
        invalidate()
    }

    // After the recent zones load, fetch the location to pair with them, or fail with the response's first error.
    private fun resolveZones(response: ZonesResponse): Observable<*> {
        return if (response.isSuccess) {
            if (locationTracker.hasLocationPermission()) {
                locationTracker.observeLocation()
            } else {
                // Without permission, one fallback location is emitted at once, so the zones still
                // load.
                ScalarSynchronousObservable.create(locationTracker.getFallbackLocation())
            }
        } else if (response.errors != null && !response.errors!!.isEmpty()) {
            Observable.error<Location>(Throwable(response.errors!![0].errorMessage))
        } else {
            Observable.error<Location>(Throwable(UiUtils.getGenericErrorMessage(carContext)))
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
