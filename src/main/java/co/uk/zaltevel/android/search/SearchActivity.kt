/*
 * Runs a search screen where typed text, recent entries and autocomplete results lead either to a
 * zone detail screen or back to the caller with a location. onCreate reads remote config flags and
 * the location permission, builds a SearchViewModel through its factory, and wires the text box
 * and buttons. It then observes the view model's LiveData so that loading, zone, geocode and
 * no-results changes drive the views. Searches go through performSearch, which shows the searching
 * status and passes the text and a saved or default position to the view model. setupAdapter
 * subscribes to the adapter's click streams, and each selection path records analytics events
 * before it navigates.
 */
package co.uk.zaltevel.android.search

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Parcelable
import android.provider.SearchRecentSuggestions
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.account.model.ParkingZone

import co.uk.zaltevel.android.MainActivity
import co.uk.zaltevel.android.PaymentDefaults
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.SearchZonesSelectActivity
import co.uk.zaltevel.android.model.ActionType
import co.uk.zaltevel.android.pojos.SearchObject
import co.uk.zaltevel.android.remoteConfig.RemoteConfig
import co.uk.zaltevel.android.utils.BayNumberValidator
import co.uk.zaltevel.android.utils.CrashLogger
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.ZoneUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder

import com.google.android.gms.maps.model.LatLng

import org.json.JSONObject

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import java.util.ArrayList

class SearchActivity : AppCompatActivity() {
    private val numericChecker = BayNumberValidator()
    private val zoneUtils = ZoneUtils()
    private lateinit var searchEditText: EditText
    private lateinit var itemsRecyclerView: RecyclerView
    private lateinit var searchButtonImageView: ImageView
    private lateinit var noResultsSignageImageView: View
    private lateinit var noPermissionsSignageView: View
    private lateinit var noResultsContainer: View
    private lateinit var statusTextView: TextView
    private lateinit var viewModel: SearchViewModel
    private lateinit var adapter: SearchAdapter
    private lateinit var suggestions: SearchRecentSuggestions
    /**
     * Read from remote config in onCreate and passed along with every search call to the view
     * model.
     */
    private var useAutocomplete = false
    /**
     * True while the box holds any text; it decides whether the search button clears the box or
     * runs a search.
     */
    private var isSearchActive = false
    /**
     * Analytics label for where a search came from. It starts empty, may be set from the launching
     * intent, and adapter clicks overwrite it with "nearby" or "Recent search", so later events
     * report the last click's source.
     */
    private var searchSource: String? = ""
    /**
     * Checked once in onCreate and passed to the view model factory when the view model is
     * created.
     */
    private var hasLocationPermission = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_results)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val config = RemoteConfig.getInstance()
        suggestions = SearchRecentSuggestions(
            this,
            "co.uk.zaltevel.android.search", 1
        )
        useAutocomplete = config.getBoolean("use_search_autocomplete")
        val usePostfix = config.getBoolean("use_search_postfix")
        hasLocationPermission =
            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val crashLogger = CrashLogger()
        // The source extra is optional; without it searchSource keeps its empty-string default.
        if (intent != null && intent.extras != null) {
            val bundle = intent.extras!!
            if (bundle.containsKey("tag_search_source")) {
                searchSource = intent.getStringExtra("tag_search_source")
            }
        }
        // A ViewModelProvider factory is only used when no view model exists yet for this
        // activity, so the permission and postfix values reach the view model only on first
        // creation and not after a configuration change.
        viewModel = ViewModelProviders.of(
            this,
            SearchViewModelFactory(application, crashLogger, hasLocationPermission, usePostfix)
        ).get(SearchViewModel::class.java)
        searchEditText = findViewById(R.id.search_auto_complete)
        itemsRecyclerView = findViewById(R.id.search_page_list)
        searchButtonImageView = findViewById(R.id.search_page_search_btn)
        noResultsSignageImageView = findViewById(R.id.no_results_signage_image)
        noPermissionsSignageView = findViewById(R.id.search_results_no_permissions)
        noResultsContainer = findViewById(R.id.no_results_container)
        statusTextView = findViewById(R.id.search_page_status)
        itemsRecyclerView.setLayoutManager(LinearLayoutManager(this))
        // Installs an empty adapter before any results arrive, so the click streams are subscribed
        // from the start.
        setupAdapter()
        findViewById<View>(R.id.search_page_back).setOnClickListener { finish() }
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                isSearchActive = s.isNotEmpty()
                // While typing, the current no-results state is reapplied using the no-results image.
                viewModel.noResults.value?.let { updateNoResultsSignage(it) }
                // Clearing the box replaces the adapter with a new empty one, which drops the
                // listed results and subscribes to the new adapter's click streams.
                if (s.isEmpty()) {
                    setupAdapter()
                }
            }
            override fun afterTextChanged(s: Editable) {}
        })
        // Only the IME search action is consumed; every other action returns false, so the
        // editor's default handling still runs.
        searchEditText.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch(searchEditText.getText().toString())
                return@OnEditorActionListener true
            }
            false
        })
        searchButtonImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // With text present the button clears it; with an empty box it runs performSearch,
                // which sends an empty query to the view model.
                if (isSearchActive) {
                    searchEditText.setText("")
                    setupAdapter()
                } else {
                    performSearch(searchEditText.text.toString())
                }
            }
        })
        findViewById<View>(R.id.no_permissions_button).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                val requestID = 0b1101101
                ActivityCompat.requestPermissions(
                    this@SearchActivity,
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    requestID
                )
            }
        })
        // Both states pass the no-location-results message, so the text is set either way and only
        // the visibility follows the loading flag.
        viewModel.loading.observe(this, Observer {
            showStatus(it, getString(R.string.message_no_location_results))
        })
        viewModel.zoneResults.observe(this, Observer<ArrayList<SearchObject>> {
            adapter.setSearchHistory(it)
        })
        // A picked zone is tracked as one result and saved as a recent query before its detail
        // screen opens.
        viewModel.selectedZone.observe(this, Observer {
            trackSearch(it.zoneNumber, 1, searchSource)
            // Zone entries join number, name and location with "/'/'"
            suggestions.saveRecentQuery(
                it.zoneNumber + "/'/'" + it.zoneName + "/'/'" + it.zoneLocation,
                null
            )
            openZoneDetails(it)
        })
        // A non-null result pairs the query text with a location; the location goes back to the
        // caller and the screen closes. A null result shows the no-results message instead.
        viewModel.geocodeResult.observe(this, Observer { result ->
            if (result != null) {
                // Text already in the zone entry format is not saved a second time as a recent
                // query.
                if (!result.first.contains("/'/'")) {
                    suggestions.saveRecentQuery(result.first, null)
                }
                trackSearch(result.first, -1, searchSource)
                val intent = Intent()
                // The LatLng extra is added only when both coordinates are present, so the caller
                // can receive an OK result without it.
                if (result.second.hasLatitude() && result.second.hasLongitude()) {
                    intent.putExtra(
                        "tag_result_lat_long",
                        LatLng(result.second.latitude, result.second.longitude)
                    )
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                showStatus(true, getString(R.string.message_no_location_results))
            }
        })
        viewModel.noResults.observe(this, Observer {
            updateNoResultsSignage(it)
        })
        // A zone number from the caller is searched at once with the keyboard hidden; otherwise an
        // empty search near the saved position fills the first list.
        var zoneNumber: String? = null
        if (intent != null && intent.hasExtra("tag_search_for_zone_number")) {
            zoneNumber = intent.getStringExtra("tag_search_for_zone_number")
        }
        if (zoneNumber != null) {
            searchEditText.setText(zoneNumber)
            performSearch(searchEditText.text.toString())
            UiUtils.hideKeyboard(this)
        } else {
            viewModel.search("", getSavedLatLng(), useAutocomplete)
        }
    }

    /**
     * Every resume hides the status view. The keyboard appears only when the box holds non-blank
     * text, and focus is requested either way.
     */
    override fun onResume() {
        super.onResume()
        showStatus(false, null)
        val s = searchEditText.getText()
        if (s != null && !s.toString().trim().isEmpty()) {
            UiUtils.showKeyboard(searchEditText)
        }
        searchEditText.requestFocus()
    }

    // Last known location is stored as raw long bits; falls back to the default location
    private fun getSavedLatLng(): LatLng {
        // Reads the app's default preferences file, named as the package name plus "_preferences".
        val pref = applicationContext.getSharedPreferences(
            applicationContext.packageName + "_preferences",
            Context.MODE_PRIVATE
        )
        val editor = pref.edit()
        // A missing key falls back to the bits of 0.0, so it decodes to exactly 0.0.
        var latString = pref.getLong("Latitude", java.lang.Double.doubleToLongBits(0.0))
        var lngString = pref.getLong("Longitude", java.lang.Double.doubleToLongBits(0.0))
        var lat = java.lang.Double.longBitsToDouble(latString)
        var lng = java.lang.Double.longBitsToDouble(lngString)
        var latLng = PaymentDefaults.helper.getDefaultLocation()
        // Both coordinates must be non-zero; for example, lat 51.5 with lng 0.0 returns the
        // default location.
        if (lat != 0.0 && lng != 0.0) {
            latLng = LatLng(lat, lng)
        }
        return latLng
    }

    /**
     * Always includes the source and adds each other field only when it carries a value: text and
     * terms when non-empty, the count when it is zero or more, and the position when it is above
     * zero. For example, a call with null text, -1 count and -1 position yields the source alone.
     */
    private fun buildSearchEventProperties(
        searchText: String?,
        numResults: Int, searchSource: String?, type: String?,
        resultPosition: Int, selectedTerm: String?
    ): JSONObject {
        val properties = EventPropertiesBuilder()
            .putString("Search run from", searchSource)
        if (!TextUtils.isEmpty(searchText)) {
            properties.putString("Search string", searchText)
        }
        if (numResults >= 0) {
            properties.putInt("Number of results", numResults)
        }
        if (!TextUtils.isEmpty(type)) {
            properties.putString("Type", type)
        }
        if (resultPosition > 0) {
            properties.putInt("Result position", resultPosition)
        }
        if (!TextUtils.isEmpty(selectedTerm)) {
            properties.putString("Selected term", selectedTerm)
        }
        return properties.params
    }

    private fun openZoneDetails(selectedZone: ParkingZone) {
        val uLEZstring = "ULEZ zone"
        val zoneTypeString: String
        // A null charge method or one equal to BUYTIME is labelled "Buy time"; any other value is
        // labelled "Start stop".
        if (selectedZone.chargeMethod == null || selectedZone.chargeMethod == ActionType.BUYTIME.value) {
            zoneTypeString = "Buy time"
        } else {
            zoneTypeString = "Start stop"
        }
        val eventTracker = CompositeEventTracker.getInstance(this)
        // Sends zone_selected with the zone's details, always marked as selected from Search, then
        // search_result_selected with just the zone number, and only then starts the zone screen
        // with the zone as an extra.
        eventTracker.track(
            "zone_selected",
            EventPropertiesBuilder()
                .putString("Zone name", selectedZone.zoneName)
                .putString("Zone number", selectedZone.zoneNumber)
                .putString("Zone location", selectedZone.zoneLocation)
                .putString("Zone operator", selectedZone.operatorId)
                .putString("Zone type", zoneTypeString)
                .putString(
                    "Availability",
                    zoneUtils.getBusynessLabel(selectedZone.availability)
                )
                .putString("Distance", selectedZone.distance)
                .putString("Selected from", "Search")
                .putString(
                    uLEZstring,
                    if (zoneUtils.isUlezZone(selectedZone)) "Yes" else "No"
                )
                .params)
        val result = CompositeEventTracker.getInstance(this)
        result.track(
            "search_result_selected",
            EventPropertiesBuilder()
                .putString("Zone number", selectedZone.zoneNumber)
                .params
        )
        val intent = Intent(this, SearchZonesSelectActivity::class.java)
        intent.putExtra("Zone", selectedZone)
        startActivity(intent)
        UiUtils.hideKeyboard(this)
    }

    /**
     * Shows the searching text first, because a null status falls back to R.string.searching.
     * Results arrive later through the observers set in onCreate.
     */
    private fun performSearch(searchString: String) {
        showStatus(true, null)
        viewModel.updateSearch(searchString, getSavedLatLng(), useAutocomplete)
    }

    /**
     * Showing the status hides the list and shows the no-results container; hiding it does the
     * reverse. The permission signage is hidden in both cases.
     */
    private fun showStatus(show: Boolean, status: String?) {
        if (TextUtils.isEmpty(status)) {
            statusTextView.setText(getString(R.string.searching))
        } else {
            statusTextView.setText(status)
        }
        // Status and list visibility are always set opposite to each other.
        statusTextView.setVisibility(if (show) View.VISIBLE else View.GONE)
        itemsRecyclerView.setVisibility(if (show) View.GONE else View.VISIBLE)
        noPermissionsSignageView.setVisibility(View.GONE)
        noResultsContainer.setVisibility(if (show) View.VISIBLE else View.GONE)
    }

    /**
     * Toggles the no-results image and its container together, with the list set to the opposite
     * state.
     */
    private fun updateNoResultsSignage(show: Boolean) {
        val value = if (show) View.VISIBLE else View.GONE
        noResultsSignageImageView.setVisibility(value)
        noResultsContainer.setVisibility(value)
        itemsRecyclerView.setVisibility(if (show) View.GONE else View.VISIBLE)
    }

    /**
     * Does the same swap as updateNoResultsSignage, but with the permission signage as the shown
     * view.
     */
    private fun updateNoResultsVisibility(show: Boolean) {
        noPermissionsSignageView.setVisibility(if (show) View.VISIBLE else View.GONE)
        noResultsContainer.setVisibility(if (show) View.VISIBLE else View.GONE)
        itemsRecyclerView.setVisibility(if (show) View.GONE else View.VISIBLE)
    }

    /**
     * Each call builds a new adapter with an empty list and subscribes to its four click streams.
     * Handlers run on the main thread because they touch views and start activities.
     */
    private fun setupAdapter() {
        adapter = SearchAdapter(ArrayList())
        itemsRecyclerView.setAdapter(adapter)
        itemsRecyclerView.setVisibility(View.VISIBLE)
        adapter.searchStringClicked
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ stringClicks ->
                onRecentSearchClicked(stringClicks)
            })
        adapter.searchZoneClicked
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ stringClicks ->
                onRecentZoneClicked(stringClicks)
            })
        // Nearby is tracked with no text or count, then goes back to MainActivity with a null zone
        // extra, clearing activities above it, and ends this screen.
        adapter.nearbyClicked
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ v ->
                searchSource = "nearby"
                trackSearch(null, -1, "nearby")
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("ShowZoneOnMap", null as Parcelable?)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            })
        adapter.historyClicks
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ autoCompleteResultClickedDetails ->
                onAutoCompleteClicked(autoCompleteResultClickedDetails)
            })
    }

    private fun onRecentSearchClicked(searchString: String) {
        searchSource = "Recent search"
        performSearch(searchString)
    }

    private fun onRecentZoneClicked(selectedZone: ParkingZone) {
        searchSource = "Recent search"
        openZoneDetails(selectedZone)
    }

    /**
     * Saves the chosen autocomplete result as a recent query, logs it, and returns its pin and
     * type to the caller before closing.
     */
    private fun onAutoCompleteClicked(autoCompleteResultClickedDetails: AutoCompleteResultClickedDetails) {
        val searchObject = autoCompleteResultClickedDetails.searchObject
        var textString = searchObject.displayText
        var pinLocation = searchObject.pinLocation
        var resultType = searchObject.resultType
        var query = textString
        // Recent entry encodes the text, pin coordinates and result type
        if (pinLocation != null) {
            // For example, text "High St" with a pin at 51.5, -0.1 and type X gives "High
            // St|||51.5|-0.1///X". Without a pin, only the text is saved and the type is dropped
            // from the query.
            query = "$textString|||${pinLocation.latitude}|${pinLocation.longitude}"
            if (resultType != null) {
                query += "///${resultType}"
            }
        }
        suggestions.saveRecentQuery(query, null)
        // Entries already in recent history are logged as location_search from "Recent search".
        // New ones send search_autocomplete with a "number" or "text" type, the result count and
        // the position.
        if (searchObject.searchType === SearchObject.SearchType.AUTO_COMPLETE_IN_RECENT) {
            trackSearch(textString, autoCompleteResultClickedDetails.numResults, "Recent search")
        } else {
            val type = if (numericChecker.isNumeric(textString)) "number" else "text"
            val properties = buildSearchEventProperties(
                textString,
                autoCompleteResultClickedDetails.numResults,
                searchSource,
                type,
                autoCompleteResultClickedDetails.resultPosition,
                textString
            )
            val eventTracker = CompositeEventTracker.getInstance(this)
            eventTracker.track("search_autocomplete", properties)
        }
        // Extras are added only when present, and the result is RESULT_OK even if neither is set.
        val intent = Intent()
        if (pinLocation != null) {
            intent.putExtra("tag_result_lat_long", pinLocation)
        }
        if (resultType != null) {
            intent.putExtra("tag_result_type", resultType)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Logs location_search with only the text, count and source. A count of -1 omits the count,
     * and type, position and selected term are never included.
     */
    private fun trackSearch(searchText: String?, numResults: Int, searchSource: String?) {
        val properties =
            buildSearchEventProperties(searchText, numResults, searchSource, null, -1, null)
        val eventTracker = CompositeEventTracker.getInstance(this)
        eventTracker.track("location_search", properties)
    }
}
