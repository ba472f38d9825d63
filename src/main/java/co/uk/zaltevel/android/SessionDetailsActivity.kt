/*
 * Shows the details of one parking session passed in the launching intent, and sets up the buttons
 * that fit its validity status, charge method, provider and autopay interface. onCreate reads the
 * session, registers observers on the activity-scoped AuditLinkViewModel for operator details,
 * failure and vehicle location, and then configures views and click handlers in one pass. Click
 * handlers start other screens and record analytics events. Results from the stop and swap-vehicle
 * screens return through onActivityResult, which updates the session and the sessionStopped flag.
 * onPause and onResume then use that flag to pause or restart the countdown.
 */
package co.uk.zaltevel.android

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import co.uk.zaltevel.android.autopay.AutopayInfoActivity
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.callbacks.MessageCallback
import co.uk.zaltevel.android.model.ActionType
import co.uk.zaltevel.android.dialogs.ActivityDialogBarcode
import co.uk.zaltevel.android.findmycar.FindMyCarActivity
import co.uk.zaltevel.android.fragments.PricesBottomSheetFragment
import co.uk.zaltevel.android.managers.OpenDoorHelper
import co.uk.zaltevel.android.parcels.VehicleParcel
import co.uk.zaltevel.android.remoteConfig.RemoteConfig
import co.uk.zaltevel.android.utils.DateTimeHelper
import co.uk.zaltevel.android.utils.MoneyFormatter
import co.uk.zaltevel.android.utils.ParkingDates
import co.uk.zaltevel.android.utils.ParkingIdFormatter
import co.uk.zaltevel.android.utils.StringUtils
import co.uk.zaltevel.android.utils.ZoneUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import co.uk.zaltevel.android.viewModels.AuditLinkViewModel
import co.uk.zaltevel.android.widgets.SessionChronometerView
import app.account.model.ParkingSession2
import app.account.model.OperatorDetails
import app.model.account.ParkingZoneHolder
import app.account.model.Vehicle
import app.model.AccessPoint
import app.api.OperatorDetailsRequest
import api.model.response.GetOperatorDetailsResponse
import ctt.uk.co.api.zaltevel.rest.models.data.enums.SessionInterface
import ctt.uk.co.api.zaltevel.rest.models.data.enums.ValidityStatus
import ctt.uk.co.api.zaltevel.rest.models.data.enums.Provider
import java.text.SimpleDateFormat
import java.util.ArrayList
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers

class SessionDetailsActivity : BaseActivity() {

    @Keep
    companion object {
        /**
         * Puts the session under "tag_session", the same key onCreate checks before it sets
         * anything up. FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an instance already in the task
         * and remove the activities above it.
         */
        fun createIntent(context: Context, session: ParkingSession2) = Intent(context, SessionDetailsActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra("tag_session", session)
        }
    }

    private val TAG = SessionDetailsActivity::class.java.simpleName

    /**
     * Request code for StopParkingActivity, matched in onActivityResult. The swap-vehicle screen
     * uses 0, so this value must stay different from 0.
     */
    private val stopRequestCode = 1

    /**
     * Activity-scoped view model whose auditResult, failure and success LiveData drive
     * onOperatorDetails, hideAutoPayInfo and onHasVehicleLocation.
     */
    private val viewModel: AuditLinkViewModel by viewModels()

    private lateinit var vrnTextView: TextView
    private lateinit var nickNameTextView: TextView
    /**
     * Set only by onOperatorDetails. It stays null until the operator lookup delivers a result,
     * and it is forwarded as is to AutopayInfoActivity.
     */
    private var operatorDetails: OperatorDetails? = null
    private lateinit var autoPayInfoButton: Button
    private lateinit var detailsButton: Button
    private lateinit var changeVrnButton: Button
    private lateinit var pricesButton: View
    private lateinit var findMyCarButton: Button
    private lateinit var stopButton: Button
    private lateinit var durationTextView: TextView
    private lateinit var costTextView: TextView
    private lateinit var costInfoButton: ImageView
    /**
     * Set to true once StopParkingActivity returns RESULT_OK. onResume reads it so the countdown
     * is not restarted for a session that has already stopped.
     */
    private var sessionStopped: Boolean = false
    private lateinit var timeLeftHeader: TextView
    private lateinit var countDownTimer: SessionChronometerView
    private lateinit var parkingNumberTextView: TextView
    private lateinit var sessionZoneNameTextView: TextView
    /**
     * Copied from session.type in onCreate. A null value is replaced with EXPIRED before any
     * branching, so code that runs later sees a non-null status.
     */
    private var sessionType: ValidityStatus? = null
    private lateinit var expiryDateTextView: TextView
    private lateinit var simpleDateFormat: SimpleDateFormat
    private lateinit var openDoorButton: Button
    private lateinit var progressSpinner: View
    private lateinit var mainContent: View
    /**
     * Assigned from the intent extra in onCreate and read by nearly every handler.
     * onActivityResult replaces its vehicle list after a successful swap.
     */
    private lateinit var session: ParkingSession2

    private val sessionUtils = ParkingDates()
    private val priceUtils = MoneyFormatter()
    private val dateUtils = DateTimeHelper()
    private val parkingIdFormatter = ParkingIdFormatter()
    private val stringUtils = StringUtils()
    private val zoneUtils = ZoneUtils()

    /**
     * Receives the session and access point pair that OpenDoorHelper emits. It opens the stop
     * screen with both values and uses stopRequestCode, so a successful stop locks the UI in
     * onActivityResult.
     */
    private fun startStopParking(sessionDoorPair: Pair<ParkingSession2, AccessPoint>) {
        startActivityForResult(StopParkingActivity.createIntent(this, sessionDoorPair.first, sessionDoorPair.second), stopRequestCode)
    }

    /**
     * Used through detailsClickListener for active sessions that are not stop-start and for
     * scheduled sessions. It hands the current session to the extend flow of ZoneLoadingActivity.
     */
    private fun openExtendSession(view: View) {
        startActivity(ZoneLoadingActivity.createIntentToExtendSession(this, session))
    }

    /**
     * Rebuilds a zone holder from the session's zone fields for the prices sheet. The unique id
     * goes through toIntOrNull, so a null or non-numeric id such as "12a" becomes a null zone id.
     * showNow commits the fragment at once instead of queuing it.
     */
    private fun showPrices(view: View) {
        val vehicleZone = ParkingZoneHolder()
        vehicleZone.setZoneName(session.zoneName)
        vehicleZone.setZoneLocation(session.zoneLocation)
        vehicleZone.setZoneId(session.zoneUniqueId?.toIntOrNull())
        vehicleZone.setZoneNumber(session.zoneNumber)
        val args = Bundle(); args.putBoolean("tag_session", true)
        args.putParcelable("zone", vehicleZone)
        val dialog = PricesBottomSheetFragment()
        dialog.arguments = args
        dialog.showNow(supportFragmentManager, PricesBottomSheetFragment::class.java.simpleName)
    }

    /**
     * Open the entry parking screen in repeat session mode, to get the zone and VRN from the selected session and repeat it with the correct input values.
     */
    private fun repeatSession(view: View) {
        // Adds the first vehicle's VRM only when the list is non-empty, and adds the permit id
        // only when it is present. It then removes any KEY_EXTEND_AUDIT_LINK extra, so the repeat
        // intent carries no extend audit link, and it records the event before starting the
        // screen.
        val parkingIntent = ZoneLoadingActivity.createIntentToParkAgain(this, session)
        val vehicles = session.vehicles
        if (vehicles != null && vehicles.size > 0) parkingIntent.putExtra("KEY_PARK_AGAIN_VRN", vehicles[0].vrm)
        val permitId = session.permitId
        if (permitId != null) parkingIntent.putExtra("KEY_PERMIT_ID", permitId.toInt())
        parkingIntent.removeExtra("KEY_EXTEND_AUDIT_LINK")
        val params = CompositeEventTracker.getInstance(this)
        val eventProperties = EventPropertiesBuilder()
        eventProperties.putString("Zone number", session.zoneNumber)
        eventProperties.putString("Parking ID", parkingIdFormatter.format(session.auditLink))
        eventProperties.putString("Selected from", "Details")
        params.track("sessions_repeat_session", eventProperties.params)
        startActivity(parkingIntent)
    }

    /**
     * Same stop screen and request code as startStopParking, but with no access point. Used by
     * stop-start sessions that do not go through the door helper.
     */
    private fun stopParking(view: View) {
        startActivityForResult(StopParkingActivity.createIntent(this, session, null), stopRequestCode)
    }

    private fun isAutopay(): Boolean {
        // True only when the interface is AUTOPAY; a null interface counts as not autopay. The
        // result hides the swap and prices buttons and selects the autopay branch in onCreate.
        return session.`interface` != null && session.`interface` === SessionInterface.AUTOPAY
    }

    /**
     * Observer for viewModel.failure. It hides the autopay button and reveals the content, so a
     * failed operator lookup still ends the spinner shown at the start of onCreate.
     */
    private fun hideAutoPayInfo(failed: Boolean) {
        autoPayInfoButton.visibility = View.GONE
        showProgress(false)
    }

    /**
     * Open the find my car screen to set or find the vehicle location.
     */
    private fun findMyCar(view: View) {
        // Hands the whole session to the find-my-car screen. The button is enabled only for active
        // sessions, and onHasVehicleLocation may disable it again.
        startActivity(FindMyCarActivity.createIntent(this, session))
    }

    /**
     * Shared by the ACTIVE (non-stop-start) and FUTURE branches, so both open the extend flow.
     */
    private val detailsClickListener = View.OnClickListener { openExtendSession(it) }

    /**
     * Sends the first access barcode, or null when the list is null. The QR button is made visible
     * only when the list is non-empty, so index 0 exists whenever this runs from that button.
     */
    private fun showBarcode(view: View) {
        val barcodeIntent = Intent(this, ActivityDialogBarcode::class.java)
        val barcodes = session.accessBarcodes
        barcodeIntent.putExtra("param_barcode", if (barcodes != null) barcodes[0] else null)
        startActivity(barcodeIntent)
    }

    private fun showAutopayInfo(view: View) {
        // Forwards the cached operator details, which stay null until onOperatorDetails has run.
        val approximatePaymentIntent = Intent(this, AutopayInfoActivity::class.java)
        approximatePaymentIntent.putExtra("tag_operator_details", operatorDetails)
        startActivity(approximatePaymentIntent)
    }

    /**
     * Click handler for statuses other than ACTIVE, FUTURE and EXPIRED. Unlike repeatSession, it
     * adds no VRN or permit extras and removes no extend link. It records the same
     * sessions_repeat_session event.
     */
    private fun parkAgain(view: View) {
        val parkingIntent = ZoneLoadingActivity.createIntentToParkAgain(this, session)
        val params = EventPropertiesBuilder()
        params.putString("Zone number", session.zoneNumber)
        params.putString("Parking ID", parkingIdFormatter.format(session.auditLink))
        params.putString("Selected from", "Details")
        CompositeEventTracker.getInstance(this).track("sessions_repeat_session", params.params)
        startActivity(parkingIntent)
    }

    /**
     * Open the swap screen to change the active/scheduled session vehicle.
     */
    private fun changeVrn(view: View) {
        // The analytics label uses the localized "scheduled" string for FUTURE; every other status
        // is passed through stringUtils.upperFirst on its enum name. Request code 0 routes the
        // result to the swap branch of onActivityResult.
        val value = if (sessionType.toString() == ValidityStatus.FUTURE.toString()) getString(R.string.sessions_scheduled) else stringUtils.upperFirst(sessionType.toString())
        val trackerTrackerEvent = CompositeEventTracker.getInstance(this)
        val eventProperties = EventPropertiesBuilder()
        eventProperties.putString("Zone number", session.zoneNumber)
        eventProperties.putString("Parking ID", parkingIdFormatter.format(session.auditLink))
        eventProperties.putString("Session type", value)
        eventProperties.putString("Selected from", "Details")
        trackerTrackerEvent.track("sessions_change_vrm", eventProperties.params)
        startActivityForResult(SwapVehicleActivity.createIntent(this, session, true), 0)
    }

    /**
     * Called when countDownTimer.lifecycleSubject emits. It disables the extend and change-vehicle
     * buttons once the session runs out, and the isFinishing check skips view changes while the
     * activity is closing.
     */
    private fun onCountdownFinished(aVoid: Void?) {
        if (!isFinishing) {
            detailsButton.setEnabled(false)
            changeVrnButton.setEnabled(false)
        }
    }

    /**
     * Observer for viewModel.auditResult. It stores the details for showAutopayInfo, puts the
     * operator name in the button label, shows the button and ends the loading state. In the
     * autopay branch this is what hides the spinner.
     */
    private fun onOperatorDetails(operatorDetails: OperatorDetails) {
        this.operatorDetails = operatorDetails
        autoPayInfoButton.text = getString(R.string.session_details_autopay_info, operatorDetails.name)
        autoPayInfoButton.visibility = View.VISIBLE
        showProgress(false)
    }

    /**
     * Observer for viewModel.success. With a stored location the button offers to find the
     * vehicle. Without one, expired sessions get the button disabled and all other statuses get
     * the "set location" label.
     */
    private fun onHasVehicleLocation(hasVehicleLocation: Boolean) {
        if (hasVehicleLocation) findMyCarButton.setText(R.string.find_my_car_find_vehicle)
        else {
            if (sessionType === ValidityStatus.EXPIRED) findMyCarButton.setEnabled(false)
            else findMyCarButton.setText(R.string.find_my_car_set_location)
        }
    }

    /**
     * Set the vehicle details in the UI (vrn and nickname).
     *
     * @param vehicle The vehicle with the data to be displayed.
     */
    private fun showVehicle(vehicle: Vehicle) {
        vrnTextView.text = vehicle.vrm
        if (!TextUtils.isEmpty(vehicle.nickname)) {
            nickNameTextView.text = vehicle.nickname
            nickNameTextView.visibility = View.VISIBLE
        } else {
            nickNameTextView.visibility = View.GONE
        }
    }

    /**
     * Set the loading state or content state in the UI.
     *
     * @param showSpinner Display state indicator.
     *                    Show the progress spinner? If true shows the progress bar and hides the main content.
     *                    If false shows the main content and hides the progress bar.
     */
    override fun showProgress(showSpinner: Boolean) {
        // Content and spinner are always toggled together, so exactly one of them is visible after
        // each call.
        mainContent.visibility = if (showSpinner) View.GONE else View.VISIBLE
        progressSpinner.visibility = if (showSpinner) View.VISIBLE else View.GONE
    }

    private lateinit var jobRefHeaderView: TextView
    private lateinit var jobRefTextView: TextView
    private lateinit var receiptBannerButton: Button
    private lateinit var paymentHeader: TextView
    private lateinit var paymentDetailsTextView: TextView

    /**
     * Handles two request codes: 0 from changeVrn and stopRequestCode from both stop paths.
     * Android delivers this before onResume when the user returns, so sessionStopped is already
     * set by the time onResume checks it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // The swap result counts only with RESULT_OK and a SWAPPED_VEHICLE parcel. The
            // session's vehicle list is replaced by a single-vehicle list so that later repeat
            // requests use the new VRM.
            val parcel = data?.getParcelableExtra<VehicleParcel?>("SWAPPED_VEHICLE")
            if (parcel != null) {
                val vehicles = ArrayList<Vehicle>()
                vehicles.add(parcel.toVehicle())
                session.vehicles = vehicles
                showVehicle(parcel.toVehicle())
            }
        } else if (requestCode == stopRequestCode && resultCode == Activity.RESULT_OK) {
            // After a successful stop, the countdown halts and the stop, door and change-vehicle
            // buttons are disabled.
            countDownTimer.stop()
            stopButton.isEnabled = false
            openDoorButton.isEnabled = false
            changeVrnButton.isEnabled = false
            sessionStopped = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.session_details_activity)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val callingIntent = intent
        // All setup depends on the "tag_session" extra that createIntent writes. Without it, no
        // views are bound and no session is assigned.
        if (callingIntent != null && callingIntent.hasExtra("tag_session")) {
            // The spinner and content views are bound first because showProgress needs both of
            // them.
            progressSpinner = findViewById(R.id.progress_status)
            mainContent = findViewById(R.id.details_content)
            showProgress(true)

            simpleDateFormat = dateUtils.getDateTimeFormat(this, true)
            session = callingIntent.getParcelableExtra<ParkingSession2>("tag_session")!!

            sessionType = session.type

            val showSwapVrm = RemoteConfig.getInstance().getBoolean("show_swap_vrm")

            // The observers are bound to this activity's lifecycle. The audit request is sent only
            // when the session has an audit link.
            viewModel.auditResult.observe(this, this::onOperatorDetails)
            viewModel.failure.observe(this, this::hideAutoPayInfo)
            viewModel.success.observe(this, this::onHasVehicleLocation)
            // Declared as var because it is reused further down to hold the job reference.
            var auditLink: String? = session.auditLink
            if (auditLink != null) viewModel.requestAudit(auditLink)

            timeLeftHeader = findViewById(R.id.session_details_time_left)
            countDownTimer = findViewById(R.id.session_details_countdown)
            detailsButton = findViewById(R.id.extend_or_repeat_button)
            stopButton = findViewById(R.id.stop_parking_button)
            durationTextView = findViewById(R.id.session_details_duration)
            val durationHeaderView = findViewById<TextView>(R.id.session_details_duration_header)
            costTextView = findViewById(R.id.session_details_cost)
            openDoorButton = findViewById(R.id.session_details_pedestrian_door)
            expiryDateTextView = findViewById(R.id.session_details_expiry)
            paymentHeader = findViewById(R.id.session_details_card_header)
            paymentDetailsTextView = findViewById(R.id.session_details_card)
            vrnTextView = findViewById(R.id.session_details_vehicle_vrn)
            nickNameTextView = findViewById(R.id.session_details_vehicle_nickname)
            jobRefHeaderView = findViewById(R.id.session_details_job_ref_header)
            jobRefTextView = findViewById(R.id.session_details_job_ref)
            val qrButton = findViewById<View>(R.id.qr_code_button)
            autoPayInfoButton = findViewById(R.id.details_autopay_info_button)
            pricesButton = findViewById(R.id.details_prices_button)

            sessionZoneNameTextView = findViewById(R.id.session_details_zone_name)
            receiptBannerButton = findViewById(R.id.receipt_button)
            findMyCarButton = findViewById(R.id.find_my_car_button)
            changeVrnButton = findViewById(R.id.change_vehicle_button)
            costInfoButton = findViewById(R.id.pre_auth_info)
            parkingNumberTextView = findViewById(R.id.session_details_zone_number)
            var deprecated = findViewById<View>(R.id.details_button)
            deprecated.visibility = View.GONE
            // A missing status is treated as EXPIRED, so the when block, the prices button and
            // onHasVehicleLocation all follow the expired rules.
            if (sessionType == null) {
                sessionType = ValidityStatus.EXPIRED
            }
            val showFindMyCar = RemoteConfig.getInstance().getBoolean("show_find_my_car")
            // Shown when the remote flag is on and the session is not scheduled, but enabled only
            // for ACTIVE. An expired session therefore shows a disabled button.
            findMyCarButton.visibility = if (showFindMyCar && sessionType !== ValidityStatus.FUTURE) View.VISIBLE else View.GONE
            findMyCarButton.isEnabled = sessionType === ValidityStatus.ACTIVE
            findMyCarButton.setOnClickListener(View.OnClickListener { view: View -> this.findMyCar(view) })
            val vehicles = session.vehicles

            // we can only support swapping vrn when there is one vrn in session.vehicles
            if (!isAutopay() && showSwapVrm && session.vehicles != null && vehicles != null && vehicles.size == 1) {
                // A click listener is attached only when the button is shown, so a hidden
                // change-vehicle button never has one.
                changeVrnButton.visibility = View.VISIBLE
                changeVrnButton.setOnClickListener { view: View -> this.changeVrn(view) }
            } else {
                changeVrnButton.visibility = View.GONE
            }

            when (sessionType) {
                ValidityStatus.ACTIVE -> {
                    setTitle(R.string.session_details_active)
                    val chargeMethod = session.chargeMethod
                    // Stop-start sessions show elapsed time instead of time left, italic cost text
                    // and a stop button, and they hide the extend button and the duration.
                    val stopStart = ActionType.STOPSTART.getValue()
                    if (chargeMethod != null && chargeMethod == stopStart) {
                        timeLeftHeader.setText(R.string.session_details_time_passed)
                        costTextView.setTypeface(timeLeftHeader.typeface, Typeface.ITALIC)
                        detailsButton.visibility = View.GONE
                        durationTextView.visibility = View.GONE
                        durationHeaderView.visibility = View.GONE
                        stopButton.visibility = View.VISIBLE
                        // For this provider, OpenDoorHelper manages the stop and door buttons. Its
                        // result subject sends the chosen session and access point to
                        // startStopParking, and operatorDetailsCallback reports its progress.
                        if (session.provider === Provider.ParkBee) {
                            openDoorButton.visibility = View.VISIBLE
                            stopButton.setText(R.string.session_open_exit_button)
                            val openDoorHelper = OpenDoorHelper(this, stopButton, openDoorButton)
                            openDoorHelper.getResultSubject().subscribe { sessionDoorPair -> this.startStopParking(sessionDoorPair) }
                            openDoorHelper.setProgressListener(operatorDetailsCallback)
                            openDoorHelper.bindSession(session)
                            this.showProgress(false)
                        } else if (isAutopay()) {
                            val accessBarcodes = session.accessBarcodes
                            if (accessBarcodes != null && accessBarcodes.size > 0) qrButton.visibility = View.VISIBLE
                            stopButton.visibility = View.GONE
                            openDoorButton.visibility = View.GONE
                            val operatorIdText = session.operatorId
                            if (operatorIdText != null) {
                                val operatorId = operatorIdText.toInt()
                                val operatorDetailsRequest = OperatorDetailsRequest(viewModel.getApplication<Application>(), operatorId, true)
                                operatorDetailsRequest.request().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response: GetOperatorDetailsResponse -> viewModel.handleAuditResponse(response) }) { error: Throwable -> viewModel.markFailed(error) }
                            }
                            autoPayInfoButton.setOnClickListener(View.OnClickListener { view: View -> showAutopayInfo(view) })
                            qrButton.setOnClickListener { view: View -> showBarcode(view) }
                        } else {
                            // Plain stop-start session: no door button, and the stop button opens
                            // the stop screen without an access point.
                            openDoorButton.visibility = View.GONE
                            stopButton.setOnClickListener { view: View -> this.stopParking(view) }
                            showProgress(false)
                        }
                    } else {
                        // Active sessions that are not stop-start get the extend action, enabled
                        // only when the session reports that it can be extended.
                        detailsButton.setOnClickListener(detailsClickListener)
                        detailsButton.isEnabled = session.isExtendable
                        showProgress(false)
                    }
                }

                ValidityStatus.FUTURE -> {
                    setTitle(R.string.session_details_scheduled)
                    detailsButton.setOnClickListener(detailsClickListener)
                    detailsButton.isEnabled = session.isExtendable
                    showProgress(false)
                }

                // Expired sessions keep the change-vehicle button visible but disabled, and they
                // hide the timer. Repeat is enabled only for UK sessions and uses repeatSession,
                // which carries the VRN and permit.
                ValidityStatus.EXPIRED -> {
                    setTitle(R.string.expired_session_details_title)
                    changeVrnButton.isEnabled = false
                    timeLeftHeader.visibility = View.GONE
                    countDownTimer.visibility = View.GONE
                    detailsButton.setText(R.string.session_details_repeat)
                    detailsButton.isEnabled = sessionUtils.isUkSession(session)
                    detailsButton.setOnClickListener(View.OnClickListener { view: View -> this.repeatSession(view) })
                    showProgress(false)
                }

                else -> {
                    // Any other status hides the change-vehicle button instead of disabling it,
                    // and it repeats through parkAgain.
                    setTitle(R.string.expired_session_details_title)
                    changeVrnButton.visibility = View.GONE
                    timeLeftHeader.visibility = View.GONE
                    countDownTimer.visibility = View.GONE
                    detailsButton.setText(R.string.session_details_repeat)
                    detailsButton.isEnabled = sessionUtils.isUkSession(session)
                    detailsButton.setOnClickListener { repeat -> parkAgain(repeat) }
                    showProgress(false)
                }
            }
            // Prices are offered only for sessions that are not autopay and not expired. Because a
            // null status was mapped to EXPIRED earlier, a null status hides the prices button
            // too.
            pricesButton.visibility = if (!isAutopay() && sessionType !== ValidityStatus.EXPIRED) View.VISIBLE else View.GONE
            // Same labelling rule as in changeVrn, applied to the sessions_select_session event.
            val type = if (sessionType === ValidityStatus.FUTURE) getString(R.string.sessions_scheduled) else stringUtils.upperFirst(sessionType.toString())
            val params = CompositeEventTracker.getInstance(this)
            val eventProperties = EventPropertiesBuilder()
            eventProperties.putString("Session type", type)
            eventProperties.putString("Zone number", session.zoneNumber)
            eventProperties.putString("Parking ID", parkingIdFormatter.format(session.auditLink))
            params.track("sessions_select_session", eventProperties.params)
            // The receipt banner appears only for active stop-start sessions. It is enabled once a
            // VAT invoice id exists, and the session is stored in the tag for
            // SessionDetailClickListener.
            val active = sessionUtils.isStopStartActive(session)
            receiptBannerButton.visibility = if (active) View.VISIBLE else View.GONE
            if (active) {
                receiptBannerButton.isEnabled = !TextUtils.isEmpty(session.vatInvoiceId)
                receiptBannerButton.tag = session
                receiptBannerButton.setOnClickListener(SessionDetailClickListener(this))
            }
            // With a location, the text combines zone name and location. Without one, it is the
            // zone name, or stays empty when the name is null.
            var description = ""
            if (!TextUtils.isEmpty(session.zoneLocation)) {
                description = getString(R.string.session_details_location_name_no_number, session.zoneName, session.zoneLocation)
            } else if (session.zoneName != null) {
                description = session.zoneName!!
            }

            // A non-numeric or missing zone type leaves the zone number with no icon. Otherwise
            // isTypeTwo chooses the off-street icon over the on-street one.
            val zoneType = session.zoneType?.toIntOrNull()
            if (zoneType != null) {
                val typeDrawable = ContextCompat.getDrawable(this, if (zoneUtils.isTypeTwo(zoneType)) R.drawable.ic_parking_offstreet else R.drawable.ic_parking_onstreet)
                parkingNumberTextView.setCompoundDrawablesWithIntrinsicBounds(typeDrawable, null, null, null)
            }
            val expiryDate = sessionUtils.parseExpiryDate(session)
            val startDate = sessionUtils.parseStartDate(session)
            val costText: String
            val chargeMethodValue = session.chargeMethod
            val stopStartValue = ActionType.STOPSTART.getValue()
            val preAuthAmount = session.costs?.getPreAuthAmount()
            // Cost text has three cases. An active stop-start session with a pre-auth amount shows
            // the pending pre-auth amount. A session that is not stop-start or not active shows
            // the formatted total. The remaining case, an active stop-start session with no
            // pre-auth amount, shows the plain pending text. For example, stop-start, ACTIVE and
            // pre-auth null fails the first two tests and ends in the last one.
            if (chargeMethodValue != null && chargeMethodValue == stopStartValue && sessionType === ValidityStatus.ACTIVE && preAuthAmount != null) {
                costInfoButton.visibility = View.VISIBLE
                costText = getString(R.string.session_details_pending_preauth, priceUtils.format(preAuthAmount))
            } else if (chargeMethodValue == null || chargeMethodValue != stopStartValue || sessionType !== ValidityStatus.ACTIVE) {
                costInfoButton.visibility = View.GONE
                costText = priceUtils.format(session.costs?.getTotal())
            } else {
                costInfoButton.visibility = View.VISIBLE
                costText = getString(R.string.session_details_pending)
            }
            costTextView.text = costText
            // The remaining-time text is computed once and used both for the duration field and,
            // for scheduled sessions, as static timer text.
            val time = sessionUtils.formatRemaining(resources, session)
            countDownTimer.setSession(session)
            // The countdown's lifecycle subject reports completion to onCountdownFinished. The
            // timer itself is started in onResume, not here.
            countDownTimer.lifecycleSubject.subscribe { aVoid: Void? -> this.onCountdownFinished(aVoid) }
            if (expiryDate != null && sessionType === ValidityStatus.FUTURE) {
                timeLeftHeader.text = getString(R.string.session_details_scheduled_start_header, simpleDateFormat.format(expiryDate))
                countDownTimer.text = time
            }

            sessionZoneNameTextView.text = description
            parkingNumberTextView.text = session.zoneNumber
            val sessionVehicles = session.vehicles
            if (sessionVehicles != null && sessionVehicles.size > 0) showVehicle(sessionVehicles[0])
            durationTextView.text = time
            if (expiryDate != null) findViewById<TextView>(R.id.session_details_start).text = simpleDateFormat.format(expiryDate)
            if (startDate != null) expiryDateTextView.text = simpleDateFormat.format(startDate)
            costInfoButton.setOnClickListener(PreauthDialogClickListener(this))

            pricesButton.setOnClickListener { view: View -> this.showPrices(view) }

            // The payment row is shown only when a payment method with a type exists and the
            // session has not been extended. Types 1 to 3 wrap the description in card, wallet or
            // corporate text, 4 and 5 show it unchanged, and any other type leaves an empty
            // string.
            var showRow = false
            val permit = session.paymentMethod
            if (permit != null && permit.getType() != null && !session.isHasBeenExtended) {
                var paymentDetails: String? = ""
                paymentDetails = when (permit.getType()) {
                    1 -> getString(R.string.session_details_card_ending, permit.getDescription())
                    2 -> getString(R.string.session_details_wallet_method, permit.getDescription())
                    3 -> getString(R.string.session_details_corporate_method, permit.getDescription())
                    4, 5 -> permit.getDescription()
                    else -> paymentDetails
                }
                val costs = session.costs
                if (costs != null) {
                    val total = costs.getTotal()
                    // A total of exactly 0 replaces the method text with the free-session label.
                    // For example, type 1 with total 0 shows the free label and not the card
                    // ending.
                    if (total != null && total == 0) {
                        paymentDetails = getString(R.string.session_details_free_session)
                    }
                }
                paymentDetailsTextView.text = paymentDetails
                showRow = true
            }
            paymentHeader.visibility = if (showRow) View.VISIBLE else View.GONE
            paymentDetailsTextView.visibility = if (showRow) View.VISIBLE else View.GONE
            // The job reference row is shown only when the reference is non-null and not blank.
            auditLink = session.jobReference
            showRow = auditLink != null && !auditLink.isBlank()
            jobRefTextView.text = session.jobReference
            jobRefTextView.visibility = if (showRow) View.VISIBLE else View.GONE
            jobRefHeaderView.visibility = if (showRow) View.VISIBLE else View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow, enabled in onCreate, simply closes this screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // The countdown stops whenever the screen leaves the foreground and restarts in onResume.
        countDownTimer.stop()
    }

    override fun onResume() {
        super.onResume()
        // Also runs right after onCreate, so this is where an active session's countdown first
        // starts. A session stopped through StopParkingActivity stays frozen.
        if (sessionType === ValidityStatus.ACTIVE && !sessionStopped) countDownTimer.start()
    }

    /**
     * Progress listener passed to OpenDoorHelper. It reuses the same spinner view that
     * showProgress toggles, and the door button changes only for the provider that uses the
     * helper.
     */
    private val operatorDetailsCallback: MessageCallback = object : MessageCallback {
        // Hides the spinner and makes the stop button, and the door button for this provider,
        // visible again.
        override fun reset() {
            progressSpinner.setVisibility(View.GONE)
            stopButton.setVisibility(View.VISIBLE)
            if (session.provider === Provider.ParkBee) {
                openDoorButton.setVisibility(View.VISIBLE)
            }
        }

        override fun showError(message: String) {
            // INVISIBLE keeps the buttons' layout space while the spinner view shows the error
            // message text.
            stopButton.setVisibility(View.INVISIBLE)
            if (session.provider === Provider.ParkBee) {
                openDoorButton.setVisibility(View.INVISIBLE)
            }
            progressSpinner.setVisibility(View.VISIBLE)
            (findViewById<TextView>(R.id.progress_status_message)).setText(message)
        }
    }
}
