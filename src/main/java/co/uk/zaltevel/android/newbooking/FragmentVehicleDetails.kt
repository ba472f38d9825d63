/*
 * Shows and edits the vehicle chosen for a parking booking, working entirely through two view
 * models that it shares with the host activity. onCreate sets up analytics and preferences, and
 * onCreateView binds the views. onActivityCreated then registers every observer and click
 * listener, and finally calls loadParkingSites, whose list comes back through the locations
 * observer, where a default vehicle is picked. Picking a vehicle in the chooser dialog, or posting
 * a new one from the add dialog, ends in setSelectedLocation, and the selectedLocation observer
 * redraws the plate, description and icon from it. Error messages from several sources are shown
 * by showError and are cleared by refreshSelectorStyle on the next selection or park result.
 */
package co.uk.zaltevel.android.newbooking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.dialogs.AddVehicleBottomDialog
import co.uk.zaltevel.android.dialogs.ChooseVehicleBottomDialog
import co.uk.zaltevel.android.managers.AppPreferences
import co.uk.zaltevel.android.model.ActionType
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.VehicleFormatter
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import co.uk.zaltevel.android.viewModels.ParkViewModel
import co.uk.zaltevel.android.viewModels.VehicleDetailsViewModel
import co.uk.zaltevel.android.widgets.InformationMessageView
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * A class to handle the number plates and selecting vehicle interactions
 */
class FragmentVehicleDetails : Fragment() {
    /**
     * Both view models are scoped to the activity, so this fragment shares one instance with any
     * other fragment of that activity that reads or writes the selection.
     */
    val bookingViewModel: ParkViewModel by activityViewModels()
    private val vehicleDetailsViewModel: VehicleDetailsViewModel by activityViewModels()

    /**
     * These views are bound in onCreateView, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var vehicleSelectorLayout: LinearLayout
    private lateinit var vehicleSelectorIcon: ImageView
    private lateinit var vehicleVrnTextView: TextView

    private lateinit var selectVehicleLayout: View
    private lateinit var vehicleDescriptionTextView: TextView
    private lateinit var vehicleErrorTextView: TextView
    private lateinit var vehicleAddLayout: CardView
    private lateinit var vehicleAddButton: LinearLayout
    private lateinit var vehicleHasAutoPayView: InformationMessageView

    private lateinit var eventTracker: CompositeEventTracker

    private val vehicleDescriptionFormatter = VehicleFormatter()

    /**
     * Each dialog is built on first use and then reused, so its subject subscriptions are made
     * only once.
     */
    private var vehicleSelectorDialog: ChooseVehicleBottomDialog? = null
    private var addVehicleDialog: AddVehicleBottomDialog? = null
    private lateinit var userSettings: AppPreferences
    /**
     * Stays null until the zone observer runs, and is sent as it is in analytics events until
     * then.
     */
    private var operatorId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        eventTracker = CompositeEventTracker.getInstance(context)
        userSettings = AppPreferences(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_vehicle_details, container, false)

        vehicleSelectorLayout = view.findViewById(R.id.vehicleSelector)
        vehicleSelectorIcon = view.findViewById(R.id.vehicleSelectorIcon)
        vehicleVrnTextView = view.findViewById(R.id.vehicleVrn)

        selectVehicleLayout = view.findViewById(R.id.vehicle_select_layout)
        vehicleDescriptionTextView = view.findViewById(R.id.vehicleDescription)
        vehicleHasAutoPayView = view.findViewById(R.id.vehicleHasAutopay)
        vehicleErrorTextView = view.findViewById(R.id.fragment_vehicle_error)
        vehicleAddLayout = view.findViewById(R.id.vehicleAddLayout)
        vehicleAddButton = view.findViewById(R.id.vehicleAddButton)
        val vehicleAddIcon = view.findViewById<ImageView>(R.id.vehicleAddIcon)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Picks a default in priority order when nothing is selected yet: a single vehicle, then
        // extendVehicleId, then parkAgainVrn, then the id held in message. For example, with three
        // vehicles, an empty extendVehicleId and parkAgainVrn "AB12", selection is tried by that
        // VRN, and if that still leaves nothing selected, message.value is tried.
        bookingViewModel.locations.observe(viewLifecycleOwner) { vehicles ->
            vehicleSelectorDialog?.vehicles = vehicles
            // no vehicles so show add message
            if (vehicles.isEmpty()) {
                selectVehicleLayout.visibility = View.GONE
                vehicleAddLayout.visibility = View.VISIBLE
            } else {
                // select a vehicle if one isn't selected already
                if (bookingViewModel.selectedLocation.value == null) {
                    // A single vehicle is selected directly, and the pre-selection ids below are
                    // never consulted.
                    if (vehicles.size == 1) {
                        // select the only vehicle
                        bookingViewModel.setSelectedLocation(vehicles[0])
                    } else {
                        // see if there's a pre-selected id to use
                        if (!bookingViewModel.extendVehicleId.isNullOrEmpty()) {
                            bookingViewModel.selectLocationById(bookingViewModel.extendVehicleId)
                        } else if (!bookingViewModel.parkAgainVrn.isNullOrEmpty()) {
                            // otherwise select by vrn
                            bookingViewModel.selectLocation(bookingViewModel.parkAgainVrn)
                        }
                    }
                    // still nothing selected so try the fallback id
                    if (bookingViewModel.selectedLocation.value == null) {
                        // This also runs after a single-vehicle selection, but by then
                        // selectedLocation is set, so in that case it is skipped.
                        bookingViewModel.selectLocationById(bookingViewModel.message.value)
                    }
                }
                // disable dropdown if required
                if (bookingViewModel.hasAuditLink != null && bookingViewModel.hasAuditLink &&
                    vehicleSelectorLayout.hasOnClickListeners()
                ) {
                    // disable further interaction
                    vehicleSelectorLayout.background =
                        ResourcesCompat.getDrawable(resources, R.drawable.dropdown_background_white, null)
                    // The lock only applies while a click listener is attached, which the listener
                    // set later in this method provides.
                    vehicleSelectorLayout.isClickable = false
                }

                selectVehicleLayout.visibility = View.VISIBLE
                vehicleAddLayout.visibility = View.GONE
            }
        }

        // The error is cleared first, so a new selection is not drawn with the previous error
        // styling.
        bookingViewModel.selectedLocation.observe(viewLifecycleOwner) { vehicle ->
            refreshSelectorStyle()
            vehicleVrnTextView.text = vehicle.vrm

            // colour the icon
            vehicleSelectorIcon.setColorFilter(
                ContextCompat.getColor(vehicleSelectorIcon.context, R.color.colorPrimary)
            )

            // populate description text view if required
            val description = vehicleDescriptionFormatter.describeVehicle(activity, vehicle)
            // describeVehicle can return an empty string, and then the row is hidden rather than
            // left blank.
            if (description.isNotEmpty()) {
                vehicleDescriptionTextView.text = description
                vehicleDescriptionTextView.visibility = View.VISIBLE
            } else {
                vehicleDescriptionTextView.visibility = View.GONE
            }

            val vehicleType = UiUtils.getVehicleIcon(vehicle.vehicleType)
            vehicleSelectorIcon.setImageResource(vehicleType)
            // The drawable resource id is kept on the view next to the image it sets.
            vehicleSelectorIcon.tag = vehicleType

            // Keeps an already built chooser dialog in step with selections made elsewhere.
            vehicleSelectorDialog?.selectedVehicle = vehicle
        }

        // The first tap builds the dialog from the current LiveData values, and later taps only
        // re-show it.
        vehicleSelectorLayout.setOnClickListener {
            if (vehicleSelectorDialog == null) {
                vehicleSelectorDialog = ChooseVehicleBottomDialog().also { dialog ->
                    dialog.vehicles = bookingViewModel.locations.value
                    dialog.vehicleNames = bookingViewModel.zone.value
                        ?.vehicleRestrictions
                    dialog.selectedVehicle = bookingViewModel.selectedLocation.value
                    // The add option is offered only while validVehicles has no value.
                    dialog.showAddVehicle = bookingViewModel.validVehicles.value == null

                    // Cancelling the chooser leads straight into the add-vehicle flow.
                    dialog.cancelSubject.subscribe {
                        showAddVehicleDialog()
                    }

                    // The selection is always applied, but it is tracked only in BUYTIME mode and
                    // while the dialog is still attached to an activity.
                    dialog.selectSubject
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { vehicle ->
                            if (dialog.activity != null &&
                                bookingViewModel.purchaseMode.value == ActionType.BUYTIME
                            ) {
                                // track selection
                                eventTracker.track("booking_vehicle_changed",
                                    EventPropertiesBuilder().apply {
                                        putString("Zone number", bookingViewModel.zone.value?.zoneNumber)
                                        putString("Vehicle type", vehicle.vehicleType)
                                        putString("Operator ID", operatorId)
                                        putString("Flow type", "Old")
                                        putString("First time parking", if (userSettings.hasNeverParked()) "Yes" else "No")
                                    }.params
                                )
                            }
                            bookingViewModel.setSelectedLocation(vehicle)
                        }
                }
            }
            // isAdded prevents adding the same dialog fragment twice, which FragmentManager would
            // reject with an IllegalStateException.
            vehicleSelectorDialog?.let {
                if (!it.isAdded) {
                    it.show(childFragmentManager, ChooseVehicleBottomDialog::class.java.simpleName)
                }
            }
        }

        vehicleAddLayout.setOnClickListener {
            // isFinishing?.not() == true is false both when the activity is finishing and when it
            // is null, so the dialog opens only for a live activity.
            if (activity?.isFinishing?.not() == true) {
                showAddVehicleDialog()
            }
        }

        // Errors are also delivered through helper observer classes that are given this fragment.
        bookingViewModel.locationResult.observe(viewLifecycleOwner,
            VehicleDetailsErrorObserver(this))
        bookingViewModel.vrnMessage.observe(viewLifecycleOwner) { error ->
            showError(error)
        }

        bookingViewModel.lookupResult.observe(viewLifecycleOwner) { tariffError ->
            // only error code 47 is shown on the vehicle details view
            if (tariffError.errorCode == 47) {
                showError(tariffError.errorMessage)
            }
        }
        // autoPayRegistered is nullable, so null hides the notice just as false does.
        bookingViewModel.parkResult.observe(viewLifecycleOwner) { response ->
            refreshSelectorStyle()
            vehicleHasAutoPayView.visibility =
                if (response.autoPayRegistered == true)
                    View.VISIBLE
                else
                    View.GONE
        }

        // Nothing here unlocks the selector again: once locked, it stays unclickable for this
        // view.
        bookingViewModel.vehicleSelectionLocked.observe(viewLifecycleOwner) { locked ->
            if (locked && vehicleSelectorLayout.hasOnClickListeners()) {
                vehicleSelectorLayout.background =
                    ResourcesCompat.getDrawable(resources, R.drawable.dropdown_background_white, null)
                vehicleSelectorLayout.isClickable = false
            }
        }

        bookingViewModel.zone.observe(viewLifecycleOwner) {
            operatorId = it.operatorName
        }

        vehicleDetailsViewModel.errorMessage.observe(viewLifecycleOwner, VehicleDetailsErrorObserver2(this))
        vehicleDetailsViewModel.duplicateError.observe(viewLifecycleOwner, ErrorDialogObserver(this))

        // The requireAuth flag raised before posting is cleared on both success and failure. On
        // success the new vehicle is selected and the list is reloaded, which runs the locations
        // observer again. A null vehicle with no error message shows a generic message.
        vehicleDetailsViewModel.postedVehicle.observe(viewLifecycleOwner) { vehicle ->
            bookingViewModel.setRequireAuth(false)
            if (vehicle != null) {
                bookingViewModel.setSelectedLocation(vehicle)

                if (!vehicle.nickname.isNullOrEmpty()) {
                    eventTracker.track("vehicle_added_with_nickname", null)
                }

                activity?.apply {
                    val message = this@FragmentVehicleDetails.getString(R.string.message_vehicle_added)
                    UiUtils.showDialog(this, getString(R.string.info), message, false)

                    bookingViewModel.loadParkingSites()
                }
            } else if (vehicleDetailsViewModel.errorMessage.value == null) {
                // an unknown issue
                activity?.run {
                    UiUtils.showThrowableMessage(this, null, false)
                }
            }
        }

        // Loading starts only after every observer is registered, so the first results are
        // rendered.
        bookingViewModel.loadParkingSites()
    }

    /**
     * Hide the error message and update style
     */
    private fun refreshSelectorStyle() {
        // This does nothing unless an error is showing, so ordinary selection changes leave the
        // background alone. The icon turns grey when nothing is selected, and the background keeps
        // the non-selectable look when hasAuditLink is set.
        if (activity != null && view != null && vehicleErrorTextView.isVisible) {
            vehicleErrorTextView.visibility = View.GONE
            vehicleSelectorIcon.setColorFilter(
                ContextCompat.getColor(
                    vehicleSelectorIcon.context,
                    if (bookingViewModel.selectedLocation.value == null)
                        R.color.missing_detail_grey
                    else
                        R.color.colorPrimary
                )
            )
            vehicleSelectorLayout.background = ContextCompat.getDrawable(
                vehicleSelectorLayout.context,
                if (bookingViewModel.hasAuditLink)
                    R.drawable.dropdown_background_white
                else
                    R.drawable.dropdown_selectable_white
            )
        }
    }

    /**
     * Each vehicle submitted from the dialog is tracked, raises requireAuth and is posted. The
     * outcome comes back through the postedVehicle observer in onActivityCreated.
     */
    private fun showAddVehicleDialog() {
        if (addVehicleDialog == null) {
            addVehicleDialog = AddVehicleBottomDialog().also { dialog ->
                dialog.vehicleSubject.subscribe { vehicle ->
                    val eventProps = EventPropertiesBuilder().apply {
                        putString("Vehicle type", vehicle.vehicleType)
                        putString("Zone number",
                            bookingViewModel.zone.value?.zoneNumber)
                        putString("Operator ID", operatorId)
                        putString("Flow type", "Old")
                        putString("First time parking", if (userSettings.hasNeverParked()) "Yes" else "No")
                    }
                    eventTracker.track("book_parking_add_vehicle", eventProps.params)

                    bookingViewModel.setRequireAuth(true)
                    vehicleDetailsViewModel.postVehicle(vehicle)
                }
            }
        }

        addVehicleDialog?.let {
            if (!it.isAdded) {
                it.show(childFragmentManager, AddVehicleBottomDialog::class.java.simpleName)
            }
        }
    }

    /**
     * The error styling goes on the add button when there are no vehicles, and otherwise on the
     * selector. refreshSelectorStyle undoes it once a selection or park result arrives.
     */
    private fun showError(errorMessage: String) {
        if (activity != null && view != null) {
            vehicleErrorTextView.text = errorMessage
            vehicleErrorTextView.visibility = View.VISIBLE
            if (bookingViewModel.locations.value.isNullOrEmpty()) {
                vehicleAddButton.background = ContextCompat.getDrawable(
                    vehicleAddButton.context,
                    R.drawable.dropdown_add_white_error
                )
            } else {
                vehicleSelectorLayout.background = ContextCompat.getDrawable(
                    vehicleSelectorLayout.context,
                    if (bookingViewModel.hasAuditLink)
                        R.drawable.dropdown_background_white_error
                    else
                        R.drawable.dropdown_selectable_white_error
                )
            }
        }
    }

    @Keep
    companion object {
        const val DEFAULT_VALUE = 0
    }
}
