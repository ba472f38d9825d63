/*
 * Shows a bottom-sheet form for a penalty notice prefix, number and date-time, checks the input,
 * and saves it to a view model. The caller passes the starting values with setPcnDetails before
 * the fragment reaches onActivityCreated, which binds the views, fills them and wires up the
 * pickers. Tapping the date field opens the date picker; choosing a date opens the time picker,
 * and choosing a time updates pcnCalendar and the field text. Save checks every field, writes a
 * PenaltyNoticeParcel to the view model and dismisses the sheet. On dismiss, the view model's
 * details are passed to the optional listener.
 */
package co.uk.zaltevel.android.parkingfines

import android.content.DialogInterface
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.dialogs.DatePickerHelper
import co.uk.zaltevel.android.dialogs.TimePickerHelper
import co.uk.zaltevel.android.parcels.PenaltyNoticeParcel
import co.uk.zaltevel.android.utils.InputValidator
import co.uk.zaltevel.android.utils.InputValidator.InitialsError
import co.uk.zaltevel.android.utils.InputValidator.PasswordError
import co.uk.zaltevel.android.utils.UiUtils

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import app.events.RxHelper

import rx.android.schedulers.AndroidSchedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The click handlers take a View argument they never read; this suppression covers those
 * parameters.
 */
@Suppress("UNUSED_PARAMETER")
class PcnEntryDialog : BottomSheetDialogFragment() {
    /**
     * ViewModelProvider(this) scopes the view model to this dialog instance, not to the host
     * activity.
     */
    private var viewModel: ParkingFinesViewModel? = null
    private lateinit var prefixLayout: TextInputLayout
    private lateinit var prefixEditText: TextInputEditText
    private lateinit var numberLayout: TextInputLayout
    private lateinit var numberEditText: TextInputEditText
    private lateinit var dateTimeLayout: TextInputLayout
    private lateinit var dateTimeEditText: TextInputEditText
    private lateinit var cancelButton: TextView
    private lateinit var saveButton: Button
    private lateinit var bottomBarProgressBar: ProgressBar
    private lateinit var bottomBarContent: RelativeLayout

    /**
     * Holds the date-time being edited. It starts at now, is moved to any supplied or observed
     * date, takes year, month and day from the date picker and the rest from the time picker. Its
     * millis become the saved pcnDate.
     */
    private lateinit var pcnCalendar: Calendar
    private lateinit var datePickerHelper: DatePickerHelper
    /**
     * Carries the date picker's limits, the end of today and a start date, and is reapplied each
     * time the picker opens.
     */
    private lateinit var dateBuilder: DatePickerHelper.DateConstraintsBuilder
    private lateinit var timePickerHelper: TimePickerHelper
    private lateinit var longDateFormat: SimpleDateFormat
    /**
     * Copied from the device's 12/24-hour setting and passed to the time picker.
     */
    private var is24Hour = false

    /**
     * Stays null until onSheetShown finds the sheet container; onCancelClicked depends on it being
     * set.
     */
    private var bottomSheet: View? = null
    /**
     * Must be set through setPcnDetails before onActivityCreated, which dereferences it with !!.
     */
    private var pcnDetails: PenaltyNoticeParcel? = null
    /**
     * Invoked through a view-model observer that onDismiss registers only while this is non-null.
     */
    private var pcnListener: ((PenaltyNoticeParcel) -> Unit)? = null
    private val validator = InputValidator()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this).get(ParkingFinesViewModel::class.java)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle)

        val context = requireContext()
        // Build a long format date.
        val timeFormat: String
        // The time part of the display pattern follows the device's 12/24-hour setting.
        timeFormat = if (DateFormat.is24HourFormat(context)) {
            context.getString(R.string.simple_date_format_24hour)
        } else {
            context.getString(R.string.simple_date_format_12hour)
        }

        // Joins the date pattern, the separator and the chosen time pattern with nothing in
        // between. The result is used both to display picked values and to show supplied dates.
        val composite = String.format("%s%s%s",
                context.getString(R.string.simple_date_format_date),
                context.getString(R.string.simple_date_format_separator),
                timeFormat)
        longDateFormat = SimpleDateFormat(composite, Locale.getDefault())

        // The helpers are created once per fragment; their selection streams are subscribed in
        // onActivityCreated.
        dateBuilder = DatePickerHelper.DateConstraintsBuilder()
        datePickerHelper = DatePickerHelper()
        timePickerHelper = TimePickerHelper(requireContext())

        is24Hour = DateFormat.is24HourFormat(requireContext())

        // Defaults to the current instant, so the picker limits and a save without a supplied date
        // are based on now.
        pcnCalendar = Calendar.getInstance()
        pcnCalendar.setTimeInMillis(System.currentTimeMillis())
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Passes false for attachToRoot because the dialog attaches the returned view itself.
        val view = inflater.inflate(R.layout.parking_fine_pcn_bottom_dialog, container, false)
        // Resizing lets the sheet move above the soft keyboard instead of being covered by it.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // The sheet container only exists once the dialog is shown, so expanding it and wiring
        // cancel happen in the show listener.
        dialog?.setOnShowListener { dialog: DialogInterface -> onSheetShown(dialog) }
        return view
    }

    /**
     * Views are bound here because onCreateView has already inflated them and pcnDetails has been
     * supplied by this point.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Fields
        requireView().run {
            prefixLayout = findViewById(R.id.pcn_prefix_layout)
            prefixEditText = findViewById(R.id.pcn_prefix_edittext)
            numberLayout = findViewById(R.id.pcn_number_layout)
            numberEditText = findViewById(R.id.pcn_number_edittext)
            dateTimeLayout = findViewById(R.id.pcn_date_time_layout)
            dateTimeEditText = findViewById(R.id.pcn_date_time_edittext)

            cancelButton = findViewById(R.id.cancelButton)
            saveButton = findViewById(R.id.saveButton)

            bottomBarProgressBar = findViewById(R.id.bottomBarProgressBar)
            bottomBarContent = findViewById(R.id.bottomBarContent)

            // Populate...
            populateFields(pcnDetails!!)

            // Filters
            prefixEditText.setFilters(arrayOf(
                    LetterFilter,
                    InputFilter.LengthFilter(2),
                    InputFilter.AllCaps()))
            // The filters act while the user types. The prefix is limited to two characters and
            // the number to eight, and both are upper-cased before any check on save.
            numberEditText.setFilters(arrayOf(
                    InputFilter.LengthFilter(8),
                    InputFilter.AllCaps()))

            // Date and time picker configuration.
            // Set the upper limit for PCN details to today!
            pcnCalendar.apply {
                // Max date is the end of the calendar's day
                val maximumDate = clone() as Calendar
                // getMaximum gives 23, 59, 59 and 999 for these fields, so the maximum date is
                // 23:59:59.999 on the current day. This runs before a supplied date replaces
                // pcnCalendar, so the limits always come from today.
                maximumDate[Calendar.HOUR_OF_DAY] = getMaximum(Calendar.HOUR_OF_DAY)
                maximumDate[Calendar.MINUTE] = getMaximum(Calendar.MINUTE)
                maximumDate[Calendar.SECOND] = getMaximum(Calendar.SECOND)
                maximumDate[Calendar.MILLISECOND] = getMaximum(Calendar.MILLISECOND)
                dateBuilder.setMaxDate(maximumDate)
                dateBuilder.setStartDate(this@apply)
            }
            // A supplied date seeds pcnCalendar so saving without the pickers keeps it.
            pcnDetails!!.pcnDate?.let { pcnCalendar.setTimeInMillis(it) }

            // Pickers to listen and respond to selections.
            datePickerHelper.dateSubject
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this@PcnEntryDialog::onDateSelected, RxHelper.getErrorHandler())
            // Results arrive on the main thread. A date selection calls onDateSelected, which in
            // turn opens the time picker, so date and time are always picked as a pair.
            timePickerHelper.timeSelectedSubject
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this@PcnEntryDialog::onTimeSelected, RxHelper.getErrorHandler())

            // The date field opens the pickers on click rather than taking typed text.
            dateTimeEditText.setOnClickListener(this@PcnEntryDialog::onDateFieldClicked)

            saveButton.setOnClickListener(this@PcnEntryDialog::onSaveClicked)
        }

        // View-model updates, including the one made on save, refill the fields and move
        // pcnCalendar.
        viewModel?.pcnDetails?.observe(
                this@PcnEntryDialog,
                Observer { pcnDetails: PenaltyNoticeParcel -> this.onPcnDetailsChanged(pcnDetails) })

    }

    /**
     * When pcnDate is null, the date text is cleared; save then reports that field as required.
     */
    private fun populateFields(pcnDetails: PenaltyNoticeParcel) {
        prefixEditText.setText(pcnDetails.pcnPrefix)
        numberEditText.setText(pcnDetails.pcnNumber)
        dateTimeEditText.setText(pcnDetails.pcnDate?.let { longDateFormat.format(it) })
    }

    /**
     * Show or hide the progress bar in the bottom bar.
     *
     * @param show the bar's loading state.
     */
    private fun setLoading(show: Boolean) {
        // INVISIBLE rather than GONE keeps the hidden view's space, so the bottom bar does not
        // change height.
        bottomBarProgressBar.setVisibility(if (show) View.VISIBLE else View.INVISIBLE)
        bottomBarContent.setVisibility(if (show) View.INVISIBLE else View.VISIBLE)
    }

    /**
     * Set the PCN details listener.
     *
     * @param listener the listener to notify.
     */
    fun setPcnListener(listener: ((PenaltyNoticeParcel) -> Unit)?) {
        // Passing null stops onDismiss from registering the forwarding observer.
        this.pcnListener = listener
    }


    /**
     * Copies only the year, month and day into pcnCalendar and keeps its hour and minute. It then
     * opens the time picker at that hour and minute. For example, a calendar at 09:30 with a newly
     * picked day opens the picker at 09:30.
     */
    fun onDateSelected(selectedTimeCalendar: Calendar?) {
        pcnCalendar[Calendar.YEAR] = (selectedTimeCalendar!![Calendar.YEAR])
        pcnCalendar[Calendar.MONTH] = (selectedTimeCalendar[Calendar.MONTH])
        pcnCalendar[Calendar.DAY_OF_MONTH] = (selectedTimeCalendar[Calendar.DAY_OF_MONTH])

        val builder = TimePickerHelper.Builder()
        builder.setUse24Hour(is24Hour)

        builder.setHour(pcnCalendar[Calendar.HOUR_OF_DAY])
        builder.setMinute(pcnCalendar[Calendar.MINUTE])

        timePickerHelper.configure(builder)
        timePickerHelper.show()
    }


    /**
     * Copies pcnCalendar's year, month and day onto the picked calendar and then takes the whole
     * instant back. The earlier date choice survives, and the hour and minute come from the
     * picker.
     */
    fun onTimeSelected(selectedTimeCalendar: Calendar?) {
        selectedTimeCalendar?.set(Calendar.YEAR, pcnCalendar[Calendar.YEAR])
        selectedTimeCalendar?.set(Calendar.MONTH, pcnCalendar[Calendar.MONTH])
        selectedTimeCalendar?.set(Calendar.DAY_OF_MONTH, pcnCalendar[Calendar.DAY_OF_MONTH])

        pcnCalendar.setTime(selectedTimeCalendar!!.getTime())

        dateTimeEditText.setText(longDateFormat.format(pcnCalendar.getTime()))
    }


    /**
     * Notify PCN selection listeners.
     *
     * @param data the PCN selection data.
     */
    private fun notifyPcnSelected(data: PenaltyNoticeParcel) {
        // Reached only from the observer that onDismiss adds while a listener is set.
        pcnListener!!.invoke(data)
    }

    val simpleName: String = PcnEntryDialog::class.java.simpleName

    /**
     * Handle an update to the PCN details from the view model.
     *
     * @param pcnDetails the PCN details that have been captured.
     */
    private fun onPcnDetailsChanged(pcnDetails: PenaltyNoticeParcel) {
        // A null date leaves pcnCalendar unchanged, so it keeps its earlier value for a later
        // save.
        populateFields(pcnDetails)
        pcnDetails.pcnDate?.let { pcnCalendar.setTimeInMillis(it) }
    }

    /**
     * Every field is checked, so all errors show at once. errorView ends as the last failing field
     * in the order prefix, number, date, and that field gets focus. Loading is turned on and off
     * within this one synchronous call.
     */
    private fun onSaveClicked(v: View) {
        UiUtils.hideKeyboard(activity)
        setLoading(true)
        var errorView: TextInputEditText? = null
        // Clear the errors.
        prefixLayout.error = null
        numberLayout.error = null
        dateTimeLayout.error = null

        // Evaluate the fields...
        val prefix = prefixEditText.getText().toString().trim()
        val number = numberEditText.getText().toString().trim()
        val date = dateTimeEditText.getText().toString().trim()
        // Verify.
        if (TextUtils.isEmpty(prefix)) {
            prefixLayout.error = getString(R.string.error_field_required)
            errorView = prefixEditText
        } else {
            // validateInitials results other than the three mapped errors count as valid.
            val initialsError = validator.validateInitials(prefix)
            val initialsValidationError = when (initialsError) {
                InitialsError.TOO_SHORT -> getString(R.string.pcn_prefix_validation_too_short)
                InitialsError.TOO_LONG -> getString(R.string.pcn_prefix_validation_too_long)
                InitialsError.INVALID_CHAR -> getString(R.string.pcn_prefix_validation_invalid_characters)
                else -> null
            }
            if (initialsValidationError != null) {
                prefixLayout.error = initialsValidationError
                errorView = prefixEditText
            }
        }

        if (TextUtils.isEmpty(number)) {
            numberLayout.error = getString(R.string.error_field_required)
            errorView = numberEditText
        } else {
            // The number uses validatePassword; any result other than the three mapped errors
            // counts as valid.
            val passwordError = validator.validatePassword(number)
            val passwordValidationError = when (passwordError) {
                PasswordError.TOO_SHORT -> getString(R.string.pcn_number_validation_too_short)
                PasswordError.TOO_LONG -> getString(R.string.pcn_number_validation_too_long)
                PasswordError.INVALID_CHAR -> getString(R.string.pcn_number_validation_invalid_characters)
                else -> null
            }
            if (passwordValidationError != null) {
                numberLayout.error = passwordValidationError
                errorView = numberEditText
            }
        }
        // The text is only checked for presence; the future check uses pcnCalendar. For example,
        // picking today at an hour still to come passes the picker's end-of-day limit but fails
        // here.
        if (TextUtils.isEmpty(date)) {
            dateTimeLayout.error = getString(R.string.error_field_required)
            errorView = dateTimeEditText
        } else if (pcnCalendar.getTimeInMillis() > System.currentTimeMillis()) {
            // Prevent for a future date...
            dateTimeLayout.error = getString(R.string.date_after_now_error)
            errorView = dateTimeEditText
        }
        setLoading(false)
        // Focus moves to the last field that failed.
        if (errorView != null) {
            errorView.requestFocus()
        } else {
            // The form is valid so proceed...
            val prefixValidData = prefixEditText.getText().toString().trim()
            val numberValidData = numberEditText.getText().toString().trim()
            // The prefix and number are read again from the fields, trimmed the same way, and
            // paired with pcnCalendar's millis.
            val detailsData = PenaltyNoticeParcel(
                    prefixValidData,
                    numberValidData,
                    pcnCalendar.getTimeInMillis())
            // Saving triggers onPcnDetailsChanged through the observer, and dismiss then leads to
            // onDismiss, which forwards the same stored value to the listener.
            viewModel?.setPcnDetails(detailsData)
            dialog?.dismiss()
        }
    }

    /**
     * Close the pcn details bottom sheet dialog.
     *
     * @param v the view receiving the click. The cancel button.
     */
    private fun onCancelClicked(v: View) {
        UiUtils.hideKeyboard(activity)
        // bottomSheet is set before this runs, because the cancel listener is only attached in
        // onSheetShown once the sheet has been found.
        val behaviour = BottomSheetBehavior.from(bottomSheet!!)
        behaviour.setState(BottomSheetBehavior.STATE_HIDDEN)
    }


    fun onDateFieldClicked(v: View) {
        UiUtils.hideKeyboard(activity)
        // The constraints are reapplied on each open, so the same limits from onActivityCreated
        // are used every time.
        datePickerHelper.setup(dateBuilder)
        datePickerHelper.show(childFragmentManager)
    }

    fun onSheetShown(dialog: DialogInterface) {
        // design_bottom_sheet is the Material sheet container's id; if it is not found, the sheet
        // is not expanded and cancel stays unwired.
        bottomSheet = (dialog as BottomSheetDialog).findViewById(R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            val behaviour = BottomSheetBehavior.from(bottomSheet!!)
            behaviour.setState(BottomSheetBehavior.STATE_EXPANDED)
            cancelButton.setOnClickListener { onCancelClicked(it) }
        }
    }

    /**
     * LiveData gives a new observer its stored value once the owner is active, so the listener
     * receives the saved details and any later changes.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (pcnListener != null) {
            viewModel!!
                    .pcnDetails
                    .observe(
                            this@PcnEntryDialog,
                            Observer { pcnDetails: PenaltyNoticeParcel -> notifyPcnSelected(pcnDetails) })
        }
    }

    /**
     * Call this before the fragment reaches onActivityCreated; a null value there throws at the !!
     * dereference.
     */
    fun setPcnDetails(pcnDetails: PenaltyNoticeParcel?) {
        this.pcnDetails = pcnDetails
    }
}
