/*
 * Collects a postal address for a parking fine, checks it and posts it to the server before
 * opening the confirmation screen. onCreate needs the session and PCN details extras, binds the
 * form, loads the county list in the background and wires up the pickers and the Next button. The
 * type and county pickers are dialogs that send their choice back through Rx subjects. The choices
 * are stored in addressType and county, and onNextClick builds a UserAddressBody from them plus
 * the trimmed text fields. Results arrive on the main thread: success opens
 * ParkingFineConfirmActivity with the same extras, and a server-reported failure shows its first
 * error message. The two request subscriptions are kept so onDestroy can cancel them.
 */
package co.uk.zaltevel.android.parkingfines

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import app.account.model.County
import app.account.model.ParkingSession2
import app.account.request.UserAddressBody
import api.model.response.GetAddressCountiesResponse
import api.model.response.PostUserAddressResponse
import app.api.AddressCountRequest
import app.api.PostUserAddressRequest
import co.uk.zaltevel.android.AlphanumericInputFilter
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.dialogs.AddressCountyBottomDialog
import co.uk.zaltevel.android.dialogs.AddressTypeDialog
import co.uk.zaltevel.android.model.AddressType
import co.uk.zaltevel.android.parcels.PenaltyNoticeParcel
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.watchers.ErrorClearingWatcher
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ParkingFineAddEditAddressActivity : BaseActivity() {
    /**
     * Read from the launching intent and passed unchanged to ParkingFineConfirmActivity after a
     * successful submit.
     */
    private lateinit var session: ParkingSession2
    private lateinit var pcnDetails: PenaltyNoticeParcel

    private lateinit var pageProgressBar: LinearLayout
    private lateinit var addressFormLayout: LinearLayout
    /**
     * Null until a type is picked in the dialog. Validation checks this field, not the text shown
     * in addressTypeEditText.
     */
    private var addressType: AddressType? = null
    private lateinit var addressTypeLayout: TextInputLayout
    private lateinit var addressTypeEditText: TextInputEditText
    private lateinit var addressLine1Layout: TextInputLayout
    private lateinit var addressLine1EditText: TextInputEditText
    private lateinit var addressLine2Layout: TextInputLayout
    private lateinit var addressLine2EditText: TextInputEditText
    private lateinit var addressTownLayout: TextInputLayout
    private lateinit var addressTownEditText: TextInputEditText
    private lateinit var addressCountyEditText: TextInputEditText
    private lateinit var addressPostcodeLayout: TextInputLayout
    private lateinit var addressPostcodeEditText: TextInputEditText
    private lateinit var nextButton: Button
    private lateinit var bottomBarProgressBar: ProgressBar

    /**
     * Optional: if no county is picked, the request is sent with a null county name.
     */
    private var county: County? = null
    /**
     * Empty until onLoadResult replaces it with the server's list.
     */
    private var countyList = ArrayList<County>()

    private var addressTypeDialog: AddressTypeDialog? = null
    private var countyDialog: AddressCountyBottomDialog? = null

    /**
     * Both subscriptions are kept only so onDestroy can cancel a request that is still running.
     */
    private var loadSubscription: Subscription? = null
    private var submitSubscription: Subscription? = null

    private val TAG = ParkingFineAddEditAddressActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.parking_fine_add_edit_address_activity)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(false)

        pageProgressBar = findViewById(R.id.progress_status)
        addressFormLayout = findViewById(R.id.address_form)

        addressTypeLayout = findViewById(R.id.address_type_layout)
        addressTypeEditText = findViewById(R.id.address_type_edittext)

        addressLine1Layout = findViewById(R.id.address_line_1_layout)
        addressLine1EditText = findViewById(R.id.address_line_1_edittext)

        addressLine2Layout = findViewById(R.id.address_line_2_layout)
        addressLine2EditText = findViewById(R.id.address_line_2_edittext)

        addressTownLayout = findViewById(R.id.address_town_layout)
        addressTownEditText = findViewById(R.id.address_town_edittext)

        val addressCountyLayout = findViewById<TextInputLayout>(R.id.address_county_layout)
        addressCountyEditText = findViewById(R.id.address_county_edittext)

        addressPostcodeLayout = findViewById(R.id.address_postcode_layout)
        addressPostcodeEditText = findViewById(R.id.address_postcode_edittext)

        nextButton = findViewById(R.id.next_button)
        bottomBarProgressBar = findViewById(R.id.bottom_bar_progress_bar)

        // Both the session and the PCN details are required
        if (intent == null || !intent.hasExtra("session") || !intent.hasExtra("pcn_details")) {
            finish()
            return
        } else {
            // Happy path
            if (intent.hasExtra("session")) {
                // The check above guarantees both keys exist on this branch, so each inner
                // hasExtra test passes.
                session = intent.getParcelableExtra<ParkingSession2>("session")!!
            }

            if (intent.hasExtra("pcn_details")) {
                pcnDetails = intent.getParcelableExtra<PenaltyNoticeParcel>("pcn_details")!!
            }
        }

        // The form stays invisible until onLoadResult hides the page progress again.
        showPageProgress(true)

        loadSubscription = AddressCountRequest(this)
                .observable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLoadResult, ErrorDialogListener(this))

        // Assigning filters replaces the whole filter array. The postcode field therefore gets
        // both its filters in one array: letters and digits only, at most 15 characters.
        addressLine1EditText.filters = arrayOf(InputFilter.LengthFilter(50))
        addressLine2EditText.filters = arrayOf(InputFilter.LengthFilter(50))
        addressTownEditText.filters = arrayOf(InputFilter.LengthFilter(50))
        addressPostcodeEditText.filters = arrayOf<InputFilter>(AlphanumericInputFilter.INSTANCE, InputFilter.LengthFilter(15))

        // Each watcher is given the layout of the field it watches, so typing in one field acts
        // only on that field's error.
        addressLine1EditText.addTextChangedListener(ErrorClearingWatcher(addressLine1Layout))
        addressLine2EditText.addTextChangedListener(ErrorClearingWatcher(addressLine2Layout))
        addressTownEditText.addTextChangedListener(ErrorClearingWatcher(addressTownLayout))
        addressPostcodeEditText.addTextChangedListener(ErrorClearingWatcher(addressPostcodeLayout))
        addressTypeEditText.addTextChangedListener(ErrorClearingWatcher(addressTypeLayout))

        addressTypeEditText.setOnClickListener { this.onAddressTypeClick(it) }
        addressCountyEditText.setOnClickListener { this.onCountyClick(it) }
        nextButton.setOnClickListener { this.onNextClick(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending load and submit results are dropped when the screen is destroyed, so no callback
        // updates these views after that.
        loadSubscription?.unsubscribe()
        submitSubscription?.unsubscribe()
    }

    fun onLoadResult(response: GetAddressCountiesResponse?) {
        showPageProgress(false)

        // Only a successful response replaces countyList. An error keeps the earlier, possibly
        // empty, list.
        if (response?.success!!) {
            countyList = response.counties
        } else if (!response.errors.isNullOrEmpty()) {
            showInfoDialog(response.errors!![0].errorMessage, false)
        } else {
            UiUtils.showThrowableMessage(this, null, false)
        }
    }

    fun onAddressTypeClick(view: View) {
        UiUtils.hideKeyboard(this)
        // The dialog and its subscription are created on the first click only, so opening it again
        // does not add another subscriber.
        if (addressTypeDialog == null) {
            addressTypeDialog = AddressTypeDialog()
            addressTypeDialog!!.getTypeSelectedSubject()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onAddressTypeSelected)
        }
        // isAdded stops a second tap from showing the same fragment again while it is already on
        // screen.
        if (!addressTypeDialog!!.isAdded) {
            addressTypeDialog!!.show(supportFragmentManager, addressTypeDialog!!.getLogTag())
        }
    }

    fun onAddressTypeSelected(addressType: AddressType) {
        this.addressType = addressType
        // The field shows the localized name, while the request later uses addressType.value.
        addressTypeEditText.setText(getString(addressType.nameStringId))
    }

    fun onCountyClick(view: View) {
        UiUtils.hideKeyboard(this)
        if (countyDialog == null) {
            // The dialog is built once and keeps whichever list countyList refers to at that
            // moment.
            countyDialog = AddressCountyBottomDialog(countyList)
            countyDialog!!.countySelectedSubject
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onCountySelected)
        }
        if (!countyDialog!!.isAdded) {
            countyDialog!!.show(supportFragmentManager, countyDialog!!.logTag)
        }
    }

    fun onCountySelected(county: County) {
        this.county = county
        addressCountyEditText.setText(county.county)
    }

    fun onNextClick(view: View) {
        // The button is swapped for a spinner before validation, and the cancel branch below swaps
        // it back.
        showBottomProgress(true)

        // Trimmed values of the required text fields
        val addressLine1: String = addressLine1EditText.text.toString().trim()
        val town: String = addressTownEditText.text.toString().trim()
        val postcode: String = addressPostcodeEditText.text.toString().trim()

        // The last View that fails validation gets the focus
        var focusView: View? = null
        var cancel = false

        if (addressType == null) {
            addressTypeLayout.error = getString(R.string.error_field_required)
            focusView = addressTypeEditText
            cancel = true
        }

        if (TextUtils.isEmpty(addressLine1)) {
            addressLine1Layout.error = getString(R.string.error_field_required)
            focusView = addressLine1EditText
            cancel = true
        }

        if (TextUtils.isEmpty(town)) {
            addressTownLayout.error = getString(R.string.error_field_required)
            focusView = addressTownEditText
            cancel = true
        }

        if (TextUtils.isEmpty(postcode)) {
            addressPostcodeLayout.error = getString(R.string.error_field_required)
            focusView = addressPostcodeEditText
            cancel = true
        }

        if (cancel) {
            showBottomProgress(false)
            focusView?.requestFocus()
        } else {
            val addressLine2: String? =
                    if (addressLine2EditText.text.isNullOrEmpty()) {
                        null
                    } else {
                        addressLine2EditText.text.toString().trim()
                    }
            val countyName: String? = county?.county

            // addressType is known to be non-null here because a null type sets cancel above.
            val request = UserAddressBody(addressType!!.value.toString(), addressLine1, addressLine2, town, countyName, postcode, null)
            // The subscription runs the request on the io scheduler and delivers both outcomes on
            // the main thread, where the views can be updated.
            submitSubscription = PostUserAddressRequest(this, request).observable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ onSubmitSuccess(it as PostUserAddressResponse) }, { handleError(it as Throwable) })
        }
    }

    /**
     * This screen is not finished, so pressing back from the confirmation screen returns to this
     * filled-in form.
     */
    fun onSubmitSuccess(response: PostUserAddressResponse?) {
        showBottomProgress(false)

        // A false success with errors shows only the first message. With no errors it shows a
        // generic message, because showThrowableMessage is passed no throwable.
        if (response?.success!!) {
            val intent = Intent(this, ParkingFineConfirmActivity::class.java)
            intent.putExtra("session", session)
            intent.putExtra("pcn_details", pcnDetails)

            showBottomProgress(false)
            startActivity(intent)
        } else if (!response.errors.isNullOrEmpty()) {
            showInfoDialog(response.errors!![0].errorMessage, false)
        } else {
            UiUtils.showThrowableMessage(this, null, false)
        }
    }

    /**
     * Handles transport failures, as distinct from server-reported ones, and always restores the
     * Next button first.
     */
    fun handleError(e: Throwable) {
        showBottomProgress(false)
        UiUtils.showThrowableMessage(this, e, false)
    }

    /**
     * INVISIBLE keeps the form's space in the layout while the progress view is shown in its
     * place.
     */
    private fun showPageProgress(show: Boolean) {
        pageProgressBar.visibility = if (show) View.VISIBLE else View.GONE
        addressFormLayout.visibility = if (show) View.INVISIBLE else View.VISIBLE
    }

    /**
     * The Next button is made INVISIBLE rather than GONE, so the bottom bar keeps its size while
     * the spinner shows.
     */
    private fun showBottomProgress(show: Boolean) {
        bottomBarProgressBar.visibility = if (show) View.VISIBLE else View.GONE
        nextButton.visibility = if (show) View.INVISIBLE else View.VISIBLE
    }

    companion object {
        @JvmField
        val NO_VALUE = 0
    }
}
