/*
 * Bottom sheet that asks for a bay number, checks it with BayNumberValidator and, when it passes,
 * stores it in the activity-scoped FirstBookingViewModel and emits it on baySubject before
 * closing. Views are looked up in onCreateView, and the apply handler is attached later in
 * onActivityCreated, so it only runs once the lateinit fields are set.
 */
package co.uk.zaltevel.android.firstBooking.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.activityViewModels

import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.firstBooking.FirstBookingViewModel
import co.uk.zaltevel.android.utils.BayNumberValidator

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import rx.subjects.PublishSubject

class BayNumberDialog : BottomSheetDialogFragment() {

    private lateinit var applyButton: Button
    private lateinit var bayNumberLayout: TextInputLayout
    private lateinit var bayNumberEditText: TextInputEditText

    // Emits the bay number once it has been applied.
    val baySubject: PublishSubject<Int> = PublishSubject.create()

    /**
     * Shared with the host activity, so the stored bay number outlives this dialog.
     */
    private val viewModel by activityViewModels<FirstBookingViewModel>()

    private val bayValidator = BayNumberValidator()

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

        val view = inflater.inflate(R.layout.dialog_first_booking_bay_number, container, false)

        applyButton = view.findViewById(R.id.applyButton)
        val cancelButton = view.findViewById<TextView>(R.id.cancelButton)
        cancelButton.setOnClickListener { dismiss() }
        bayNumberLayout = view.findViewById(R.id.bayNumberLayout)
        bayNumberEditText = view.findViewById(R.id.bayNumberEditText)

        // Resizes the sheet when the keyboard opens so the field and buttons stay reachable.
        dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        dialog!!.setOnShowListener(ExpandSheetOnShowListener.INSTANCE)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        applyButton.setOnClickListener(this::onApplyClicked)
    }

    private fun onApplyClicked(view: View) {
        val bayNumber = bayNumberEditText.text.toString()

        // Clear any earlier error first so that a failed attempt followed by a valid one leaves no
        // stale message.
        bayNumberLayout.error = null

        if (bayValidator.isValid(bayNumber)) {
            // Relies on isValid passing only text that toInt can parse; for "42" the view model
            // gets 42 and subscribers receive 42. Because baySubject is a PublishSubject, only
            // subscribers attached before this click see the value.
            viewModel.setBayNumber(bayNumber.toInt())
            baySubject.onNext(bayNumber.toInt())

            dialog?.dismiss()
        } else {
            bayNumberLayout.error = activity?.getString(R.string.bay_number_must_be_number_error)
        }
    }

    companion object {
        const val NO_STYLE = 0
    }
}
