/*
 * A car-app search screen for parking zones. It shows a loading pane, loads recent results for an
 * empty query when it starts, and then shows a search template whose list is refilled as the user
 * types or submits text. Typed text goes through autocompleteSearch and submitted text through
 * searchZones; a term that parses as an integer is treated as a zone number. Each handler updates
 * the shared itemList, hasLoaded and errorMessage, then calls invalidate, and onGetTemplate picks
 * a loading, message or search template from that state. Picking a row records analytics, may save
 * a recent-search string and pushes a details or nearby-zones screen.
 */
package co.uk.zaltevel.android.auto

import android.content.Context
import android.content.SearchRecentSuggestionsProvider
import android.provider.SearchRecentSuggestions
import android.text.TextUtils
import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.CarColor
import androidx.car.app.model.CarLocation
import androidx.car.app.model.Item
import androidx.car.app.model.ItemList
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.OnClickListener
import androidx.car.app.model.Pane
import androidx.car.app.model.PaneTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.SearchTemplate
import androidx.car.app.model.Template
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.LifecycleOwner
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.model.ActionType
import co.uk.zaltevel.android.pojos.SearchObject
import co.uk.zaltevel.android.search.SearchHolder
import co.uk.zaltevel.android.search.SearchModel
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import co.uk.zaltevel.android.utils.ZoneUtils
import app.account.model.ParkingZone
import com.google.android.gms.maps.model.LatLng
import extensions.car.CarAppExtensions
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SearchCarScreen(context: CarContext) : BaseScreen(context) {
    private val searchModel: SearchModel
    /**
     * The list the search template renders. Handlers replace it wholesale, and it is reset to an
     * empty list whenever a new search starts.
     */
    private var itemList: ItemList
    private val recentSuggestions: SearchRecentSuggestions
    /**
     * Set in onStart before any search runs. The searches, SearchHolder responses and pushed
     * screens all read it, so a read before onStart throws because it is lateinit.
     */
    private lateinit var location: LatLng
    /**
     * Stays false until the first showSearchResults call; while it is false, onGetTemplate returns
     * the loading pane whatever errorMessage holds.
     */
    private var hasLoaded: Boolean = false
    /**
     * A non-empty value switches the loaded screen to a message template; showSearchResults clears
     * it.
     */
    private var errorMessage: String? = null
    /**
     * The autocomplete request in flight, if any; a newer request replaces it.
     */
    private var autocompleteSubscription: Subscription? = null

    init {
        this.searchModel = SearchModel()
        this.recentSuggestions = SearchRecentSuggestions(
            carContext,
            "co.uk.zaltevel.android.search",
            SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES
        )

        // Registers the screen as an observer of its own lifecycle, so onStart below runs when the
        // screen starts.
        lifecycle.addObserver(this)

        // The first list, with a no-results message, is shown until a response replaces it; later
        // lists come from fresh builders.
        this.itemList = ItemList.Builder().setNoItemsMessage(carContext.getString(R.string.auto_no_results)).build()
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)

        // Falls back to Westminster when no location is stored
        var loc = HomeCarScreen.WESTMINSTER_LOCATION

        // Coordinates are stored as raw double bits in longs. The default bits of 0.0 decode back
        // to 0.0, so a missing key reads as 0.0.
        val prefs = carContext.getSharedPreferences(carContext.packageName + "_preferences",
            Context.MODE_PRIVATE)
        prefs.edit()
        val lon = java.lang.Double.longBitsToDouble(prefs.getLong("Longitude",
            java.lang.Double.doubleToLongBits(0.0)))
        val lat = java.lang.Double.longBitsToDouble(prefs.getLong("Latitude",
            java.lang.Double.doubleToLongBits(0.0)))
        // Both coordinates must be non-zero to replace the fallback; for example, a stored
        // latitude with no stored longitude keeps the fallback.
        if (lon != 0.0 && lat != 0.0) {
            loc = CarLocation.create(lat, lon)
        }
        location = LatLng(loc.latitude, loc.longitude)

        // The empty query loads recent results, and success ends the loading state with
        // autoCompleted false, so picking one of these recent zones does not save it again.
        searchModel
            .getRecentResults(
                carContext,
                "",
                location,
                false
            )
            .subscribe({ holder -> showSearchResults(false, holder) },
                { showSearchError(it) })
    }

    override fun onGetTemplate(): Template {
        // There are three states: a loading pane before the first results, a message template with
        // a see-nearby action when errorMessage is non-empty, and the search template otherwise.
        if (hasLoaded) {
            // TextUtils.isEmpty is true for null and "", so a Throwable without a message falls
            // through to the search template, and errorMessage is non-null wherever the !! below
            // runs.
            if (!TextUtils.isEmpty(errorMessage)) {
                val pt = MessageTemplate.Builder(errorMessage!!)
                pt.setTitle(carContext.getString(R.string.auto_recents))
                pt.setHeaderAction(Action.BACK)

                val imgAction = Action.Builder()
                imgAction.setTitle(carContext.getString(R.string.auto_see_nearby))
                imgAction.setBackgroundColor(CarColor.GREEN)
                CarAppExtensions.setIcon(
                    imgAction,
                    IconCompat.createWithResource(
                        carContext,
                        R.drawable.ic_navigate_white
                    )
                )
                imgAction.setOnClickListener(SearchNearbyClickListener(this))
                pt.addAction(imgAction.build())
                return pt.build()
            } else {
                return SearchTemplate
                    .Builder(object : SearchTemplate.SearchCallback {
                        override fun onSearchSubmitted(searchText: String) {
                            searchZones(this@SearchCarScreen, searchText)
                        }
                        override fun onSearchTextChanged(searchText: String) {
                            autocompleteSearch(this@SearchCarScreen, searchText)
                        }
                    })
                    .setHeaderAction(Action.BACK)
                    .setShowKeyboardByDefault(false)
                    .setItemList(itemList)
                    .setSearchHint(carContext.getString(R.string.auto_where_to_go))
                    .build()
            }
        } else {
            val pane = Pane.Builder().setLoading(true).build()
            return PaneTemplate.Builder(pane)
                .setTitle(carContext.getString(R.string.auto_loading))
                .setHeaderAction(Action.BACK)
                .build()
        }
    }

    private fun createZoneRow(
        title: String,
        text: String?,
        listener: OnClickListener
    ): Item {
        val rowBuilder = Row.Builder()
        rowBuilder.setTitle(title)
        rowBuilder.setBrowsable(true)
        rowBuilder.setOnClickListener(listener)
        // Null text gives a title-only row, as used for non-zone search results.
        if (text != null) {
            rowBuilder.addText(text)
        }
        return rowBuilder.build()
    }

    /**
     * Both error handlers only store the message and invalidate; the message appears only once
     * hasLoaded is true, because onGetTemplate checks that first.
     */
    fun showLookupError(appError: Throwable) {
        errorMessage = appError.message
        invalidate()
    }

    fun showSearchError(appError: Throwable) {
        errorMessage = appError.message
        invalidate()
    }

    fun showZoneLookupResult(
        listBuilder: ItemList.Builder,
        zones: ArrayList<ParkingZone>?
    ) {
        // Only the first returned zone becomes a row; a null or empty result sets the generic
        // error message instead.
        if (zones != null && zones.size > 0) {
            val zone = zones[0]

            listBuilder.addItem(createZoneRow(zone.zoneNumber + " " + zone.zoneName,
                zone.zoneLocation,
                OnClickListener { openZoneDetails(zone) }))

            itemList = listBuilder.build()
            updateItemList(itemList)
            invalidate()
        } else {
            errorMessage = carContext.getString(R.string.generic_sorry_error)
            invalidate()
        }
    }

    /**
     * Rebuilds the whole list from searchHolder.recentResults, and a null list gives an empty
     * list. autoCompleted is passed on as the save flag for recent zones.
     */
    fun showSearchResults(autoCompleted: Boolean, searchHolder: SearchHolder) {
        val listBuilder = ItemList.Builder()

        if (searchHolder.recentResults != null) {
            for (searchResult in searchHolder.recentResults!!) {
                // Recent zones get a "number displayText" title with the location as text and open
                // through openRecentZone; every other result type shows displayText only and opens
                // through openSearchObject.
                if (searchResult.searchType === SearchObject.SearchType.RECENT_ZONE) {
                    listBuilder
                        .addItem(createZoneRow(
                            searchResult.zoneNumber + " " + searchResult.displayText,
                            searchResult.locationText,
                            OnClickListener { openRecentZone(searchResult, this@SearchCarScreen, autoCompleted) })
                        )
                } else {
                    listBuilder
                        .addItem(createZoneRow(
                            searchResult.displayText,
                            null,
                            OnClickListener { openSearchObject(this@SearchCarScreen, searchResult) }))
                }
            }
        }

        // Setting hasLoaded and clearing the error here is what moves the screen from the loading
        // pane or the message template to the search template.
        hasLoaded = true
        errorMessage = null
        itemList = listBuilder.build()
        updateItemList(itemList)
        invalidate()
    }

    /**
     * Keeps the list the search template shows next.
     */
    private fun updateItemList(list: ItemList) {
        itemList = list
    }

    private fun openZoneDetails(zone: ParkingZone) {
        val eventTracker = CompositeEventTracker.getInstance(carContext)
        val properties = EventPropertiesBuilder()
        properties.putString("Availability", ZoneUtils().getBusynessLabel(zone.availability))
        properties.putString("ULEZ zone", if (ZoneUtils().isUlezZone(zone)) "Yes" else "No")
        properties.putString("Zone location", zone.zoneLocation)
        properties.putString("Zone name", zone.zoneName)
        properties.putString("Zone number", zone.zoneNumber)
        // The zone type is "Buy time" only when chargeMethod is present and its integer value
        // equals ActionType.BUYTIME.value; a null or any other value reports "Start stop".
        properties.putString(
            "Zone type",
            if (zone.chargeMethod != null && zone
                    .chargeMethod!!
                    .toInt() == ActionType.BUYTIME.value
            ) "Buy time" else "Start stop"
        )
        eventTracker.track("auto_select_search_result", properties.params)

        // Saves number, name and location joined by the "/'/'" separator, the same format
        // openRecentZone saves for a full zone.
        recentSuggestions.saveRecentQuery(
            zone.zoneNumber + "/'/'" + zone.zoneName + "/'/'" + zone.zoneLocation,
            null
        )

        pushScreen(LocationDetailsScreen(carContext, zone, CarAppExtensions.toLocation(location)))
    }

    /**
     * Wraps the result list, the term and the current location into a single-item Observable for
     * flatMap; searchString must be non-null or the !! throws.
     */
    protected fun buildSearchResponse(
        searchString: String?,
        searchHolder: ArrayList<SearchObject>?
    ): Observable<SearchHolder> {
        return Observable.just(
            SearchHolder(
                searchString!!,
                location,
                searchHolder
            )
        )
    }

    protected fun buildAutocompleteResponse(
        searchString: String,
        searchHolder: ArrayList<SearchObject>
    ): Observable<SearchHolder> {
        return Observable.just(
            SearchHolder(
                searchString,
                location,
                searchHolder
            )
        )
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0

        /**
         * Handles a submitted term. For example, "123" parses as an integer and runs a zone
         * lookup, while "abc" or "" go to autocomplete results. The request runs on the io
         * scheduler and results are observed on the main thread.
         */
        private fun searchZones(screen: SearchCarScreen, searchTerm: String) {
            CompositeEventTracker.getInstance(screen.carContext).track("auto_search", null)

            val listBuilder = ItemList.Builder()
            // Empties itemList before the request, so the previous results are dropped even if the
            // lookup then fails.
            screen.itemList = listBuilder.build()

            var isZoneNumber = false
            if (!TextUtils.isEmpty(searchTerm)) {
                try {
                    Integer.parseInt(searchTerm)
                    isZoneNumber = true
                } catch (ignored: NumberFormatException) {
                }

            }

            if (isZoneNumber) {
                // A zone-number lookup adds its first zone to the fresh builder created above,
                // making that zone the only row.
                screen.searchModel
                    .searchZones(
                        screen.carContext,
                        searchTerm,
                        1,
                        screen.location
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ zones -> screen.showZoneLookupResult(listBuilder, zones) },
                        { error -> screen.showLookupError(error) })
            } else {
                // observeOn comes before flatMap, so wrapping the results into a SearchHolder also
                // happens on the main thread; the results arrive with autoCompleted true.
                screen.searchModel
                    .getAutocompleteResults(
                        screen.carContext,
                        searchTerm,
                        screen.location
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap { s -> screen.buildSearchResponse(searchTerm, s) }
                    .subscribe({ searchHolder ->
                        screen.showSearchResults(true, searchHolder) },
                        { error ->
                            screen.showSearchError(error) })
            }
        }

        /**
         * Runs on every text change: the list is emptied first and then refilled by the response.
         */
        private fun autocompleteSearch(screen: SearchCarScreen, searchTerm: String) {
            screen.itemList = ItemList.Builder().build()

            var isZoneNumber = false
            if (!TextUtils.isEmpty(searchTerm)) {
                try {
                    Integer.parseInt(searchTerm)
                    isZoneNumber = true
                } catch (ignored: NumberFormatException) {
                }

            }

            var observable: Observable<SearchHolder>
            // For example, "7" or any other integer term always queries recent results, whatever
            // NUM_CHARS_BEFORE_AUTOCOMPLETE is; a non-numeric term at least that long goes to
            // autocomplete.
            if (isZoneNumber || searchTerm.length < SearchModel
                    .NUM_CHARS_BEFORE_AUTOCOMPLETE) {
                // Zone numbers and short terms skip autocomplete.
                observable = screen.searchModel
                    .getRecentResults(
                        screen.carContext,
                        searchTerm,
                        screen.location,
                        false
                    )
            } else {
                observable = screen.searchModel.getAutocompleteResults(screen.carContext,
                        searchTerm,
                        screen.location)
                    .flatMap { s: ArrayList<SearchObject> -> screen.buildAutocompleteResponse(searchTerm, s) }
            }

            // Cancelling the previous subscription before subscribing stops a slower reply for an
            // older keystroke from overwriting the list built for the newer text.
            screen.autocompleteSubscription?.unsubscribe()
            screen.autocompleteSubscription = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ searchHolder: SearchHolder -> screen.showSearchResults(true, searchHolder) },
                    { error ->
                        screen.showSearchError(error)
                    })
        }

        /**
         * The saved string is displayText, then "|||lat|lon" when a pin exists, then
         * "///resultType" only when both are present, for example "Soho|||51.5|-0.13///X". It is
         * always saved, and the nearby screen opens at the pin location.
         */
        fun openSearchObject(screen: SearchCarScreen, searchObject: SearchObject) {
            val eventTracker = CompositeEventTracker.getInstance(screen.carContext)
            val properties = EventPropertiesBuilder()
            properties.putString("Selected term", searchObject.displayText)
            eventTracker.track("auto_select_search_result", properties.params)

            var recentSearchString = searchObject.displayText

            if (searchObject.pinLocation != null) {
                recentSearchString += "|||" + searchObject.pinLocation!!.latitude + "|" +
                        searchObject.pinLocation!!.longitude

                if (searchObject.resultType != null) {
                    recentSearchString += "///" + searchObject.resultType
                }
            }
            screen.recentSuggestions.saveRecentQuery(recentSearchString, null)

            screen.pushScreen(NearbyZonesScreen(screen.carContext, CarAppExtensions.toLocation(searchObject.pinLocation), false))
        }

        /**
         * saveRecentResult decides whether the pick is saved again, and results loaded on start
         * pass false. Both branches track the selection and open details using the screen's
         * location.
         */
        fun openRecentZone(
            searchObject: SearchObject,
            screen: SearchCarScreen,
            saveRecentResult: Boolean
        ) {
            // Without a full zone, the details screen is opened by zone number, and the saved
            // string follows the same pin format as openSearchObject.
            val zone = searchObject.zone
            if (zone == null) { // Recent zone by number only
                val eventTracker = CompositeEventTracker.getInstance(screen.carContext)
                val properties = EventPropertiesBuilder()
                properties.putString("Zone number", searchObject.zoneNumber)
                eventTracker.track("auto_select_search_result", properties.params)

                var recentSearchString = searchObject.displayText

                if (searchObject.pinLocation != null) {
                    recentSearchString += "|||" + searchObject.pinLocation!!.latitude + "|" +
                            searchObject.pinLocation!!.longitude

                    if (searchObject.resultType != null) {
                        recentSearchString += "///" + searchObject.resultType
                    }
                }

                if (saveRecentResult) {
                    screen.recentSuggestions.saveRecentQuery(recentSearchString, null)
                }

                screen.pushScreen(LocationDetailsScreen(
                    screen.carContext, searchObject.zoneNumber, CarAppExtensions.toLocation(screen.location))
                )
            } else {
                val eventTracker = CompositeEventTracker.getInstance(screen.carContext)
                val properties = EventPropertiesBuilder()
                properties.putString("Zone number", zone.zoneNumber)
                properties.putString("Zone name", zone.zoneName)
                properties.putString("Zone location", zone.zoneLocation)
                eventTracker.track("auto_select_search_result", properties.params)

                // A full zone is saved in the number, name and location format used by
                // openZoneDetails.
                if (saveRecentResult) {
                    screen.recentSuggestions.saveRecentQuery(
                        zone.zoneNumber + "/'/'" + zone.zoneName + "/'/'" + zone.zoneLocation, null
                    )
                }

                screen.pushScreen(LocationDetailsScreen(screen.carContext, zone, CarAppExtensions.toLocation(screen.location)))
            }
        }
    }
}
