/*
 * Lets the user choose the start date and time for a first booking, with the booking state held in
 * an activity-scoped view model. onCreateView only inflates the layout and finds its views.
 * onActivityCreated seeds the choice from the session builder, builds the formatters, and closes
 * the activity if no zone is set. Tapping the field opens a picker dialog, and its selected-date
 * LiveData feeds back into selectedDateTime and the displayed text. Next commits the choice to the
 * session builder and navigates to the duration page.
 */
package co.uk.zaltevel.android.firstBooking.fragments

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.firstBooking.FirstBookingViewModel
import co.uk.zaltevel.android.firstBooking.dialogs.FirstBookingStartDateDialog
import co.uk.zaltevel.android.widgets.InformationMessageView
import com.google.android.material.textfield.TextInputEditText
import app.account.model.ParkingZone
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class FragmentStartDateSelector : Fragment() {

    /**
     * Scoped to the activity, so the session builder and zone are shared with the other pages of
     * the flow.
     */
    private val viewModel: FirstBookingViewModel by activityViewModels()

    private lateinit var startDateTextView: TextInputEditText
    private lateinit var infoMessageView: InformationMessageView
    private lateinit var nextButton: Button

    private lateinit var zone: ParkingZone

    private lateinit var dateFormat: SimpleDateFormat
    private lateinit var timeFormat: SimpleDateFormat

    /**
     * Holds the local, uncommitted choice, which is only copied into the session builder when Next
     * is tapped.
     */
    private var selectedDateTime: Calendar = Calendar.getInstance()

    /**
     * Kept so that a second tap can detach and dismiss the previous dialog before a new one is
     * shown.
     */
    private var startDatePickerDialog: FirstBookingStartDateDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_first_booking_advance_parking_start_date, container, false)

        startDateTextView = view.findViewById(R.id.startDateTime)
        infoMessageView = view.findViewById(R.id.start_date_desc)
        nextButton = view.findViewById(R.id.nextButton)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val safeActivity = activity
        safeActivity?.let {
            selectedDateTime = viewModel.sessionBuilder.dateTime.value ?: Calendar.getInstance()

            dateFormat = SimpleDateFormat(it.getString(R.string.simple_date_format_date), Locale.getDefault())
            // The time pattern follows the device's 12/24-hour setting.
            timeFormat = SimpleDateFormat(
                if (DateFormat.is24HourFormat(it))
                    it.getString(R.string.simple_date_format_24hour)
                else
                    it.getString(R.string.simple_date_format_12hour), Locale.getDefault()
            )

            val safeZone = viewModel.zone.value
            // Without a zone the listeners are never attached and the lateinit zone stays unset,
            // so the activity is finished instead.
            if (safeZone != null) {
                zone = safeZone

                updateDateTimeText()

                startDateTextView.setOnClickListener { view ->
                    onStartDateClick(view)
                }

                nextButton.setOnClickListener { view ->
                    onNextClick(view)
                }

                if (viewModel.isLatePay()) {
                    infoMessageView.setMessageResId(R.string.late_pay_message)
                }
            } else {
                it.finish()
            }
        }
    }

    private fun onStartDateClick(view: View) {
        val oldDialog = startDatePickerDialog
        if (oldDialog != null) {
            // The observer is removed first so that a dismissed dialog cannot keep pushing dates
            // into this fragment.
            oldDialog.getSelectedDateData().removeObservers(viewLifecycleOwner)
            oldDialog.dismissAllowingStateLoss()
        }

        val newDialog = FirstBookingStartDateDialog()
        newDialog.setZone(zone)
        newDialog.setSelectedDate(selectedDateTime)
        newDialog.getSelectedDateData().observe(viewLifecycleOwner, Observer {
            onDateSelected(it)
        })
        newDialog.show(childFragmentManager, FirstBookingStartDateDialog::class.java.simpleName)

        startDatePickerDialog = newDialog
    }

    private fun onNextClick(view: View) {
        val oldDate = viewModel.sessionBuilder.dateTime.value
        viewModel.sessionBuilder.setDateTime(selectedDateTime)

        // Calendar equality compares the time and the calendar settings. A changed start, or no
        // earlier start (null), clears the duration and end time so the later pages drop values
        // based on the old start.
        if (selectedDateTime != oldDate) {
            viewModel.resetDuration()
            viewModel.sessionBuilder.endTime.value = null
        }

        NavHostFragment.findNavController(this)
            .navigate(R.id.action_startDatePage_to_durationPage, null)
    }

    private fun onDateSelected(calendar: Calendar) {
        selectedDateTime = calendar
        updateDateTimeText()
    }

    /**
     * Needs dateFormat and timeFormat, so it must run only after onActivityCreated has assigned
     * them.
     */
    private fun updateDateTimeText() {
        val date = dateFormat.format(selectedDateTime.time)
        val time = timeFormat.format(selectedDateTime.time)
        startDateTextView.setText(getString(R.string.start_date_time, date, time))
    }
}
