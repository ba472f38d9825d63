/*
 * Detail screen for one parking zone. If it is built from a zone number, onStart fetches the zone
 * on an IO thread and handles the result on the main thread. If it is built from a ParkingZone, it
 * starts out loaded. onGetTemplate picks a template from loaded, errorMessage and zone: a loading
 * pane, a message with the error, or a pane with zone info, distance from userLocation, an app
 * reminder row and a navigate action. Both load callbacks set loaded and call invalidate to make
 * the host redraw. onNavigateClicked records an analytics event and pushes NavigateConfirmScreen
 * with the zone's coordinates.
 */
package co.uk.zaltevel.android.auto

import android.location.Location
import android.text.SpannableString
import android.text.Spanned

import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.CarColor
import androidx.car.app.model.CarIcon
import androidx.car.app.model.Distance
import androidx.car.app.model.DistanceSpan
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Pane
import androidx.car.app.model.PaneTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.LifecycleOwner

import co.uk.zaltevel.android.Locale
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.model.ActionType
import co.uk.zaltevel.android.model.DistanceUnit
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.ZoneUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder

import app.account.model.ParkingZone
import api.model.response.ZoneResponse
import app.api.ZoneFromZoneNumberTask
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class LocationDetailsScreen(
    context: CarContext,
    private val zoneNumber: String,
    private val userLocation: Location
) : BaseScreen(context) {

    private var errorMessage: String? = null
    private var loaded = false
    private var zone: ParkingZone? = null

    init {
        lifecycle.addObserver(this)
    }

    /**
     * The primary constructor and init run first, so zone and loaded are set before any onStart,
     * and onStart then skips the fetch.
     */
    constructor(context: CarContext, zone: ParkingZone, userLocation: Location) : this(context, zone.zoneNumber, userLocation) {
        this.zone = zone
        loaded = true
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // Runs on each start while zone is still null, so a screen whose fetch failed fetches
        // again when it is started again.
        if (zone == null) {
            ZoneFromZoneNumberTask(carContext,
                zoneNumber,
                Locale.isoCode)
                .execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onZoneLoaded(it) }, { onLoadError(it) })
        }
    }

    private fun onZoneLoaded(response: ZoneResponse) {
        loaded = true
        // For a failed response, the first error's message is shown; a null or empty errors list
        // falls back to the generic message.
        if (response.isSuccess) {
            zone = response.zone
            errorMessage = null
        } else if (!response.errors.isNullOrEmpty()) {
            errorMessage = response.errors!![0].errorMessage
        } else {
            errorMessage = UiUtils.getGenericErrorMessage(carContext)
        }
        invalidate()
    }

    private fun onLoadError(e: Throwable) {
        loaded = true
        errorMessage = UiUtils.getErrorMessage(e, carContext.getString(R.string.generic_sorry_error))
        invalidate()
    }

    override fun onGetTemplate(): Template {
        if (!loaded) {
            val pane = Pane.Builder()
                .apply {
                    setLoading(true)
                }.build()

            return PaneTemplate.Builder(pane)
                .apply {
                    setTitle(carContext.getString(R.string.auto_loading))
                    setHeaderAction(Action.BACK)
                }.build()
        } else if (errorMessage?.isNotEmpty() == true) {
            return MessageTemplate.Builder(errorMessage!!)
                .apply {
                    setTitle(carContext.getString(R.string.auto_location_details))
                    setHeaderAction(Action.BACK)
                }.build()
        } else {
            val zone = zone!!
            val autoUtils = AutoUtils()
            val rowInfo = Row.Builder()
            rowInfo.setTitle(
                carContext.getString(R.string.auto_location_info, zone.zoneNumber, zone.zoneName))
            val availabilityText = autoUtils.getZoneAvailability(carContext, zone)
            // The zone's coordinates are copied into a Location so that distanceMiles can measure
            // to userLocation; the next step passes the result to fromMiles.
            val dist = Location("").apply {
                latitude = zone.latitude.toDouble()
                longitude = zone.longitude.toDouble()
            }.let {
                autoUtils.distanceMiles(it, userLocation)
            }

            // Distance unit: 4 for miles, 2 for kilometres
            val distSpan = DistanceSpan.create(Distance.create(Locale.distanceType.fromMiles(dist),
                if (Locale.distanceType == DistanceUnit.MILE) 4 else 2
            ))

            // The DistanceSpan covers the one character at zoneLocation.length + 3, and the host
            // draws the distance in its place; for a 10-character zoneLocation that is index 13,
            // with an exclusive end of 14.
            val spannable = if (availabilityText == null) {
                SpannableString(
                    carContext.getString(R.string.auto_zone_desc_no_avail, zone.zoneLocation, " "))
                    .also {
                        it.setSpan(distSpan,
                            zone.zoneLocation.length + 3,
                            zone.zoneLocation.length + 4,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
            } else {
                SpannableString(
                    carContext.getString(R.string.auto_location_detail,
                        zone.zoneLocation,
                        " ",
                        availabilityText.availabilityText)
                ).also {
                    it.setSpan(
                        distSpan,
                        zone.zoneLocation.length + 3,
                        zone.zoneLocation.length + 4,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }.run {
                    // Colours the first occurrence of the availability text in the formatted
                    // string, passing its index and the text's length.
                    autoUtils.spanWithColor(this,
                        availabilityText.availabilityColour!!,
                        indexOf(availabilityText.availabilityText),
                        availabilityText.availabilityText.length)
                }
            }

            rowInfo.addText(spannable)
            // Zone type two gets the off-street icon; every other zone gets the on-street icon.
            if (zone.isZoneTypeTwo) {
                rowInfo.setImage(CarIcon.Builder(IconCompat.createWithResource(carContext, R.drawable.ic_auto_offstreet))
                    .build(), 2)
            } else {
                rowInfo.setImage(CarIcon.Builder(IconCompat.createWithResource(carContext, R.drawable.ic_auto_onstreet)).build(),
                    2)
            }

            val rowAppReminder = Row.Builder()
                .apply {
                    setTitle(carContext.getString(R.string.auto_use_zaltevel_app_to_pay, "Parkora"))
                    addText(zone.zoneInfoNotes)
                    setImage(CarIcon.Builder(IconCompat.createWithResource(carContext, R.drawable.ic_info_outline)).build())
                }.build()

            val detailsPane = Pane.Builder()
                .apply {
                    addAction(Action.Builder().run {
                        setTitle(carContext.getText(R.string.auto_location_details_navigate))
                        setBackgroundColor(CarColor.GREEN)
                        setIcon(CarIcon.Builder(IconCompat.createWithResource(carContext, R.drawable.ic_navigate_white)).build())
                        setOnClickListener { onNavigateClicked() }
                        build()
                    })
                    addRow(rowInfo.build())
                    addRow(rowAppReminder)
                }.build()

            return PaneTemplate.Builder(detailsPane)
                .apply {
                    setTitle(carContext.getString(R.string.auto_location_details))
                    setHeaderAction(Action.BACK)
                }.build()
        }
    }

    /**
     * The action that calls this exists only in the details pane, which is built only after zone!!
     * has succeeded.
     */
    private fun onNavigateClicked() {
        val zone = zone!!
        val location = Location("").apply {
            latitude = zone.latitude.toDouble()
            longitude = zone.longitude.toDouble()
        }

        val eventTracker = CompositeEventTracker.getInstance(carContext)
        val data = EventPropertiesBuilder()
            .apply {
                putString("Availability", ZoneUtils().getBusynessLabel(zone.availability))
                putString("ULEZ zone", if (ZoneUtils().isUlezZone(zone)) "Yes" else "No")
                putString("Zone location", zone.zoneLocation)
                putString("Zone name", zone.zoneName)
                putString("Zone number", zone.zoneNumber)
                val cmt = zone.chargeMethod
                val bt = ActionType.BUYTIME.value
                // A null charge method, or any value other than BUYTIME's, is reported as "Start
                // stop".
                val chargeMethod = if (cmt != null && cmt == bt) "Buy time" else "Start stop"
                putString("Zone type", chargeMethod)
            }

        // Pushed through screenManager directly, so unlike pushScreen no session check runs before
        // the confirm screen opens.
        eventTracker.track("auto_navigate_zone", data.params)
        screenManager.push(NavigateConfirmScreen(carContext, location))
    }
}
