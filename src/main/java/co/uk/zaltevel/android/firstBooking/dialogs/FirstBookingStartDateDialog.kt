/*
 * Runs a two-step bottom sheet where the user picks a start day and then a time, both limited by
 * the rules of a parking zone. setZone turns the zone's late-pay and advance-parking settings into
 * day bounds, and setSelectedDate stores a preselected value. Both can be called before or after
 * the view exists: the isInitialized guards defer picker updates, and onCreateView applies the
 * stored values later. Each time change is checked by updateSelectedDate, which rolls the pickers
 * back when the value breaks a zone rule. The second Next click publishes the result through
 * selectedDateData and dismisses the sheet.
 */
package co.uk.zaltevel.android.firstBooking.dialogs

import androidx.core.content.ContextCompat
import android.os.Build
import android.os.Bundle
import android.text.format.DateFormat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.DialogInterface
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.account.model.ParkingZone
import co.uk.zaltevel.android.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.snackbar.Snackbar
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Dialog which prompts the user to select a starting date
 */
class FirstBookingStartDateDialog : BottomSheetDialogFragment() {

  companion object {
    const val NO_FLAG = 0
  }

  private lateinit var nextButton: TextView
  private lateinit var cancelButton: TextView
  private lateinit var datePicker: DatePicker
  private lateinit var timePicker: TimePicker

  private var selectedDate: Calendar? = null

  private var minDate: Calendar? = null
  private var maxDate: Calendar? = null
  private var zone: ParkingZone? = null

  private val selectedDateData: MutableLiveData<Calendar> = MutableLiveData()

  fun getSelectedDateData(): LiveData<Calendar> = selectedDateData

  fun setZone(zone: ParkingZone?) {
    this.zone = zone

    if (zone != null) {
      // The lower bound starts at midnight at the start of today.
      minDate = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, getMinimum(Calendar.HOUR_OF_DAY))
        set(Calendar.MINUTE, getMinimum(Calendar.MINUTE))
        set(Calendar.SECOND, getMinimum(Calendar.SECOND))
        set(Calendar.MILLISECOND, getMinimum(Calendar.MILLISECOND))
      }

      // The upper bound is a copy of the lower bound moved to the last millisecond of today
      // (23:59:59.999), so both bounds start on the same day.
      maxDate = minDate?.clone() as? Calendar
      maxDate?.apply {
        set(Calendar.HOUR_OF_DAY, getMaximum(Calendar.HOUR_OF_DAY))
        set(Calendar.MINUTE, getMaximum(Calendar.MINUTE))
        set(Calendar.SECOND, getMaximum(Calendar.SECOND))
        set(Calendar.MILLISECOND, getMaximum(Calendar.MILLISECOND))
      }

      if (zone.allowLatePay == true) {
        // The lower bound moves back maxLatePayDays whole days, with null counted as 0; for
        // example, 3 moves it to midnight three days ago.
        minDate?.add(Calendar.DAY_OF_MONTH, -(zone.maxLatePayDays ?: 0))
      }

      if (zone.isAllowAdvanceParking) {
        // For example, maxAdvanceDays 7 adds 6 days, so the end of the sixth day after today is
        // the last day that can be picked; today counts as the first of the seven days.
        maxDate?.add(Calendar.DAY_OF_MONTH, ((zone.maxAdvanceDays ?: 0) - 1))
      }

      // Before onCreateView these bounds are only stored, and onCreateView applies them to the
      // date picker.
      if (::datePicker.isInitialized) {
        datePicker.minDate = minDate?.timeInMillis ?: 0
        datePicker.maxDate = maxDate?.timeInMillis ?: 0
      }
    }
  }

  fun setSelectedDate(selectedDate: Calendar?) {
    this.selectedDate = selectedDate

    // A null value is stored but leaves the pickers as they are.
    if (selectedDate != null) {
      if (::datePicker.isInitialized) {
        datePicker.updateDate(
          selectedDate[Calendar.YEAR],
          selectedDate[Calendar.MONTH],
          selectedDate[Calendar.DAY_OF_MONTH]
        )
      }

      if (::timePicker.isInitialized) {
        timePicker.apply {

          // Below API 23 the time picker only offers currentHour and currentMinute; from API 23 on
          // it uses hour and minute.
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //noinspection deprecation
            currentHour = selectedDate[Calendar.HOUR_OF_DAY]
            //noinspection deprecation
            currentMinute = selectedDate[Calendar.MINUTE]
          } else {
            hour = selectedDate[Calendar.HOUR_OF_DAY]
            minute = selectedDate[Calendar.MINUTE]
          }
        }
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(NO_FLAG, R.style.DialogStyle)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {

    super.onCreateView(inflater, container, savedInstanceState)

    val view = inflater.inflate(R.layout.dialog_first_booking_start_date_selector, container)

    nextButton = view.findViewById(R.id.nextButton)
    cancelButton = view.findViewById(R.id.cancelButton)
    datePicker = view.findViewById(R.id.datePicker)
    timePicker = view.findViewById(R.id.timePicker)

    // The clock follows the device's 12 or 24 hour setting.
    timePicker.setIs24HourView(DateFormat.is24HourFormat(view.context))

    minDate?.let {
      datePicker.minDate = it.timeInMillis
    }

    maxDate?.let {
      datePicker.maxDate = it.timeInMillis
    }

    // This pushes a selection stored before the view existed into the newly created pickers.
    selectedDate?.let {
      setSelectedDate(it)
    }

    dialog?.setOnShowListener(ExpandSheetDraggableListener.INSTANCE)
    dialog?.setOnKeyListener { dialogInterface, i, keyEvent ->
      onTimePickerKey(
        dialogInterface,
        i,
        keyEvent
      )
    }

    timePicker.setOnTimeChangedListener { picker, hourOfDay, minute ->
      onTimeChanged(
        picker,
        hourOfDay,
        minute
      )
    }

    nextButton.setOnClickListener(::onNextClicked)
    cancelButton.setOnClickListener(DismissDialogClickListener(this))

    return view
  }

  private fun onTimePickerKey(
    dialogInterface: DialogInterface?,
    keyCode: Int,
    keyEvent: KeyEvent
  ): Boolean {

    // A released back key while the time picker is shown returns to the date picker.

    val dontCareKeyActionCodes = KeyEvent.KEYCODE_BACK to KeyEvent.ACTION_UP

    // The key code and action are compared as a pair, so only the release of the back key matches;
    // a press or any other key returns false and is left to the dialog's default handling.
    when (keyCode to keyEvent.action) {
      dontCareKeyActionCodes ->
        return when (timePicker.visibility) {
          View.VISIBLE -> {
            timePicker.visibility = View.GONE
            datePicker.visibility = View.VISIBLE

            true
          }
          else -> false
        }
    }

    return false
  }

  /**
   * The first click swaps the date picker for the time picker. The second click takes the final
   * value and publishes it. If neither picker is visible, the click does nothing.
   */
  fun onNextClicked(view: View) {
    when {
      datePicker.visibility == View.VISIBLE -> {
        datePicker.visibility = View.GONE
        timePicker.visibility = View.VISIBLE
      }
      timePicker.visibility == View.VISIBLE -> {
        updateSelectedDate()
        selectedDateData.value = selectedDate
        dismiss()
      }
    }
  }

  /**
   * Every time change is checked at once, so a time that breaks a rule is rolled back while the
   * user is still choosing.
   */
  fun onTimeChanged(
    view: TimePicker?,
    hourOfDay: Int,
    minutes: Int
  ) = updateSelectedDate()

  private fun updateSelectedDate() {
    // Without a zone nothing is updated, so the Next button publishes whatever selectedDate
    // already holds.
    zone?.let { zone ->

      val newDateTime = if (::datePicker.isInitialized) {
        Calendar.getInstance().apply {
          set(Calendar.YEAR, datePicker.year)
          set(Calendar.MONTH, datePicker.month)
          set(Calendar.DAY_OF_MONTH, datePicker.dayOfMonth)

          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //noinspection deprecation
            set(Calendar.HOUR_OF_DAY, timePicker.currentHour)
            //noinspection deprecation
            set(Calendar.MINUTE, timePicker.currentMinute)
          } else {
            set(Calendar.HOUR_OF_DAY, timePicker.hour)
            set(Calendar.MINUTE, timePicker.minute)
          }

          set(Calendar.SECOND, getMinimum(Calendar.SECOND))
          set(Calendar.MILLISECOND, getMinimum(Calendar.MILLISECOND))
        }
      } else {
        selectedDate
      }

      newDateTime?.let {
        var isNewDateTimeValid = true
        // Now is cut to the whole minute, just like the picked value, so picking the current
        // minute does not count as being in the past.
        val now = Calendar.getInstance().apply {
          set(Calendar.SECOND, getMinimum(Calendar.SECOND))
          set(Calendar.MILLISECOND, getMinimum(Calendar.MILLISECOND))
        }

        if (zone.allowLatePay == true) {
          val minLatePayHours = zone.minLatePayHours

          // This rejects past times that are more recent than minLatePayHours. For example, with 2
          // hours and now at 14:00, 13:00 is rejected and 11:30 is accepted.
          if (
            minLatePayHours != null
            && minLatePayHours > 0
            && it.before(now)
            && it.timeInMillis > now.timeInMillis - TimeUnit.HOURS.toMillis(minLatePayHours.toLong())
          ) {
            val hoursText = resources.getQuantityString(
              R.plurals.hours,
              minLatePayHours.toInt(),
              minLatePayHours
            )

            val snackBarText = getString(R.string.text_late_pay_before_minimum, hoursText)

            // The fragment has no view once it is detached, and then the warning is skipped.
            view?.let {
              val snackBar: Snackbar =
                Snackbar.make(it, snackBarText, Snackbar.LENGTH_SHORT)

              snackBar.setBackgroundTint(ContextCompat.getColor(it.context, R.color.warning_background))
              snackBar.setTextColor(ContextCompat.getColor(it.context, R.color.warning))
              snackBar.show()
            }

            isNewDateTimeValid = false
          }

        } else if (it.before(now)) {
          // When the zone has no late pay, any past time resets the selection to the current
          // moment.
          selectedDate = Calendar.getInstance()

          isNewDateTimeValid = false
        }

        // When advance parking is off, any future time also resets to now, so if both options are
        // off only the current minute passes.
        if (!zone.isAllowAdvanceParking && it.after(now)) {
          selectedDate = Calendar.getInstance()

          isNewDateTimeValid = false
        }

        when (isNewDateTimeValid) {
          true -> selectedDate = it
          // Writing the stored value back into the pickers either restores the last valid choice
          // or shows the reset time. Setting the hour and minute can fire onTimeChanged again,
          // which runs this check again with that value.
          false -> setSelectedDate(selectedDate)
        }
      }
    }
  }
}
