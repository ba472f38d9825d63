/*
 * Collects a bay number for the first booking flow and stores it in a view model shared with the
 * host activity. onCreateView inflates the layout, binds the lateinit views and starts the next
 * button disabled. onActivityCreated runs after it and attaches listeners that rely on those
 * bindings. Each edit revalidates the text, saves the parsed number and toggles the button, and a
 * click moves to the tariffs page only while no error is shown.
 */
package co.uk.zaltevel.android.firstBooking.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController

import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.firstBooking.FirstBookingViewModel
import co.uk.zaltevel.android.utils.BayNumberValidator

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class FirstBookingBayNumberFragment : Fragment() {
    /**
     * Scoped to the activity, so later pages of the booking flow read the same bay number.
     */
    private val viewModel: FirstBookingViewModel by activityViewModels()
    private val validator = BayNumberValidator()

    private lateinit var nextButton: Button
    private lateinit var bayNumberEditText: TextInputEditText
    private lateinit var bayNumberLayout: TextInputLayout
    
    /**
     * Checks the layout's error, which afterTextChanged clears only after a valid entry.
     */
    private fun onNextClick(view: View) {
        if (bayNumberLayout.error == null) {
            findNavController().navigate(R.id.action_bayNumberPage_to_loadTariffsPage)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bayNumberEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val bayNumberText = s.toString()
                // Turned off first, so any rejected text leaves the button off; only the valid
                // branch turns it back on.
                nextButton.isEnabled = false
                nextButton.isActivated = false
                if (validator.isValid(bayNumberText)) {
                    // Saved on each valid edit, so the view model keeps the last valid number even
                    // if later text is invalid.
                    viewModel.setBayNumber(bayNumberText.toInt())
                    bayNumberLayout.error = null
                    nextButton.isEnabled = true
                    nextButton.isActivated = true
                } else {
                    bayNumberLayout.error = activity?.getString(R.string.bay_number_must_be_number_error)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
        nextButton.setOnClickListener { onNextClick(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.fragment_first_booking_bay_number, container, false)
        nextButton = view.findViewById(R.id.nextButton)
        bayNumberLayout = view.findViewById(R.id.bayNumberLayout)
        bayNumberEditText = view.findViewById(R.id.bayNumberEditText)
        // Starts off because the watcher runs only once the text changes.
        nextButton.isActivated = false
        nextButton.isEnabled = false
        return view
    }
}
