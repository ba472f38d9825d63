/*
 * Shows the confirmation screen after a first parking booking and lets the user save or update a
 * favourite for the booked zone. It fills its views from a FirstBookingViewModel shared with the
 * host activity. onCreateView binds the views. onActivityCreated then records that the user has
 * parked, styles the extend hint, attaches LiveData observers that redraw the zone, vehicle,
 * duration, end time and session details, and starts two requests on the IO scheduler whose
 * results return on the main thread. The security preferences they fill decide where
 * onFinishClicked goes next, and the zone's saved favourite decides whether the favourite button
 * creates a new favourite through a nickname dialog or updates the existing one, each path
 * reporting progress through Result values.
 */
package co.uk.zaltevel.android.firstBooking.fragments

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.addCallback
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.MutableLiveData
import co.uk.zaltevel.android.MainActivity
import co.uk.zaltevel.android.MissingEssentialDataActivity
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.dialogs.FavouriteNicknameDialog
import co.uk.zaltevel.android.firstBooking.CrashlyticsErrorLogger
import co.uk.zaltevel.android.firstBooking.ErrorStatusNotifier
import co.uk.zaltevel.android.firstBooking.FirstBookingViewModel
import co.uk.zaltevel.android.firstBooking.GenericResponseAction
import co.uk.zaltevel.android.managers.AppPreferences
import co.uk.zaltevel.android.managers.RateAppManager
import co.uk.zaltevel.android.model.ActionType
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.remoteConfig.RemoteConfig
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import co.uk.zaltevel.android.utils.DateTimeHelper
import co.uk.zaltevel.android.utils.ParkingDates
import co.uk.zaltevel.android.utils.SessionFinder
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.widgets.TertiaryButton
import com.amplitude.api.Amplitude
import com.amplitude.api.Identify
import com.google.android.material.floatingactionbutton.FloatingActionButton
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager
import api.model.response.FavouritesResponse
import api.model.response.SecurityPreferencesResponse
import app.account.model.Duration
import app.account.model.ParkingSession2
import app.account.model.ParkingZone
import app.account.model.Vehicle
import app.account.request.VehicleDetails
import app.account.request.VehicleUpdateRequest
import app.api.GetCountriesRequest
import app.api.ManagerRequest
import app.api.SubmitRequest
import app.events.RxHelper
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class FirstBookingFinishFragment : Fragment() {

    companion object {
        const val defaultValue = 0
    }

    /**
     * Scoped to the activity's ViewModelStore, so every fragment that asks the activity for this
     * view model gets the same instance, including the booking data collected before this screen.
     */
    private val viewModel: FirstBookingViewModel by createViewModelLazy(FirstBookingViewModel::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelProviderFactory })

    /**
     * Used only by updateSessionDetails to read the start and expiry of a session booked in
     * advance.
     */
    private val sessionDateCalculator = ParkingDates()

    /**
     * Supplies the context's time and date formats used to render the advance booking message.
     */
    private val dateFormatter = DateTimeHelper()

    /**
     * All of these views are assigned in onCreateView; reading one before that throws
     * UninitializedPropertyAccessException, so observers and listeners are attached only after the
     * views are bound.
     */
    private lateinit var zoneNumber: TextView
    private lateinit var parkingZone: TextView
    private lateinit var bookingDuration: TextView
    private lateinit var bookingEndTime: TextView
    private lateinit var bookingEndTimeAdvance: TextView
    private lateinit var vehicleDetails: TextView
    private lateinit var title: TextView
    private lateinit var tick: ImageView
    private lateinit var durationDetails: ConstraintLayout
    private lateinit var needMoreTimeTextView: TextView
    private lateinit var ecpBarcodeButton: TextView
    private lateinit var favouriteButton: TertiaryButton
    private lateinit var progressBar: LinearLayout
    private lateinit var finishButton: Button
    private lateinit var needTimeBanner: View
    private lateinit var extendFab: FloatingActionButton
    private lateinit var startStopMessage: TextView
    private lateinit var startStopTitle: TextView
    private lateinit var bookedWrongVehicleTitle: TextView
    private lateinit var bookedWrongVehicleMsg: TextView
    private lateinit var parkAndRideTextView: TextView
    private lateinit var parkAndRideLayout: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The callback is tied to this fragment's lifecycle, so while the screen is shown, Back
        // closes the whole activity instead of returning to the earlier booking steps.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            activity?.finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_first_booking_finish, container, false)

        zoneNumber = view.findViewById(R.id.zone_number)
        parkingZone = view.findViewById(R.id.parking_zone)
        bookingDuration = view.findViewById(R.id.booking_duration)
        bookingEndTime = view.findViewById(R.id.booking_end_time)
        bookingEndTimeAdvance = view.findViewById(R.id.end_time_message)
        vehicleDetails = view.findViewById(R.id.vehicle_details)
        title = view.findViewById(R.id.success_title)
        tick = view.findViewById(R.id.booking_finish_tick)
        durationDetails = view.findViewById(R.id.durationDetails)
        needMoreTimeTextView = view.findViewById(R.id.first_booking_finish_extend_desc)
        extendFab = view.findViewById(R.id.extend_fab)
        ecpBarcodeButton = view.findViewById(R.id.barcode_button)
        favouriteButton = view.findViewById(R.id.favourite_button)
        progressBar = view.findViewById(R.id.progress_layout)
        finishButton = view.findViewById(R.id.fragment_first_booking_finish_button)
        needTimeBanner = view.findViewById(R.id.need_more_time_banner)
        startStopMessage = view.findViewById(R.id.start_stop_message)
        startStopTitle = view.findViewById(R.id.stop_title)
        bookedWrongVehicleTitle = view.findViewById(R.id.change_vehicle_title)
        bookedWrongVehicleMsg = view.findViewById(R.id.change_vehicle_message)
        parkAndRideTextView = view.findViewById(R.id.park_ride_code)
        parkAndRideLayout = view.findViewById(R.id.park_ride_layout)

        return view
    }

    /**
     * Runs after onCreateView, so every view is bound here; observers use viewLifecycleOwner so
     * they are removed when the view is destroyed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //hide the toolbar
        requireActivity().findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE

        val glowAnimation = AnimationUtils.loadAnimation(context, R.anim.expand_in)
        tick.startAnimation(glowAnimation)

        // Writes to the file named after the package with the "_preferences" suffix, the same file
        // PreferenceManager uses by default; apply saves asynchronously, so the flag is visible in
        // memory at once.
        requireContext().let {
            val editor =
                    it.getSharedPreferences("${it.packageName}_preferences", Context.MODE_PRIVATE).edit()
            editor.putBoolean("HasNeverParked", false)
            editor.apply()
        }

        val extendDescription = getString(R.string.first_time_user_success_page_extend_description)
        val extendButtonText = getString(R.string.session_extend_button)

        // Highlight the extend button's label inside the description
        if (extendDescription.contains(extendButtonText)) {
            val firstTimeUserSpannableDesc = SpannableString(extendDescription)
            val extendButtonLocation = extendDescription.indexOf(extendButtonText)
            firstTimeUserSpannableDesc.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.app_green
                    )
                ),
                extendButtonLocation,
                extendButtonLocation + extendButtonText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            firstTimeUserSpannableDesc.setSpan(
                StyleSpan(Typeface.BOLD),
                extendButtonLocation,
                extendButtonLocation + extendButtonText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            needMoreTimeTextView.text = firstTimeUserSpannableDesc
        }

        // Each observer also fires at once with the current value if one is set, so data loaded by
        // earlier steps appears immediately.
        viewModel.zone.observe(viewLifecycleOwner) { updateZoneDetails(it) }
        viewModel.sessionBuilder.vehicle.observe(viewLifecycleOwner) { updateVehicleDetails(it) }
        viewModel.durationText.observe(viewLifecycleOwner) { updateBookingDuration(it) }
        viewModel.endsAtText.observe(viewLifecycleOwner) { updateBookingEndTime(it) }
        // Read once rather than observed, so the start/stop layout is fixed for the life of this
        // view.
        showStartStopState(if (viewModel.isStartStopZone()) ActionType.STOPSTART else ActionType.BUYTIME)
        viewModel.endMessage.observe(viewLifecycleOwner) { updateStartStopMessage(it) }
        viewModel.session.observe(viewLifecycleOwner) { updateSessionDetails(it) }

        viewModel.apply {
            // Fetched only when the shared view model lacks it; an error is sent to
            // CrashlyticsErrorLogger and leaves the value null, which onFinishClicked treats as
            // all data missing.
            if (securityPreferences.value == null) {
                GetCountriesRequest(getApplication<Application>()).execute()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ handleSecurityPreferences(viewModel, it) }, CrashlyticsErrorLogger.INSTANCE)
            }
        }

        finishButton.setOnClickListener { onFinishClicked(it) }
        viewModel.load()

        // Emits null, true or false from handleFavourites, mapped to the button's three states by
        // updateFavouriteState.
        viewModel.favouriteSelected.observe(viewLifecycleOwner, { updateFavouriteState(it) })

        viewModel.apply {
            // The answer sets viewModel.favourite, which onFavouriteClicked reads to choose
            // between creating and updating.
            ManagerRequest(SessionManager.getInstance(getApplication<Application>())).getObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ handleFavourites(viewModel, it) }, RxHelper.getErrorHandler())
        }
        favouriteButton.setOnClickListener { onFavouriteClicked(it) }
    }

    /**
     * Keeps which essential data the account holds; a failed answer leaves it unknown.
     */
    private fun handleSecurityPreferences(viewModel: FirstBookingViewModel, response: SecurityPreferencesResponse) {
        if (response.success) {
            viewModel.securityPreferences.value = response
        }
    }

    /**
     * Finds the saved favourite for this zone: none offers to save one, one with this booking's
     * vehicle and duration shows as saved, any other offers to update it.
     */
    private fun handleFavourites(viewModel: FirstBookingViewModel, response: FavouritesResponse) {
        if (!response.success) {
            return
        }
        val zoneId = viewModel.zone.value?.zoneId
        // If several favourites share this zone, the last one in the list is used.
        val saved = response.favourites?.lastOrNull { it?.zone?.zoneId == zoneId }
        viewModel.favourite.value = saved
        val duration = buildFavouriteDetails()
        // Null when no favourite exists; true only when vehicle id, duration value and unit all
        // match, so a saved 60 Minute favourite against a booked 2 Hour tariff gives false and
        // offers an update.
        viewModel.favouriteSelected.value = saved?.let {
            it.vehicle?.vehicleId == viewModel.sessionBuilder.vehicle.value?.vehicleId &&
                it.duration?.value == duration?.value && it.duration?.unit == duration?.unit
        }
    }

    /**
     * Any flag absent from the preferences counts as not acquired, so a null response, still
     * pending or failed, sends the user to MissingEssentialDataActivity with all three tags true.
     */
    private fun onFinishClicked(view: View) {
        activity?.apply {
            val securityPreferences = viewModel.securityPreferences.value
            val emailAlreadyAcquired = securityPreferences?.email ?: false
            val cliAlreadyAcquired = securityPreferences?.cli ?: false
            val passwordAlreadyAcquired = securityPreferences?.password ?: false
            val hasNotAllSecurityData =
                !emailAlreadyAcquired || !cliAlreadyAcquired || !passwordAlreadyAcquired
            val rateAppManager = RateAppManager(
                AppPreferences(baseContext),
                RemoteConfig.getInstance()
            )

            // The rate prompt takes precedence: when it is due, the missing-data screen is skipped
            // on this run.
            if (rateAppManager.shouldShowRateDialog()) {
                startActivity(
                    MainActivity.createActiveSessionsIntent(baseContext)
                        .putExtra("PromptToRateTheApp", true)
                )
                // Each branch finishes the activity so Back cannot return to this confirmation
                // screen.
                finish()
            } else {
                if (hasNotAllSecurityData) {
                    startActivity(Intent(baseContext, MissingEssentialDataActivity::class.java)
                        .putExtra("tag_show_email", !emailAlreadyAcquired)
                        .putExtra("tag_show_cli", !cliAlreadyAcquired)
                        .putExtra("tag_show_password", !passwordAlreadyAcquired))
                    finish()
                } else {
                    startActivity(MainActivity.createActiveSessionsIntent(baseContext))
                    finish()
                }
            }
        }
    }

    private fun updateZoneDetails(zone: ParkingZone) {
        zoneNumber.text = zone.zoneNumber
        // Zone name and location are combined by the string resource's format arguments.
        parkingZone.text = getString(R.string.booking_name_and_location, zone.zoneName, zone.zoneLocation)
    }

    /**
     * Null offers saving, false offers updating, true shows the saved state with the button
     * activated; the button becomes visible only once favouriteSelected has emitted.
     */
    private fun updateFavouriteState(isFavourite: Boolean?) {
        if (isFavourite != null) {
            if (isFavourite) {
                favouriteButton.setButtonText(getString(R.string.saved_as_fav))
                favouriteButton.isActivated = true
            } else {
                favouriteButton.setButtonText(getString(R.string.update_fav))
                favouriteButton.isEnabled = true
            }
        } else {
            favouriteButton.setButtonText(getString(R.string.save_as_fav))
            favouriteButton.isEnabled = true
        }

        favouriteButton.visibility = View.VISIBLE
    }

    /**
     * The branch depends on viewModel.favourite as set by handleFavourites; before that answer
     * arrives, a tap follows the create path.
     */
    private fun onFavouriteClicked(view: View) {
        val favourite = viewModel.favourite.value

        if (favourite == null) {
            val vehicleDetails = VehicleDetails()
            vehicleDetails.setVehicleId(viewModel.sessionBuilder.vehicle.value?.vehicleId)
            // Requires the zone to be loaded; a null zone throws here.
            vehicleDetails.setZoneId(viewModel.zone.value!!.zoneId)
            val duration = buildFavouriteDetails()

            // If neither a tariff nor a custom duration is set, the favourite is saved without a
            // duration.
            duration?.let {
                vehicleDetails.setDuration(it)
            }

            val eventPropertiesBuilder = EventPropertiesBuilder()
            eventPropertiesBuilder.putString("Operator ID", viewModel.zone.value?.operatorName)
            eventPropertiesBuilder.putString("Flow type", "New")
            eventPropertiesBuilder.putString("First time parking", "Yes")
            trackEvent("book_parking_save_favourite", eventPropertiesBuilder)

            val callback = FavouriteNicknameDialog(requireContext())
            // Nothing is sent until the dialog reports a nickname through successListener; closing
            // it another way submits nothing.
            callback.successListener.subscribe {
                submitNewFavourite(vehicleDetails, it)
            }
            callback.show()
        } else {
            // Disabled before the request so repeated taps do not resend it;
            // handleUpdateFavouriteResult re-enables it only on failure.
            favouriteButton.isEnabled = false

            val request = VehicleUpdateRequest()
            // The update keeps the existing nickname and sends the current vehicle and duration.
            request.nickname = viewModel.favourite.value!!.nickname
            request.setVehicleId(viewModel.sessionBuilder.vehicle.value?.vehicleId)
            val duration = buildFavouriteDetails()

            duration?.let {
                request.setDuration(it)
            }

            val eventPropertiesBuilder = EventPropertiesBuilder()
            eventPropertiesBuilder.putString("Operator ID", viewModel.zone.value?.operatorName)
            eventPropertiesBuilder.putString("Flow type", "New")
            eventPropertiesBuilder.putString("First time parking", "Yes")
            trackEvent("book_parking_update_favourite", eventPropertiesBuilder)

            // Each update returns its own LiveData, observed until the view is destroyed.
            viewModel.updateFavourite(request).observe(viewLifecycleOwner, {

                handleUpdateFavouriteResult(request, it)
            })
        }
    }

    /**
     * Builds the duration stored with a favourite; a selected tariff wins over a custom duration,
     * which is always treated as minutes.
     */
    private fun buildFavouriteDetails(): Duration? {
        var duration: Duration? = null
        val tariffPeriod = viewModel.sessionBuilder.tariff.value
        val package_Period = viewModel.sessionBuilder.customDuration.value

        if (tariffPeriod != null) {
            duration = Duration()
            duration.unit = tariffPeriod.unit
            duration.value = tariffPeriod.duration
        } else if (package_Period != null) {
            duration = Duration()
            duration.unit = "Minute"
            duration.value = package_Period
        }

        return duration

    }

    /**
     * Creates a favourite with the nickname from the dialog and reports its progress through a
     * fresh LiveData.
     */
    private fun submitNewFavourite(request: VehicleDetails, nickname: String?) {
        favouriteButton.isEnabled = false
        request.nickname = nickname
        val result = MutableLiveData<Result>()
        // Starting at NONE makes the observer below show the progress bar at once; since LiveData
        // gives a new observer its latest value, attaching it after subscribe loses no result.
        result.value = Result.NONE
        SubmitRequest(viewModel.getApplication<Application>(), request).execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(GenericResponseAction(result), ErrorStatusNotifier(result))
        result.observe(viewLifecycleOwner) {
            handleNewFavouriteResult(request, it)
        }
    }

    /**
     * Treats NONE as in progress, DEFAULT as saved and EMPTY as failed; any other value changes
     * nothing.
     */
    private fun handleNewFavouriteResult(request: VehicleDetails, result: Result?) {
        if (result == Result.NONE) {
            //Show progress bar
            progressBar.visibility = View.VISIBLE
        } else if (result == Result.DEFAULT) {
            progressBar.visibility = View.GONE
            Toast.makeText(requireActivity(), getString(R.string.favourite_added_msg), Toast.LENGTH_SHORT).show()
            favouriteButton.setButtonText(getString(R.string.saved_as_fav))
            favouriteButton.isActivated = true

            val eventPropertiesBuilder = EventPropertiesBuilder()
            eventPropertiesBuilder.putString("Name", request.nickname)
            eventPropertiesBuilder.putString("Zone number", viewModel.zone.value?.zoneNumber)
            eventPropertiesBuilder.putString("Operator ID", viewModel.zone.value?.operatorName)
            eventPropertiesBuilder.putString("Flow type", "New")
            eventPropertiesBuilder.putString("First time parking", "Yes")
            trackEvent("book_parking_confirm_save_favourite", eventPropertiesBuilder)

            // Identify.add increments the user's "Favourites" property by 1 rather than setting
            // it.
            val amplitudeProperties = Identify()
            amplitudeProperties.add("Favourites", 1)
            Amplitude.getInstance().identify(amplitudeProperties)
        } else if (result == Result.EMPTY) {
            // The failure dialog is shown only while the fragment is still attached to an
            // activity; inside apply, this is the activity.
            activity?.apply {
                progressBar.visibility = View.GONE
                favouriteButton.isEnabled = true
                val msg = getString(R.string.favourite_update_error)
                UiUtils.showDialog(this, getString(R.string.info), msg, false)
            }
        }
    }

    private fun updateVehicleDetails(vehicle: Vehicle?) {
        // A null vehicle clears the text.
        vehicleDetails.text = vehicle?.vrm
    }

    /**
     * Only the start/stop case changes visibility; otherwise just the title is set and the
     * layout's default visibility stays.
     */
    private fun showStartStopState(actionType: ActionType?) {
        if (actionType == ActionType.STOPSTART) {
            title.text = getString(R.string.parking_started_title)
            needTimeBanner.visibility = View.GONE
            extendFab.visibility = View.GONE
            startStopTitle.visibility = View.VISIBLE
            startStopMessage.visibility = View.VISIBLE
            bookedWrongVehicleTitle.visibility = View.VISIBLE
            bookedWrongVehicleMsg.visibility = View.VISIBLE
        } else {
            title.text = getString(R.string.bad_debt_payment_successful)
        }
    }

    private fun updateBookingDuration(duration: String?) {
        // A null duration hides both the text and its surrounding container.
        if (duration == null) {
            bookingDuration.visibility = View.GONE
            durationDetails.visibility = View.GONE
        } else {
            bookingDuration.text = duration
            bookingDuration.visibility = View.VISIBLE
            durationDetails.visibility = View.VISIBLE
        }
    }

    private fun updateBookingEndTime(endTime: String?) {
        // A null end time hides the row instead of showing empty text.
        if (endTime == null) {
            bookingEndTime.visibility = View.GONE
        } else {
            bookingEndTime.text = endTime
            bookingEndTime.visibility = View.VISIBLE
        }
    }

    private fun updateStartStopMessage(message: String?) {
        startStopMessage.text = message
    }

    private fun updateSessionDetails(parkingSession: ParkingSession2) {
        // A start time marks a session booked in advance: the plain end time is hidden and the
        // advance message shows both start and expiry.
        if (parkingSession.duration?.utcStart != null) {

            // ParkingDates' names are swapped: parseStartDate reads the expiry, parseExpiryDate the start.
            val expiryDate = sessionDateCalculator.parseStartDate(parkingSession)
            val advanceStartDate = sessionDateCalculator.parseExpiryDate(parkingSession)

            bookingEndTime.visibility = View.GONE
            bookingEndTimeAdvance.visibility = View.VISIBLE

            // The non-null assertions require both parsed dates to exist whenever utcStart is set;
            // a null parse throws here.
            val formatTimeExpiry = dateFormatter.getTimeFormat(requireContext()).format(expiryDate!!)
            val formatDateExpiry = dateFormatter.getDateFormat(requireContext()).format(expiryDate)

            val formattedStartTime = dateFormatter.getTimeFormat(requireContext()).format(advanceStartDate!!)
            val formattedStartDate = dateFormatter.getDateFormat(requireContext()).format(advanceStartDate)

            // Html.fromHtml renders the markup in the string resource around the four formatted
            // values.
            bookingEndTimeAdvance.text = Html.fromHtml(
                getString(
                    R.string.session_advance_park,
                    formatTimeExpiry,
                    formatDateExpiry,
                    formattedStartTime,
                    formattedStartDate
                )
            )
        }

        // The barcode button is shown only when SessionFinder finds an active item; this method
        // never hides it again.
        val activeItem = SessionFinder().findActiveItem(parkingSession)
        if (activeItem != null) {
            ecpBarcodeButton.text = getString(R.string.view_discount_barcode, activeItem.label)
            ecpBarcodeButton.visibility = View.VISIBLE
            ecpBarcodeButton.setOnClickListener(
                FirstBookingBarcodeClickListener(
                    this,
                    parkingSession,
                    activeItem
                )
            )
        }
        val parkAndRide = parkingSession.parknRide

        // Null and empty codes both hide the park and ride section.
        if (!parkAndRide.isNullOrEmpty()) {
            parkAndRideLayout.visibility = View.VISIBLE
            parkAndRideTextView.text = parkingSession.parknRide
        } else {
            parkAndRideLayout.visibility = View.GONE
        }
    }

    /**
     * Handles update results the same way new favourites are handled, but without the Amplitude
     * favourites increment.
     */
    private fun handleUpdateFavouriteResult(request: VehicleUpdateRequest, result: Result?) {
        if (result == Result.NONE) {
            //Show progress bar
            progressBar.visibility = View.VISIBLE
        } else if (result == Result.DEFAULT) {
            progressBar.visibility = View.GONE
            Toast.makeText(getActivity(), getString(R.string.favourite_updated_msg), Toast.LENGTH_SHORT).show()
            favouriteButton.setButtonText(getString(R.string.saved_as_fav))
            favouriteButton.isActivated = true

            val eventPropertiesBuilder = EventPropertiesBuilder()
            eventPropertiesBuilder.putString("Name", request.nickname)
            eventPropertiesBuilder.putString("Zone number", viewModel.zone.value?.zoneNumber)
            eventPropertiesBuilder.putString("Operator ID", viewModel.zone.value?.operatorName)
            eventPropertiesBuilder.putString("Flow type", "New")
            eventPropertiesBuilder.putString("First time parking", "Yes")
            trackEvent("book_parking_confirm_update_favourite", eventPropertiesBuilder)
        } else if (result == Result.EMPTY) {
            activity?.apply {
                progressBar.visibility = View.GONE
                favouriteButton.isEnabled = true
                val msg = getString(R.string.favourite_update_error)
                UiUtils.showDialog(this, getString(R.string.info), msg, false)
            }
        }
    }

    /**
     * Sends the event with the builder's collected params to the composite tracker obtained for
     * this context.
     */
    private fun trackEvent(event: String, eventPropertiesBuilder: EventPropertiesBuilder) {
        CompositeEventTracker.getInstance(requireContext())
            .track(event, eventPropertiesBuilder.params)
    }
}
