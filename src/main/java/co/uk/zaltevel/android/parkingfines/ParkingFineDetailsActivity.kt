/*
 * Collects the prefix, number and date/time of a penalty notice for the parking session passed in
 * the launching intent, then forwards them with that session to ParkingFineConfirmActivity.
 * onCreate wires the views, the input filters and two Rx picker streams. Choosing a date updates
 * pcnCalendar's day and opens the time picker, and choosing a time writes the full moment back to
 * pcnCalendar and the text field. If the session's operator id parses as an integer, an operator
 * details request may prefill the prefix. Without a "session" extra the activity finishes at once.
 */
package co.uk.zaltevel.android.parkingfines

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.InputFilter
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import app.api.OperatorDetailsRequest
import app.events.RxHelper
import api.model.response.GetOperatorDetailsResponse
import app.account.model.ParkingSession2
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.dialogs.DatePickerHelper
import co.uk.zaltevel.android.dialogs.TimePickerHelper
import co.uk.zaltevel.android.parcels.PenaltyNoticeParcel
import co.uk.zaltevel.android.utils.InputValidator
import co.uk.zaltevel.android.utils.InputValidator.InitialsError
import co.uk.zaltevel.android.utils.InputValidator.PasswordError
import co.uk.zaltevel.android.utils.MoneyFormatter
import co.uk.zaltevel.android.utils.ParkingDates
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.widgets.RefundSessionCardView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ParkingFineDetailsActivity : BaseActivity() {
    companion object {
        const val NO_FLAGS = 0
    }

    /**
     * Constructs a MoneyFormatter and a ParkingDates and keeps neither instance, so any effect
     * lies in their constructors.
     */
    init {
        MoneyFormatter()
        ParkingDates()
    }

    private val validator = InputValidator()

    private val tag = ParkingFineDetailsActivity::class.java.simpleName

    /**
     * Assigned only in onCreate's "session" branch, which is also the only place the listeners and
     * subscriptions that read it are registered.
     */
    private lateinit var session: ParkingSession2

    private lateinit var pcnPrefixLayout: TextInputLayout
    private lateinit var pcnPrefixEditText: TextInputEditText

    private lateinit var pcnNumberLayout: TextInputLayout
    private lateinit var pcnNumberEditText: TextInputEditText

    private lateinit var pcnDateTimeLayout: TextInputLayout
    private lateinit var pcnDateTimeEditText: TextInputEditText

    private lateinit var nextButton: Button
    private lateinit var bottomBarProgressBar: ProgressBar

    private lateinit var longDateFormat: SimpleDateFormat
    /**
     * Holds the chosen moment, starting at the current time. onDateSet writes its day and
     * onTimeSet its clock time, and validation and the outgoing parcel read its millis rather than
     * parsing the text field.
     */
    private lateinit var pcnCalendar: Calendar
    private lateinit var datePickerHelper: DatePickerHelper
    private lateinit var dateBuilder: DatePickerHelper.DateConstraintsBuilder
    private lateinit var timePickerHelper: TimePickerHelper
    /**
     * Read from the system 24-hour setting in onCreate and passed to the time picker on each date
     * selection.
     */
    private var is24Hour = false

    /**
     * Runs when Next is tapped and checks prefix, number and date in that order, setting every
     * failing field's error so all messages show together. Each failure overwrites errorFocusView,
     * so focus lands on the last failing field. For example, an empty prefix plus a future date
     * focuses the date field.
     */
    private fun validateAndContinue(view: View) {
        showProgress(true)
        // Reset errors
        pcnPrefixLayout.error = null
        pcnNumberLayout.error = null
        pcnDateTimeLayout.error = null

        // Store values at the time of the submit attempt.
        val prefix = pcnPrefixEditText.text.toString().trim()
        val pcnNumber = pcnNumberEditText.text.toString().trim()
        val pcnDateTimeString = pcnDateTimeEditText.text.toString().trim()

        var errorFocusView: View? = null

        // Check for a valid prefix.
        if (TextUtils.isEmpty(prefix)) {
            pcnPrefixLayout.error = getString(R.string.error_field_required)
            errorFocusView = pcnPrefixEditText
        } else {
            // Each InitialsError value maps to its own message. Any other result falls to the else
            // branch and leaves the error null, which the check below treats as valid.
            when (validator.validateInitials(prefix)) {
                InitialsError.TOO_SHORT -> pcnPrefixLayout.error = getString(R.string.pcn_prefix_validation_too_short)
                InitialsError.TOO_LONG -> pcnPrefixLayout.error = getString(R.string.pcn_prefix_validation_too_long)
                InitialsError.INVALID_CHAR -> pcnPrefixLayout.error = getString(R.string.pcn_prefix_validation_invalid_characters)
                else -> {}
            }
            if (pcnPrefixLayout.error != null) {
                errorFocusView = pcnPrefixEditText
            }
        }

        // Check for a valid pcn number.
        if (TextUtils.isEmpty(pcnNumber)) {
            pcnNumberLayout.error = getString(R.string.error_field_required)
            errorFocusView = pcnNumberEditText
        } else {
            // The notice number is checked with validatePassword's rules, and each PasswordError
            // value maps to a pcn number message.
            when (validator.validatePassword(pcnNumber)) {
                PasswordError.TOO_SHORT -> pcnNumberLayout.error = getString(R.string.pcn_number_validation_too_short)
                PasswordError.TOO_LONG -> pcnNumberLayout.error = getString(R.string.pcn_number_validation_too_long)
                PasswordError.INVALID_CHAR -> pcnNumberLayout.error = getString(R.string.pcn_number_validation_invalid_characters)
                else -> {}
            }
            if (pcnNumberLayout.error != null) {
                errorFocusView = pcnNumberEditText
            }
        }

        // Check for a valid pcn date and time
        if (TextUtils.isEmpty(pcnDateTimeString)) {
            pcnDateTimeLayout.error = getString(R.string.error_field_required)
            errorFocusView = pcnDateTimeEditText
        } else {
            // Checks pcnCalendar, not the text, against the device clock at submit time. For
            // example, picking today at 23:00 when it is 14:00 is rejected, because the date
            // picker alone cannot stop a later time on the current day.
            if (pcnCalendar.timeInMillis > System.currentTimeMillis()) {
                pcnDateTimeLayout.error = getString(R.string.date_after_now_error)
                errorFocusView = pcnDateTimeEditText
            }
        }

        if (errorFocusView != null) {
            showProgress(false)
            // There was an error; focus the last form field with an error.
            errorFocusView.requestFocus()
        } else {
            showProgress(false)
            // The receiving screen reads the "session" and "pcn_details" extras. The parcel
            // carries the trimmed prefix, the trimmed number and the epoch millis of pcnCalendar.
            val intent = Intent(this@ParkingFineDetailsActivity, ParkingFineConfirmActivity::class.java)
            intent.putExtra("session", session)
            intent.putExtra(
                    "pcn_details",
                    PenaltyNoticeParcel(prefix, pcnNumber, pcnCalendar.timeInMillis)
            )
            showProgress(false)
            startActivity(intent)
        }

    }

    /**
     * Copies only year, month and day from the date picker, keeping pcnCalendar's hour and minute.
     * It then seeds the time picker with that hour and minute and shows it, so date and time are
     * chosen as one two-step flow. The text field is not updated until a time is set.
     */
    private fun onDateSet(c: Calendar) {
        pcnCalendar.set(Calendar.YEAR, c.get(Calendar.YEAR))
        pcnCalendar.set(Calendar.MONTH, c.get(Calendar.MONTH))
        pcnCalendar.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH))
        val timeConfig = TimePickerHelper.Builder()
        timeConfig.setUse24Hour(is24Hour)
        timeConfig.setHour(pcnCalendar.get(Calendar.HOUR_OF_DAY))
        timeConfig.setMinute(pcnCalendar.get(Calendar.MINUTE))
        timePickerHelper.configure(timeConfig)
        timePickerHelper.show()
    }

    /**
     * A null anywhere in the operatorDetails, fines and ticketPrefix chain counts as empty for
     * TextUtils.isEmpty, so the field is only overwritten with a real prefix from a successful
     * response.
     */
    private fun onOperatorDetailsLoaded(operatorDetailsResponse: GetOperatorDetailsResponse) {
        if (operatorDetailsResponse.isSuccess && !TextUtils.isEmpty(operatorDetailsResponse.operatorDetails?.fines?.ticketPrefix)) {
            pcnPrefixEditText.setText(operatorDetailsResponse.operatorDetails?.fines?.ticketPrefix)
        }
    }

    /**
     * Hides the keyboard first so it does not cover the dialog, and re-applies the date
     * constraints from dateBuilder before each show.
     */
    private fun showDatePicker(v: View) {
        UiUtils.hideKeyboard(this)
        datePickerHelper.setup(dateBuilder)
        datePickerHelper.show(supportFragmentManager)
    }

    /**
     * Takes the clock time from the picker's Calendar but forces the date already stored in
     * pcnCalendar, then copies the combined instant into pcnCalendar. Any fields of c other than
     * year, month and day come from the time picker.
     */
    private fun onTimeSet(c: Calendar) {
        c.set(Calendar.YEAR, pcnCalendar.get(Calendar.YEAR))
        c.set(Calendar.MONTH, pcnCalendar.get(Calendar.MONTH))
        c.set(Calendar.DAY_OF_MONTH, pcnCalendar.get(Calendar.DAY_OF_MONTH))
        pcnCalendar.setTime(c.time)
        pcnDateTimeEditText.setText(longDateFormat.format(pcnCalendar.time))
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout while the progress bar
     * shows.
     */
    override fun showProgress(show: Boolean) {
        bottomBarProgressBar.visibility = if (show) View.VISIBLE else View.GONE
        nextButton.visibility = if (show) View.INVISIBLE else View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.parking_fine_details_activity)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE).edit()
        val dateFormat: String
        // The time half of the pattern follows the system 24-hour setting. Below, it is joined
        // with the date pattern and separator resources into one SimpleDateFormat using the
        // default locale.
        dateFormat = if (DateFormat.is24HourFormat(this)) {
            getString(R.string.simple_date_format_24hour)
        } else {
            getString(R.string.simple_date_format_12hour)
        }
        longDateFormat = SimpleDateFormat(String.format("%s%s%s", getString(R.string.simple_date_format_date), getString(R.string.simple_date_format_separator), dateFormat), Locale.getDefault())
        dateBuilder = DatePickerHelper.DateConstraintsBuilder()
        datePickerHelper = DatePickerHelper()
        timePickerHelper = TimePickerHelper(this)
        is24Hour = DateFormat.is24HourFormat(this)

        // All view binding, filters and listeners depend on the session. Without it the activity
        // finishes and none of them are set up.
        if (intent != null && intent.hasExtra("session")) {
            session = intent.getParcelableExtra<Parcelable>("session")!! as ParkingSession2

            pcnCalendar = Calendar.getInstance()
            pcnCalendar.timeInMillis = System.currentTimeMillis()

            pcnPrefixLayout = findViewById<View>(R.id.pcn_prefix_layout) as TextInputLayout
            pcnPrefixEditText = findViewById<View>(R.id.pcn_prefix_edittext) as TextInputEditText
            pcnNumberLayout = findViewById<View>(R.id.pcn_number_layout) as TextInputLayout
            pcnNumberEditText = findViewById<View>(R.id.pcn_number_edittext) as TextInputEditText
            pcnDateTimeLayout = findViewById<View>(R.id.pcn_date_time_layout) as TextInputLayout
            pcnDateTimeEditText = findViewById<View>(R.id.pcn_date_time_edittext) as TextInputEditText
            nextButton = findViewById<View>(R.id.next_button) as Button
            bottomBarProgressBar = findViewById<View>(R.id.bottom_bar_progress_bar) as ProgressBar
            val sessionCardView = findViewById<View>(R.id.session_card) as RefundSessionCardView
            sessionCardView.bindSession(session)
            // The prefix is capped at 2 characters and the notice number at 8, both forced to
            // upper case. These caps act alongside the validator's own length checks.
            pcnPrefixEditText.filters = arrayOf<InputFilter>(LetterFilter, InputFilter.LengthFilter(2), InputFilter.AllCaps())
            pcnNumberEditText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(8), InputFilter.AllCaps())
            // Uses today's date with each clock field at its maximum, for example 23:59:59.999, as
            // the picker's latest date, so no later day can be picked. The start date is the
            // current moment.
            val endCalendar = pcnCalendar.clone() as Calendar
            endCalendar.set(Calendar.HOUR_OF_DAY, pcnCalendar.getMaximum(Calendar.HOUR_OF_DAY))
            endCalendar.set(Calendar.MINUTE, pcnCalendar.getMaximum(Calendar.MINUTE))
            endCalendar.set(Calendar.SECOND, pcnCalendar.getMaximum(Calendar.SECOND))
            endCalendar.set(Calendar.MILLISECOND, pcnCalendar.getMaximum(Calendar.MILLISECOND))
            dateBuilder.setMaxDate(endCalendar)
            dateBuilder.setStartDate(pcnCalendar)
            // Both picker results are delivered on the main thread because their handlers write to
            // views. Errors go to RxHelper's handler.
            datePickerHelper.dateSubject
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ c -> this.onDateSet(c) }, RxHelper.getErrorHandler())
            timePickerHelper.getTimeSelectedSubject()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ c -> this.onTimeSet(c) }, RxHelper.getErrorHandler())
            var operatorId: Int? = null
            try {
                operatorId = session.operatorId!!.toInt()
            } catch (e: NumberFormatException) {
                // Without a numeric operator id the prefix is not prefilled.
            }
            // The request runs on the io scheduler and its result arrives on the main thread.
            // Errors go to ErrorLogger and leave the prefix as typed.
            if (operatorId != null) {
                OperatorDetailsRequest(this, operatorId).observable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ operatorDetailsResponse -> this.onOperatorDetailsLoaded(operatorDetailsResponse) }, ErrorLogger)
            }
            pcnDateTimeEditText.setOnClickListener({ v -> this.showDatePicker(v) })
            nextButton.setOnClickListener({ v -> this.validateAndContinue(v) })

        } else {
            finish()
        }
    }

    /**
     * The toolbar's up arrow behaves exactly like the system back action.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
