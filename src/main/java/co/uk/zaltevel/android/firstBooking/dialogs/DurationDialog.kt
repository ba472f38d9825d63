/*
 * Bottom sheet for picking a booking duration with BookablesDurationPicker, emitting the chosen
 * RelativeTimeOffset on durationSubject when Next is clicked. The caller sets selectedDuration,
 * bookingSession and bookables before the activity is created, and the picker receives data only
 * if both bookingSession and bookables are non-null. Next starts disabled and is re-enabled from
 * the picker's duration and busy streams. The cancel button is wired only once the sheet is shown
 * and expanded.
 */
package co.uk.zaltevel.android.firstBooking.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.DateTimeHelper
import co.uk.zaltevel.android.widgets.BookablesDurationPicker
import co.uk.zaltevel.android.widgets.RelativeTimeOffset

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import app.account.model.ChargeSchedule
import app.account.model.TariffPeriod

import rx.subjects.PublishSubject

class DurationDialog : BottomSheetDialogFragment() {

    // The initially selected booking duration.
    var selectedDuration: RelativeTimeOffset? = null

    /**
     * Both bookingSession and bookables must be set before onActivityCreated, or the picker is
     * left without data.
     */
    var bookingSession: ChargeSchedule? = null
    var bookables: List<TariffPeriod>? = null

    private lateinit var durationPicker: BookablesDurationPicker
    private lateinit var nextButton: Button
    private lateinit var cancelButton: TextView

    // The selected booking duration is emitted on this subject when the 'Next' button is clicked.
    val durationSubject: PublishSubject<RelativeTimeOffset> = PublishSubject.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.dialog_first_booking_select_duration, container, false)

        durationPicker = view.findViewById(R.id.duration_picker)
        nextButton = view.findViewById(R.id.nextButton)
        // Starts disabled until the picker reports a duration above zero.
        nextButton.isActivated = false
        nextButton.isEnabled = false

        cancelButton = view.findViewById(R.id.cancelButton)

        dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        dialog!!.setOnShowListener { onSheetShown(it) }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        bookables?.let { b ->
            bookingSession?.let { s ->
                val formatter = DateTimeHelper()
                // May be null; it is passed on to the picker as is.
                val minutes: Int? = formatter.getFirstItemMinutes(b)
                durationPicker.setData(selectedDuration, s, minutes)
            }
        }

        durationPicker.errorVisibleSubject.subscribe {
            onPickerBusyChanged(it)
        }

        durationPicker.durationSubject.subscribe {
            onDurationChanged(it)
        }

        nextButton.setOnClickListener(this::onNextClicked)
    }

    private fun onSheetShown(dialog: DialogInterface) {
        // BottomSheetDialogFragment builds a BottomSheetDialog, so the cast holds;
        // design_bottom_sheet is the sheet's container view.
        val bottomSheet = (dialog as BottomSheetDialog)
            .findViewById<View>(R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED

            // If the sheet view is not found, the cancel button gets no listener and does nothing.
            cancelButton.setOnClickListener(CollapseSheetClickListener(bottomSheet))
        }
    }

    private fun onDurationChanged(duration: Int) {
        // A value of 0 keeps Next disabled; 30 enables it.
        nextButton.isActivated = duration > 0
        nextButton.isEnabled = duration > 0
    }

    private fun onPickerBusyChanged(showBusy: Boolean) {
        // Disable the button while the duration picker is busy.
        nextButton.isActivated = !showBusy && durationPicker.selectedDuration.totalMinutes > 0
        // Uses the picker's current selection, so when busy turns false with 30 minutes selected,
        // Next is enabled again.
        nextButton.isEnabled = !showBusy && durationPicker.selectedDuration.totalMinutes > 0
    }

    private fun onNextClicked(view: View) {
        // Emit the selected duration.
        durationSubject.onNext(durationPicker.selectedDuration)

        // Dismiss after emitting, so subscribers get the value before the sheet closes.
        dialog?.dismiss()
    }

    companion object {
        const val NO_STYLE = 0
    }
}
