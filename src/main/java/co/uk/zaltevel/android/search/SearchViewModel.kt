/*
 * Searches for parking zones and places and publishes the outcome through LiveData: zoneResults
 * for lists, selectedZone for a single zone, geocodeResult for an address, and the noResults and
 * loading flags. search debounces typing by cancelling the previous run and waiting 400 ms, loads
 * recent results, then either fetches autocomplete results or reuses the recent ones. updateSearch
 * handles a submitted query and picks a zone-code search for digits, the search pipeline when
 * autocomplete is on, or otherwise a geocode or radius search. singleResultMode decides whether a
 * match means one recent result or none, and showOnlyActive is passed to AddressLookup.
 */
package co.uk.zaltevel.android.search

import android.app.Application
import android.location.Address
import android.location.Geocoder
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.account.model.ParkingZone
import co.uk.zaltevel.android.checkout.AddressLookup
import co.uk.zaltevel.android.pojos.SearchObject
import co.uk.zaltevel.android.utils.CrashLogger
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SearchViewModel(application: Application, private val crashlyticsHelper: CrashLogger,
                      private val singleResultMode: Boolean,
                      private val showOnlyActive: Boolean): AndroidViewModel(application) {


    /**
     * This radius goes to searchZones only when the device has no geocoder.
     */
    val searchRadius = 30
    /**
     * Autocomplete runs only for non-digit queries of at least this length, so "ab" stays on
     * recent results while "abc" queries autocomplete.
     */
    val minQueryLength = 3

    val zoneResults = MutableLiveData<ArrayList<SearchObject>>()
    val noResults = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()

    private val searchModel = SearchModel()

    /**
     * The subscription is held so that a newer search or onCleared can cancel a pending run.
     */
    private var searchSubscription: Subscription? = null

    val geocodeResult = MutableLiveData<Pair<String, Address>?>()
    val selectedZone = MutableLiveData<ParkingZone>()

    fun search(searchString: String, currentLatLng: LatLng, autocompleteEnabled: Boolean) {

            // The isNotEmpty check is needed because TextUtils.isDigitsOnly returns true for an
            // empty string.
            val isDigits = searchString.isNotEmpty() && TextUtils.isDigitsOnly(searchString)

            // Cancelling during the 400 ms delay means that in a quick burst of edits only the
            // last edit runs.
            searchSubscription?.unsubscribe()
            searchSubscription = Observable.just(SearchHolder(searchString, currentLatLng, null))
                    .delay(400, TimeUnit.MILLISECONDS)
                    .flatMap { holder -> searchModel.getRecentResults(getApplication(), holder.searchTerm, holder.currentLocation, singleResultMode) }
                    .flatMap { holder ->

                        val matched = if (singleResultMode) {
                            // In single-result mode, a match means exactly one recent result.
                            holder.recentResults?.size == 1
                        } else {
                            // otherwise a match is when we have no results
                            holder.recentResults?.size == 0
                        }


                        // postValue is needed because delay moves the chain to a background
                        // scheduler. The flag is true only for a digit query that matched, and
                        // every other query clears it.
                        noResults.postValue(isDigits && matched)

                        // Example: "Main" with autocomplete on is 4 characters, at least 3, so
                        // autocomplete runs. "123" that matched emits an empty list. Anything else
                        // passes the recent list on, and !! throws if that list is null.
                        return@flatMap if (autocompleteEnabled && !isDigits && holder.searchTerm.length >= minQueryLength) {
                            searchModel.getAutocompleteResults(getApplication(), holder.searchTerm, holder.currentLocation)
                        } else if (isDigits && matched) {
                            Observable.just(ArrayList<SearchObject>())
                        } else {
                            Observable.just(holder.recentResults!!)
                        }
                    }
                    .subscribe({
                        // An empty list leaves zoneResults as it was. For non-digit queries it
                        // also sets loading to true.
                        if (it.size > 0) {
                            loading.postValue(false)
                            zoneResults.postValue(it)
                        } else if (!isDigits) {
                            loading.postValue(true)
                        }
                    }, {
                        // An error is only logged, and none of the LiveData changes.
                        crashlyticsHelper.logException(it)
                    })
    }

    fun updateSearch(searchString: String, currentLatLng: LatLng, autocompleteEnabled: Boolean) {

        // Digit-only strings, including an empty one, search zones by code with no location and a
        // radius of 1.
        if (TextUtils.isDigitsOnly(searchString)) {
            searchPlaces(searchString, null, 1)
        } else if (autocompleteEnabled) {
            this.search(searchString, currentLatLng, autocompleteEnabled)
        } else {

            // Without a geocoding backend, the query falls back to a place search around the
            // current location.
            if (Geocoder.isPresent()) {

                // do geocode search
                AddressLookup(getApplication(), searchString, LatLngBounds(
                        LatLng(49.8, -12.0), LatLng(61.0, 2.0)), showOnlyActive).lookup()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { address ->

                                    if (address != null) {
                                        // setValue works here because observeOn delivers this
                                        // callback on the main thread.
                                        geocodeResult.setValue(Pair(searchString, address))
                                    } else {
                                        // A null value covers both the case of no address found
                                        // and, below, a failed lookup.
                                        geocodeResult.setValue(null)
                                    }

                                }
                        ) { geocodeResult.setValue(null) }
            } else {

                searchPlaces(searchString, currentLatLng, searchRadius)
            }
        }
    }

    private fun searchPlaces(searchString: String, currentLatLng: LatLng?, radius: Int) {
        // The query runs on the io scheduler and the results arrive on the main thread, and any
        // failure publishes an empty list.
        searchModel.searchZones(getApplication(), searchString, radius, currentLatLng)
               .subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(
                       { zones ->
                           if (zones.size == 0) {
                               // No zones sets loading to true. One zone is selected directly.
                               // Several zones are wrapped as SearchObject entries for the list.
                               loading.value = true
                           } else if (zones.size == 1) {

                               selectedZone.value = zones[0]

                           } else {
                               zoneResults.value = ArrayList(zones.map { SearchObject(it) })
                           }
                       }
               ) { zoneResults.value = ArrayList() }
    }

    override fun onCleared() {
        // Only the debounced search can be cancelled here, because the subscriptions started in
        // updateSearch are not kept.
        searchSubscription?.unsubscribe()
        super.onCleared()
    }
}
