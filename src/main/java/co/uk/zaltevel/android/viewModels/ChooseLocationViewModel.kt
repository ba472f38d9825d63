/*
 * Drives a location chooser screen. It loads nearby zones for a device location, details for one
 * zone and the user's favourites, and publishes each response through LiveData on the main thread.
 * Nearby loading is throttled by shouldRefreshLocation, which compares the time since the last
 * successful load and the distance from the stored location. User picks become PermitState or
 * ZoneState objects on permitSelection and zoneSelection, mostly after an analytics event, and the
 * create…Intent methods choose which activity to open for a permit or a favourite. Remote config
 * picks the nearby endpoint and its search radius.
 */
package co.uk.zaltevel.android.viewModels

import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import co.uk.zaltevel.android.FavouriteLoadingActivity
import co.uk.zaltevel.android.ZoneLoadingActivity
import co.uk.zaltevel.android.booking.SelectPermitZoneActivity
import co.uk.zaltevel.android.chooseLocation.ChooseLocationNearbyFragment
import co.uk.zaltevel.android.chooseLocation.NearbyLocationsLoader
import co.uk.zaltevel.android.chooseLocation.analytics.ChooseLocationAnalytics
import co.uk.zaltevel.android.chooseLocation.state.PermitDirectionsToZoneState
import co.uk.zaltevel.android.chooseLocation.state.PermitParkingState
import co.uk.zaltevel.android.chooseLocation.state.PermitShowOnMapState
import co.uk.zaltevel.android.chooseLocation.state.PermitState
import co.uk.zaltevel.android.chooseLocation.state.ZoneDirectionsState
import co.uk.zaltevel.android.chooseLocation.state.ZoneFavouriteState
import co.uk.zaltevel.android.chooseLocation.state.ZoneParkingState
import co.uk.zaltevel.android.chooseLocation.state.ZoneShowMapState
import co.uk.zaltevel.android.chooseLocation.state.ZoneShowUlezState
import co.uk.zaltevel.android.chooseLocation.state.ZoneState
import co.uk.zaltevel.android.firstBooking.FirstBookingFlagChecker
import co.uk.zaltevel.android.model.ActionType
import co.uk.zaltevel.android.newbooking.NewBookingTariffActivity
import co.uk.zaltevel.android.remoteConfig.RemoteConfig
import co.uk.zaltevel.android.utils.Placeholder
import app.account.model.ParkingSession
import app.account.model.ParkingZone
import app.account.model.Permit
import api.model.response.PermitsResponse
import api.model.response.ZonesResponse
import app.api.CreateParkingRequest
import app.api.SearchRequest
import app.api.ZonesFromMapRequest
import co.uk.zaltevel.android.utils.ConnectionUtils
import evcharging.api.client.utils.RxErrors
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ChooseLocationViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Used by the select and confirm methods below to log picks before the new state is published.
     */
    private val analytics = ChooseLocationAnalytics(getApplication<Application>())

    private val remoteConfig = RemoteConfig.getInstance()
    private val placeholder = Placeholder()
    private val firstBookingFlagChecker = FirstBookingFlagChecker()

    /**
     * Observers react to the type of state object; each select method replaces the value with a
     * new state wrapping the chosen permit.
     */
    val permitSelection = MutableLiveData<PermitState>()
    /**
     * Same pattern for zones: each confirm or select method puts a fresh ZoneState subtype here.
     */
    val zoneSelection = MutableLiveData<ZoneState>()

    val zonesResponse = MutableLiveData<ZonesResponse>()
    val searchRadius = MutableLiveData(0)
    val location = MutableLiveData<Location>()
    /**
     * Time in milliseconds of the last successful nearby load; the starting 0 makes the first
     * elapsed time large enough to pass both interval checks.
     */
    val lastLocationUpdate = MutableLiveData(0L)
    val permitsResponse = MutableLiveData<ZonesResponse>()
    val favouritesResponse = MutableLiveData<PermitsResponse>()
    val error = MutableLiveData<Throwable>()

    /**
     * postValue lets this be set from any thread; observers receive the value later on the main
     * thread.
     */
    private fun handleError(throwable: Throwable) {
        error.postValue(throwable)
    }

    /**
     * A successful reply with no zones gets a list holding only the requested zone, so after
     * success observers always have at least that zone; failed replies pass through unchanged.
     */
    private fun handleZonesResponse(zone: ParkingZone, response: ZonesResponse) {
        if (response.isSuccess && response.zones.isNullOrEmpty()) {
            response.zones = arrayListOf(zone)
        }

        zonesResponse.value = response
    }

    /**
     * The response is published even when it failed, but the timestamp and stored location advance
     * only on success, so a failed load does not hold back the next refresh.
     */
    private fun handleNearbyResponse(location: Location, response: ZonesResponse) {
        permitsResponse.value = response

        if (response.isSuccess) {
            lastLocationUpdate.value = System.currentTimeMillis()
            this.location.value = location
        }
    }

    /**
     * Null permits on success become an empty list, which loadFavourites then treats as a held
     * copy and does not refetch; a failed reply keeps null permits, so the next call asks again.
     */
    private fun handleFavouritesResponse(response: PermitsResponse) {
        if (response.isSuccess) {
            response.permits = response.permits ?: ArrayList()
        }

        favouritesResponse.value = response
    }

    fun loadNearbyZones(location: Location?) {
        // With no connection nothing is emitted, not even a re-post of the held response.
        if (!ConnectionUtils.isConnected(getApplication())) {
            return
        }

        if (shouldRefreshLocation(location) && location != null) {
            // The remote config value is read as a Long and narrowed to Int for both request
            // types.
            val searchRadius = remoteConfig.getLong("nearby_tab_search_radius").toInt()

            // The flag chooses between the zones microservice request, whose result is flatMapped
            // through ServiceFetchFunc and FavouriteMergeFunc, and CreateParkingRequest; both
            // paths end in the ZonesResponse that handleNearbyResponse receives.
            val request = if (remoteConfig.getBoolean("use_zone_microservice_endpoint")) {
                ZonesFromMapRequest(getApplication(),
                        remoteConfig.getString("zones_microservice_api_key"),
                        location.latitude,
                        location.longitude,
                        3,
                        searchRadius,
                        "miles",
                        false
                )
                    .execute()
                    .flatMap(ServiceFetchFunc(this), FavouriteMergeFunc.INSTANCE)
            }
            else {
                CreateParkingRequest(getApplication(), null,
                        "GB",
                        null,
                        location.latitude,
                        location.longitude,
                        3,
                        searchRadius
                )
                    .execute()
            }

            // Errors here go to RxErrors.errorHandler(), not to the error LiveData.
            request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response -> handleNearbyResponse(location, response) }, RxErrors.errorHandler())
        }
        else {
            // Setting the current value again makes LiveData notify active observers, so the
            // screen redraws from the held nearby results without a network call.
            permitsResponse.value = permitsResponse.value
        }
    }

    /**
     * A refresh needs at least FASTEST_INTERVAL ms since the last successful load, plus either
     * UPDATE_INTERVAL ms or a move of 20 metres or more; with no stored location the distance
     * defaults to 20 and counts as moved. Example: elapsed time at least FASTEST_INTERVAL but
     * below UPDATE_INTERVAL and a new fix 5 m away gives true && (false || false) = false, while
     * 25 m away gives true.
     */
    fun shouldRefreshLocation(location: Location?): Boolean {
        if (location == null) {
            return false
        }

        val timeElapsed = System.currentTimeMillis() - (lastLocationUpdate.value ?: 0)
        val isMinTimeElapsed = (timeElapsed >= ChooseLocationNearbyFragment.FASTEST_INTERVAL)
        val isMaxTimeElapsed = (timeElapsed >= ChooseLocationNearbyFragment.UPDATE_INTERVAL)
        val isDistanceChanged = ((this.location.value?.distanceTo(location) ?: 20f) >= 20)
        return isMinTimeElapsed && (isMaxTimeElapsed || isDistanceChanged)
    }

    fun loadZoneDetails(zone: ParkingZone?) {
        // A null zone does nothing; a non-null zone is also kept as the fallback entry for
        // handleZonesResponse.
        zone?.let {

            NearbyLocationsLoader(getApplication(), it.zoneNumber)
                .fetchLocations()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    handleZonesResponse(it, response)
                }, ErrorLogAction2.INSTANCE)
        }
    }

    fun loadFavourites() {
        if (favouritesResponse.value?.permits != null) {
            // We have a local copy, so let the listener update with the response
            favouritesResponse.value = favouritesResponse.value
        }
        else {
            // Fetched only when no permits list is held yet; failures reach the error LiveData
            // through handleError.
            SearchRequest(getApplication(), "GB", null, null)
                .execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response -> handleFavouritesResponse(response) }, { error -> handleError(error) })
        }
    }

    fun selectPermit(permit: Permit) {
        permitSelection.value = PermitDirectionsToZoneState(permit)
    }

    fun selectZone(zone: ParkingZone) {
        zoneSelection.value = ZoneDirectionsState(zone)
    }

    fun createPermitIntent(permit: Permit, context: Context): Intent? {
        // Sub-zones take priority and open zone selection; otherwise the first zone is logged and
        // used directly, and a permit with neither gives null, which callers must handle.
        return if (permit.subZones?.isNotEmpty() == true) {
            SelectPermitZoneActivity.createIntent(context, permit)
        } else if (permit.zones?.isNotEmpty() == true) {
            val zone = permit.zones[0]
            analytics.trackPermitZoneSelected(zone)
            ZoneLoadingActivity.createIntentToParkUsingPermit(context, permit, zone)
        } else {
            null
        }
    }

    fun selectPermitForTime(permit: Permit) {
        permitSelection.value = PermitShowOnMapState(permit)
    }

    /**
     * The view-on-map event is logged with the zone number and source before the state changes.
     */
    fun confirmZone(zone: ParkingZone, source: String) {
        val zoneLocation = zone.zoneNumber
        this.analytics.trackViewOnMap(zoneLocation, source)

        zoneSelection.value = ZoneShowMapState(zone, source)
    }

    fun confirmZoneNumber(zoneNumber: String, source: String) {
        analytics.trackUlezDialog(source, zoneNumber)
        zoneSelection.value = ZoneShowUlezState(zoneNumber)
    }

    fun confirmFavourite(favourite: ParkingSession, source: String) {
        val zone = favourite.zone

        analytics.trackZoneSelected(zone, source, fromFavourite = true)
        zoneSelection.value = ZoneFavouriteState(favourite, source)
    }

    fun selectPermitForRenewal(permit: Permit) {
        permitSelection.value = PermitParkingState(permit)
    }

    fun selectZoneWithDuration(zone: ParkingZone, source: String, duration: Int) {
        analytics.trackZoneSelected(zone, source, duration)
        zoneSelection.value = ZoneParkingState(zone, source, duration)
    }

    fun createFavouriteIntent(favourite: ParkingSession, context: Context): Intent {
        // With the first booking flow on, every favourite goes to ZoneLoadingActivity. Otherwise
        // the BUYTIME branch and the other branches choose alike: vehicle and duration open
        // FavouriteLoadingActivity, duration alone opens the tariff screen with that duration, and
        // neither opens it with only a zoneId extra.
        val intent = if (firstBookingFlagChecker.isFirstBookingFlowEnabled()) {
            ZoneLoadingActivity.createIntentUsingFavourite(context, favourite)
        }
        else {
            when {
                favourite.zone.chargeMethod == ActionType.BUYTIME.value -> {
                    // Duration unit and value are passed separately, with the value cut to Int by
                    // toInt.
                    if (favourite.duration != null && favourite.vehicle != null) {
                        FavouriteLoadingActivity.createIntent(context, favourite.zone.zoneId.toString(),
                                favourite.vehicle,
                                favourite.duration.unit,
                                favourite.duration.value.toInt())
                    }
                    else if (favourite.duration != null) {
                        NewBookingTariffActivity.newIntent(
                            context,
                            favourite.zone.zoneId,
                            favourite.duration)
                    }
                    else {
                        // zoneId is the only extra, so the tariff screen gets no preset duration.
                        Intent(context, NewBookingTariffActivity::class.java).apply {
                            putExtra("zoneId", favourite.zone.zoneId)
                        }
                    }
                }
                favourite.vehicle != null && favourite.duration != null -> {
                    FavouriteLoadingActivity.createIntent(context,
                    favourite.zone.zoneId.toString(), favourite.vehicle,
                    favourite.duration.unit, favourite.duration.value.toInt())
                }
                else -> {
                    if (favourite.duration != null) {
                        NewBookingTariffActivity.newIntent(
                                context,
                                favourite.zone.zoneId,
                                favourite.duration)
                    }
                    else {
                        Intent(context, NewBookingTariffActivity::class.java).apply {
                            putExtra("zoneId", favourite.zone.zoneId)
                        }
                    }
                }
            }
        }

        return intent
    }
}
