/*
 * Wraps a MaterialDatePicker and publishes the confirmed day as a local Calendar on dateSubject.
 * setup must run before show because it builds the lateinit picker from a DateConstraintsBuilder.
 * An optional minimum and maximum become forward and backward point validators that a date must
 * pass together, and the start date becomes the initial selection. On each positive-button click,
 * onDateSelected turns the picker's UTC millis into local midnight of the same calendar day.
 */
package co.uk.zaltevel.android.dialogs

import androidx.fragment.app.FragmentManager

import co.uk.zaltevel.android.R

import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.CompositeDateValidator
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker

import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone

import rx.subjects.PublishSubject

class DatePickerHelper {
    private lateinit var datePickerDialog: MaterialDatePicker<Long>
    /**
     * Emits once per confirmed selection, only to subscribers present at that moment.
     */
    val dateSubject: PublishSubject<Calendar> = PublishSubject.create()

    private fun onDateSelected(dateMillis: Long) {
        // Calendar.getInstance uses the device's default time zone and locale, so the fields of
        // selectedDate are read in that zone.
        // The picker reports the chosen day as midnight UTC, so the day is read in UTC first.
        val utcDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // Example: choosing 5 March yields midnight UTC of 5 March; read in a UTC-5 zone that
        // instant is 4 March at 19:00, but the UTC calendar gives year, month and day of 5 March.
        utcDate.setTimeInMillis(dateMillis)
        val selectedDate = Calendar.getInstance()
        // clear() zeroes the time fields, so after set the result is 00:00 of that day in the
        // device zone.
        selectedDate.clear()
        selectedDate.set(utcDate.get(Calendar.YEAR), utcDate.get(Calendar.MONTH), utcDate.get(Calendar.DAY_OF_MONTH))
        dateSubject.onNext(selectedDate)
    }

    fun setup(dateConstraintsBuilder: DateConstraintsBuilder) {
        val startDate = dateConstraintsBuilder.startDate
        val maxDate = dateConstraintsBuilder.maxDate
        val minDate = dateConstraintsBuilder.minDate
        val datePickerBuilder: MaterialDatePicker.Builder<Long> = MaterialDatePicker.Builder.datePicker()
        val constraintsBuilder = CalendarConstraints.Builder()
        val validators = ArrayList<CalendarConstraints.DateValidator>()
        if (minDate != null) {
            // Only dates on or after minDate's instant stay selectable; without a minimum the past
            // stays open.
            val dateValidatorMin = DateValidatorPointForward.from(minDate.getTimeInMillis())
            validators.add(dateValidatorMin)
        }
        if (maxDate != null) {
            // Bounds selectable dates on the upper side by maxDate's instant.
            val dateValidatorMax = DateValidatorPointBackward.before(maxDate.getTimeInMillis())
            validators.add(dateValidatorMax)
        }
        if (startDate != null) {
            // The builder always holds a start date, defaulting to its creation time, so the
            // picker opens with that day selected.
            datePickerBuilder.setSelection(startDate.getTimeInMillis())
        }
        if (validators.size > 0) {
            // allOf accepts a date only if every added validator does; with no bounds no validator
            // is set and every date stays enabled.
            val validatorComposite = CompositeDateValidator.allOf(validators)
            constraintsBuilder.setValidator(validatorComposite)
        }
        datePickerBuilder.setCalendarConstraints(constraintsBuilder.build())
        datePickerBuilder.setTheme(R.style.CustomDatePickerTheme)
        // Each call to setup builds a new picker, and the click listener below is attached to that
        // picker only.
        datePickerDialog = datePickerBuilder.build()
        datePickerDialog.addOnPositiveButtonClickListener { selection -> onDateSelected(selection) }
    }

    fun show(fragmentManager: FragmentManager) {
        datePickerDialog.show(fragmentManager, DatePickerHelper::class.java.simpleName)
    }

    /**
     * Chainable holder for the picker's bounds whose values change only through its setters; a
     * null minDate or maxDate leaves that side unbounded.
     */
    class DateConstraintsBuilder {
        var startDate: Calendar? = null
            private set
        var minDate: Calendar? = null
            private set
        var maxDate: Calendar? = null
            private set

        /**
         * Defaults the initial selection to the current date and time.
         */
        init {
            startDate = Calendar.getInstance()
        }

        fun setMaxDate(maxDate: Calendar?): DateConstraintsBuilder {
            this.maxDate = maxDate
            return this
        }

        fun setMinDate(minDate: Calendar?): DateConstraintsBuilder {
            this.minDate = minDate
            return this
        }

        fun setStartDate(startDate: Calendar): DateConstraintsBuilder {
            this.startDate = startDate
            return this
        }
    }
}
