/*
 * Shows a parking session and its penalty charge notice, loads the user's email and saved
 * addresses, lets the user change the notice and the address, and posts an enquiry once the email
 * is valid. onCreate needs both the "session" and "pcn_details" extras, otherwise it finishes. It
 * registers observers on ParkingFinesViewModel's LiveData. Each onResume starts two Rx requests
 * whose results are handed to the view model, and the screen then changes only through those
 * observers. The chosen address is kept in userAddress by the address observer. onConfirmClick
 * builds a PcnUpdateRequest from the view model's current notice, the trimmed email, the session
 * audit link and the chosen address id.
 */
package co.uk.zaltevel.android.parkingfines

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider

import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.dialogs.PopupDialog
import co.uk.zaltevel.android.dialogs.UserAddressesBottomDialog
import co.uk.zaltevel.android.parcels.PenaltyNoticeParcel
import co.uk.zaltevel.android.utils.ConnectionUtils
import co.uk.zaltevel.android.utils.InputValidator
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import co.uk.zaltevel.android.widgets.RefundSessionCardView

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import androidx.core.util.Pair

import java.text.SimpleDateFormat
import java.util.Locale

import app.account.model.ParkingSession2
import app.account.model.UserAddress
import app.account.request.PcnUpdateRequest
import api.model.response.BaseResponse
import api.model.response.GetUserAddressesResponse
import api.model.response.UserDetails
import app.api.GetVehiclesRequest
import app.api.PostEnquiryPcRequest
import app.api.UserAddressTask

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 *
 * Controller for {@link R.layout.parking_fine_confirm_activity} - parking fine confirm/details page
 */
class ParkingFineConfirmActivity : BaseActivity() {

    /**
     * Comes from the "session" extra. It is bound to the session card, gives the zone number to
     * analytics and the audit link to the request, and is forwarded unchanged to the add-address
     * screen.
     */
    private lateinit var session:        ParkingSession2
    /**
     * Holds the notice from the intent. The PCN dialog and the add-address screen receive this
     * field, while onConfirmClick reads viewModel.pcnDetails.value instead.
     */
    private lateinit var pcnDetails:     PenaltyNoticeParcel
    private lateinit var viewModel:      ParkingFinesViewModel

    private lateinit var pcnChangeTextView:       TextView
    private lateinit var pcnNumberTextView:       TextView
    private lateinit var pcnDateTextView:         TextView
    private lateinit var noAddressMessageTextView: TextView
    private lateinit var userAddressLayout: LinearLayout
    private lateinit var address1TextView:        TextView
    private lateinit var address2TextView:        TextView
    private lateinit var townTextView:            TextView
    private lateinit var countyTextView:          TextView
    private lateinit var postcodeTextView:        TextView
    private lateinit var addressChangeTextView:   TextView
    private lateinit var emailAddressLayout: TextInputLayout
    private lateinit var emailAddressEditText:     TextInputEditText
    private lateinit var confirmButton:    Button
    private lateinit var bottomBarProgressBar:   ProgressBar

    /**
     * Created on first use and then reused, so later clicks show the same dialog instance again.
     */
    private var pcnChangeFragment:                             PcnEntryDialog? = null
    private var addressFragment:                               UserAddressesBottomDialog? = null
    /**
     * Last non-empty address list, used as the initial list when the address dialog is first
     * built.
     */
    private var addressesResponse:                             GetUserAddressesResponse? = null
    /**
     * Chosen address, written only by showUserAddress. While null, handleAddressesResponse picks
     * the first address in the list as the default.
     */
    private var userAddress:                                   UserAddress? = null
    /**
     * Both formats are built in onCreate: the long one for the on-screen date, the ISO one for the
     * request body.
     */
    private lateinit var longDateFormat:                       SimpleDateFormat
    private lateinit var isoDateFormat:                        SimpleDateFormat

    private val tag = ParkingFineConfirmActivity::class.java.simpleName

    companion object {
        const val defaultValue = 0
    }

    /**
     * Used only by onConfirmClick to check the email syntax after the empty check passes.
     */
    private val emailValidator = InputValidator()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.parking_fine_confirm_activity)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        // Scoped to this activity, so the observers below and the Rx callbacks in onResume share
        // one instance.
        viewModel = ViewModelProvider(this).get(ParkingFinesViewModel::class.java)

        getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE).edit()
        // Picks the time pattern from the device's 12/24-hour setting.
        val dateFragment = when (DateFormat.is24HourFormat(this)) {
            true  -> getString(R.string.simple_date_format_24hour)
            false -> getString(R.string.simple_date_format_12hour)
        }
        // Joins the pieces as date pattern, then separator, then time pattern, so a single format
        // prints both date and time.
        longDateFormat = SimpleDateFormat(String.format("%s%s%s", getString(R.string.simple_date_format_date), getString(R.string.simple_date_format_separator), dateFragment), Locale.getDefault())
        isoDateFormat =  SimpleDateFormat(getString(R.string.iso_8601_datetime_format), Locale.getDefault())

        // Without both extras the lateinit views and data are never set. Finishing inside onCreate
        // makes Android skip onStart and onResume and go straight to onDestroy.
        if (intent != null && intent.hasExtra("session") && intent.hasExtra("pcn_details")) {

            // The !! throws if an extra is present but holds null.
            session                 = intent.getParcelableExtra("session")!!
            pcnDetails              = intent.getParcelableExtra("pcn_details")!!
            // Seeds the view model so the pcnDetails observer below fills in the notice views.
            viewModel.setPcnDetails(pcnDetails)

            pcnChangeTextView        = findViewById(R.id.pcn_change_button)
            pcnNumberTextView        = findViewById(R.id.pcn_number)
            pcnDateTextView          = findViewById(R.id.pcn_date)
            noAddressMessageTextView = findViewById(R.id.no_address_message)
            userAddressLayout        = findViewById(R.id.user_address_details_layout)
            address1TextView         = findViewById(R.id.address_1_text)
            address2TextView         = findViewById(R.id.address_2_text)
            townTextView             = findViewById(R.id.town_text)
            countyTextView           = findViewById(R.id.county_text)
            postcodeTextView         = findViewById(R.id.postcode_text)
            addressChangeTextView    = findViewById(R.id.address_change_button)
            emailAddressLayout       = findViewById(R.id.email_address_layout)
            emailAddressEditText     = findViewById(R.id.email_address_edittext)
            confirmButton            = findViewById(R.id.confirm_button)
            bottomBarProgressBar     = findViewById(R.id.bottom_bar_progress_bar)

            val sessionCardView: RefundSessionCardView = findViewById(R.id.session_card)
            sessionCardView.bindSession(session)

            pcnChangeTextView.setOnClickListener { onPcnChangeClick(it) }
            addressChangeTextView.setOnClickListener { onAddressChangeClick(it) }
            viewModel.pcnDetails.observe(this,
                PcnDetailsObserver(this)
            )
            // The !! makes a null emission on response or addresses throw here. The address
            // observer below accepts null.
            viewModel.response.observe(this) { showEmailAddress(it!!) }
            viewModel.responseError.observe(this) { handleUserEmailResult(it) }
            viewModel.addresses.observe(this) { handleAddressesResponse(it!!) }
            viewModel.addressError.observe(this) { handleAddressesError(it) }
            viewModel.address.observe(this) { showUserAddress(it) }
            confirmButton.setOnClickListener { onConfirmClick(it) }

        } else {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from another screen reloads the email and addresses.
        // When offline, the spinners are not switched on and only the dialog is shown.
        if (ConnectionUtils.isConnected(this)) {
            setAddressProgress(true)
            setEmailProgress(true)

            // In RxJava 1 the position of subscribeOn in the chain does not matter, so this call
            // runs on the io scheduler and reports on the main thread, the same as the call below.
            GetVehiclesRequest(viewModel.getApplication<Application>()).execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { response -> viewModel.handleResponse(response) },
                    { error -> viewModel.handleResponseError(error) }
                )
            UserAddressTask(viewModel.getApplication<Application>()).execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { addresses -> viewModel.handleAddressesResponse(addresses) },
                    { error -> viewModel.handleAddressesError(error) }
                )
        } else {
            showInfoDialog(getString(R.string.internet_unavailable_error), true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.parking_fine_confirm_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home     -> {
                onBackPressed()
                true
            }
            // The dialog is not cancelable. Yes runs Restart, and No passes no listener, so it
            // only closes the dialog.
            R.id.cancel_link  -> {
                val builder = PopupDialog.PopupDialogBuilder(this).apply {
                    cancelable = false
                    this.message = getString(R.string.parking_fine_cancel_confirm_dialog_message)
                    setPositiveButton(R.string.booking_confirm_cancel_dialog_yes, Restart(this@ParkingFineConfirmActivity))
                    setNegativeButton(R.string.booking_confirm_cancel_dialog_no, null)
                }
                builder.show()
                true
            }
            else                  -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Swaps the spinner and the details block. Views are looked up by id on every call.
     */
    private fun setAddressProgress( inProgress: Boolean ) {
        findViewById<View>(R.id.user_address_progress_bar).visibility = if(inProgress) VISIBLE else GONE
        findViewById<View>(R.id.user_address_details_layout).visibility = if(inProgress) GONE else VISIBLE
    }

    private fun setEmailProgress( inProgress: Boolean ) {
        findViewById<View>(R.id.user_email_progress_bar).visibility = if(inProgress) VISIBLE else GONE
        findViewById<View>(R.id.user_email_details_layout).visibility = if(inProgress) GONE else VISIBLE
    }
    /**
     * INVISIBLE rather than GONE keeps the button's space in the bottom bar while the spinner
     * shows.
     */
    private fun setConfirmProgress( inProgress: Boolean ) {
        bottomBarProgressBar.visibility = if(inProgress) VISIBLE else GONE
        confirmButton.visibility = if(inProgress) INVISIBLE else VISIBLE
    }
    /**
     * Sends one "parking_fine_generate_template" event with the zone number and "Success" or
     * "Failure". "Failure reason" is added only when a reason is given, even on success.
     */
    private fun trackOutcome(success: Boolean, failReason: String?) {
        val currentEvent = EventPropertiesBuilder()
        currentEvent.putString("Zone number", session.zoneNumber)
        if (success) {
            currentEvent.putString("Outcome", "Success")
        } else {
            currentEvent.putString("Outcome", "Failure")
        }
        if (failReason != null) {
            currentEvent.putString("Failure reason", failReason)
        }
        CompositeEventTracker.getInstance(this)
            .track("parking_fine_generate_template", currentEvent.params)
    }
    /**
     * The number is formatted from prefix and number through a string resource. A null date leaves
     * the date text empty.
     */
    fun showPcnDetails(pcnDetails: PenaltyNoticeParcel) {
        pcnNumberTextView.text = getString(R.string.pcn_number_display_format, pcnDetails.pcnPrefix, pcnDetails.pcnNumber)
        pcnDateTextView.text = pcnDetails.pcnDate?.let { longDateFormat.format(it) }
    }

    private fun onPcnChangeClick(view: View) {
        // The isAdded check stops a second tap from showing a fragment that is already added. Each
        // show passes the details and a fresh listener again.
        if (pcnChangeFragment == null) {
            pcnChangeFragment = PcnEntryDialog()
        }
        pcnChangeFragment?.run {
            if (!isAdded) {
                setPcnDetails(this@ParkingFineConfirmActivity.pcnDetails)
                setPcnListener(PcnDetailsCallback(this@ParkingFineConfirmActivity))
                show(this@ParkingFineConfirmActivity.supportFragmentManager, this.simpleName)
            }
        }
    }

    /**
     * An empty or null email from the server leaves the field as it is. The spinner is hidden in
     * both cases.
     */
    private fun showEmailAddress(response: UserDetails) {
        val emailAddress = response.email

        if (emailAddress!= null && emailAddress.isNotEmpty())  {
            emailAddressEditText.setText(emailAddress)
        }
        setEmailProgress(false)
    }

    /**
     * Every line is hidden when null or blank. For a null address the field is cleared, but the
     * views keep their previous text.
     */
    private fun showUserAddress(userAddress: UserAddress?) {
        this.userAddress = userAddress
        if (userAddress != null) {
            userAddressLayout.visibility = VISIBLE
            address1TextView.text = userAddress.addressLine1
            address1TextView.visibility = if (!userAddress.addressLine1.isNullOrBlank()) VISIBLE else GONE
            address2TextView.text = userAddress.addressLine2
            address2TextView.visibility = if (!userAddress.addressLine2.isNullOrBlank()) VISIBLE else GONE
            townTextView.text = userAddress.town
            townTextView.visibility = if (!userAddress.town.isNullOrBlank()) VISIBLE else GONE
            countyTextView.text = userAddress.county
            countyTextView.visibility = if (!userAddress.county.isNullOrBlank()) VISIBLE else GONE
            postcodeTextView.text = userAddress.postcode
            postcodeTextView.visibility = if (!userAddress.postcode.isNullOrBlank()) VISIBLE else GONE
        }
    }

    private fun handleAddressesResponse(response: GetUserAddressesResponse) {
        // With no saved address the user is sent to the add-address screen with the same two
        // extras, and this screen closes. The message made visible just before is therefore shown
        // only until finish takes effect.
        if (response.addresses.isNullOrEmpty()) {
            // no stored addresses, need to add one
            noAddressMessageTextView.visibility = VISIBLE
            startActivity(Intent(this, ParkingFineAddEditAddressActivity::class.java).apply {
                putExtra("session", session)
                putExtra("pcn_details", pcnDetails)
            })
            finish()
        } else {
            addressesResponse = response
            // Only an empty selection is replaced, so an address chosen earlier survives the
            // refresh on each onResume.
            if (this.userAddress == null) {
                // default address
                viewModel.setAddress(response.addresses[0])
            }
            // Pushes the fresh list into the dialog if it already exists, since the list is only
            // passed in when the dialog is built.
            addressFragment?.addresses = response.addresses
            addressChangeTextView.visibility = VISIBLE
            setAddressProgress(false)
        }
    }

    /**
     * The error Pair is read as (message, flag). If both are set they are used as given. A message
     * alone gets true. A flag alone gets the generic message. A null Pair or two nulls gives the
     * generic message with true. A value of another type throws ClassCastException at the cast.
     */
    private fun handleAddressesError(error: Pair<*, *>?) {
        setAddressProgress(false)
        var msg: String? = null
        if (error?.first != null && error.second != null) {
            showInfoDialog((error.first as String), (error.second as Boolean))
        } else if (error?.first != null) {
            showInfoDialog(error.first as String, true)
        } else if (error?.first == null && error?.second != null) {
            msg = getString(R.string.generic_sorry_error)
            showInfoDialog(msg, (error.second as Boolean))
        } else {
            msg = getString(R.string.generic_sorry_error)
            showInfoDialog(msg, true)
        }
    }

    /**
     * Same branching as handleAddressesError, but for the email request, and it hides the email
     * spinner instead.
     */
    private fun handleUserEmailResult(error: Pair<*, *>?) {
        setEmailProgress(false)
        var msg: String? = null
        if (error?.first != null && error.second != null) {
            showInfoDialog((error.first as String), (error.second as Boolean))
        } else if (error?.first != null) {
            showInfoDialog(error.first as String, true)
        } else if (error?.first == null && error?.second != null) {
            msg = getString(R.string.generic_sorry_error)
            showInfoDialog(msg, (error.second as Boolean))
        } else {
            msg = getString(R.string.generic_sorry_error)
            showInfoDialog(msg, true)
        }
    }
    private fun onConfirmClick(view: View) {
        setConfirmProgress(true)
        var errorfreeform = false
        emailAddressLayout.setError(null)
        val emailAddress = emailAddressEditText.text.toString().trim()

            var errorView: View? = null
            // The empty check comes first, so a blank field shows "required" rather than
            // "invalid".
            if (TextUtils.isEmpty(emailAddress)) {
                emailAddressLayout.setError(getString(R.string.error_field_required))
                errorView = emailAddressEditText
            } else if (!emailValidator.isValidEmail(emailAddress)) {
                emailAddressLayout.setError(getString(R.string.invalid_email))
                errorView = emailAddressEditText
            }
            //  Focus the first error field

            errorView?.run {
                setConfirmProgress(false)
                requestFocus()
            } ?: run {
                setConfirmProgress(false)
                errorfreeform = true
            }


        if (errorfreeform) {


            setConfirmProgress(true)

            val pcnUpdateRequest = PcnUpdateRequest()
            val currentPcnDetails = viewModel.pcnDetails.value
            // Prefix and number are joined with no separator, so prefix "AB" and number "123" give
            // "AB123".
            pcnUpdateRequest.pcnReference = "${currentPcnDetails?.pcnPrefix}${currentPcnDetails?.pcnNumber}"
            pcnUpdateRequest.pcnDatetime = isoDateFormat.format(currentPcnDetails?.pcnDate)
            pcnUpdateRequest.email = emailAddressEditText.text.toString().trim()
            pcnUpdateRequest.auditlink = session.auditLink

            // Stays null when no address has been chosen yet.
            pcnUpdateRequest.addressId = userAddress?.id
            PostEnquiryPcRequest(this, pcnUpdateRequest).execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response -> handlePcnConfirmResult(response) },
                    { error -> handleConfirmError(error as Throwable) }
                )
        }
    }

    private fun onAddressChangeClick(view: View) {
        // The two subject subscriptions are made only when the dialog is built, so showing it
        // again does not add duplicate handlers. Before the addresses load, it starts with an
        // empty list.
        if (addressFragment == null) {
            addressFragment =
                UserAddressesBottomDialog(addressesResponse?.addresses ?: arrayListOf())
            addressFragment?.run {
                // A selection goes through onAddressSelected and the view model, and comes back
                // through the address observer to showUserAddress.
                typeSelectedSubject
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { type ->
                        onAddressSelected(type)
                    }
                // "Manage addresses" opens ParkingFinesActivity and closes this screen.
                manageAddressesClickedSubject.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        startActivity(
                            Intent(
                                this@ParkingFineConfirmActivity,
                                ParkingFinesActivity::class.java
                            )
                        )
                        finish()
                    }
            }
        }
        addressFragment?.run {
            if (!isAdded) {
                show(this@ParkingFineConfirmActivity.supportFragmentManager, logTag)
                // The current choice is set as selectedAddress right after show, so the dialog
                // opens with it marked.
                this@ParkingFineConfirmActivity.userAddress?.let { selectedAddress = it }
            }
        }
    }

    private fun onAddressSelected(address: UserAddress) {
        // Going through the view model keeps the LiveData observer as the single place that
        // updates userAddress and the address views.
        viewModel.setAddress(address)
    }

    private fun handlePcnConfirmResult(response: BaseResponse) {
        setConfirmProgress(false)
        // On success the trimmed email is passed to the success screen and this screen closes.
        // Otherwise the first error message is tracked and shown. With no errors, the generic
        // string is tracked and UiUtils is called with a null throwable.
        if (response.isSuccess) {
            trackOutcome(true, null)
            startActivity(Intent(this@ParkingFineConfirmActivity, ParkingFineSuccessActivity::class.java).apply {
                putExtra("email_address", emailAddressEditText.text.toString().trim())
            })
            finish()
        } else if (response.errors != null && response.errors.isNotEmpty()) {
            trackOutcome(false, response.errors!![0].errorMessage)
            showInfoDialog(response.errors!![0].errorMessage, false)
        } else {
            trackOutcome(false, getString(R.string.generic_sorry_error))
           UiUtils.showThrowableMessage(this@ParkingFineConfirmActivity, null, false)
        }
    }

    private fun handleConfirmError(error: Throwable) {
        // The failure reason comes from the throwable before the spinner is hidden and the message
        // is shown.
        trackOutcome(false, UiUtils.extractApiErrorMessage(error))
        setConfirmProgress(false)
        UiUtils.showThrowableMessage(this@ParkingFineConfirmActivity, error, false)
    }

}
