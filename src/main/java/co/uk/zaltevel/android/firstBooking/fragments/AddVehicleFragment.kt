/*
 * Collects a vehicle registration (vrm) and an optional nickname, validates both as the user
 * types, and on Next asks the shared FirstBookingViewModel to add the vehicle. The two text
 * watchers only show inline errors and toggle the button's activated look. onNextClicked repeats
 * validation on trimmed input, adds the empty and TOO_SHORT checks, and starts the request.
 * setLoading locks the form while the addVehicle LiveData is pending, and onVehicleAddResult then
 * navigates onward or shows a popup.
 */
package co.uk.zaltevel.android.firstBooking.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import app.account.model.Vehicle
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.dialogs.PopupDialog
import co.uk.zaltevel.android.firstBooking.FirstBookingViewModel
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.utils.InputValidator
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import co.uk.zaltevel.android.widgets.TextViewLoader
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class AddVehicleFragment : Fragment() {

    private lateinit var vrmInputLayout: TextInputLayout
    private lateinit var vrmInputEditText: TextInputEditText
    private lateinit var nicknameInputLayout: TextInputLayout
    private lateinit var nicknameInputEditText: TextInputEditText
    private lateinit var nextButton: Button
    /**
     * Loading indicator tied to nextButton, toggled only through setLoading.
     */
    private lateinit var nextButtonProgressSpinner: TextViewLoader<Button>
    private lateinit var eventTracker: CompositeEventTracker

    /**
     * Scoped to the activity, so zone and addAnotherVehicle set on earlier first-booking screens
     * are read here.
     */
    private val viewModel: FirstBookingViewModel by activityViewModels()

    private val validator = InputValidator()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_first_booking_add_vehicle, container, false)

        vrmInputLayout = view.findViewById(R.id.vrm_input_layout)
        vrmInputEditText = view.findViewById(R.id.vrm_input_edit)

        nicknameInputLayout = view.findViewById(R.id.nickname_input_layout)
        nicknameInputEditText = view.findViewById(R.id.nickname_input_edit)

        nextButton = view.findViewById(R.id.nextButton)
        nextButtonProgressSpinner = TextViewLoader(nextButton)

        eventTracker = CompositeEventTracker.getInstance(requireContext())
        vrmInputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

            override fun afterTextChanged(s: Editable?) {
                // strip underline spans from the input
                if (s != null) {
                    s.getSpans(0, s.length, UnderlineSpan::class.java).forEach {
                        s.removeSpan(it)
                    }
                }

                // The registration goes through validateName, which returns a ShortTextError,
                // while the nickname goes through validateShortText, which returns a TextError;
                // the two enums must not be mixed up in comparisons.
                val validate = validator.validateName(s?.toString())
                // The error is reset on every edit before the new message is applied; a null from
                // vrmErrorMessage leaves the field with no error.
                vrmInputLayout.setErrorEnabled(false)
                vrmInputLayout.setError(vrmErrorMessage(validate))
                // isActivated only changes the button's look, so clicks still reach onNextClicked,
                // which validates again. Both fields must pass, so the other field's current text
                // is re-read here.
                nextButton.isActivated = validate == InputValidator.ShortTextError.NO_ERROR &&
                        validator.validateShortText(nicknameInputEditText.text.toString()) == InputValidator.TextError.NO_ERROR
            }
        })


        nicknameInputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

            override fun afterTextChanged(s: Editable?) {
                val validate = validator.validateShortText(s?.toString())

                nicknameInputLayout.setErrorEnabled(false)
                nicknameInputLayout.setError(nicknameErrorMessage(validate))
                // Mirrors the registration watcher: the button is activated only when this
                // nickname and the current registration both report NO_ERROR.
                nextButton.isActivated = validate == InputValidator.TextError.NO_ERROR &&
                        validator.validateName(vrmInputEditText.text.toString()) == InputValidator.ShortTextError.NO_ERROR



            }
        })

        view.addOnLayoutChangeListener(ScrollOnLayoutChangeListener.INSTANCE)
        nextButton.setOnClickListener {
            // If validation passes, the keyboard should close
            onNextClicked()
        }

        return view
    }

    private fun nicknameErrorMessage(err: InputValidator.TextError): String? {
        return when (err) {
            // The 10 is passed as the format argument of the too-long message; every other value
            // yields null, which clears the error.
            InputValidator.TextError.TOO_LONG -> getString(R.string.vehicle_nickname_too_long, 10)
            InputValidator.TextError.INVALID_CHAR -> getString(R.string.vehicle_nickname_invalid_symbols)
            else -> null
        }
    }

    /**
     * Only TOO_LONG and INVALID_CHAR have messages here. TOO_SHORT yields null, so it shows no
     * error while typing and is reported only by onNextClicked.
     */
    private fun vrmErrorMessage(err: InputValidator.ShortTextError): String? {
        return when (err) {
            InputValidator.ShortTextError.TOO_LONG -> getString(R.string.invalid_vrn_too_long)
            InputValidator.ShortTextError.INVALID_CHAR -> getString(R.string.invalid_vrn_invalid_char)
            else -> null
        }
    }

    /**
     * Handles each value emitted by the addVehicle LiveData. DEFAULT is the success path, and
     * EMPTY is the failure path with result.label as the message. Any other value leaves the form
     * locked and waits for the next emission.
     */
    private fun onVehicleAddResult(vehicle: Vehicle, result: Result) {
        if (result == Result.DEFAULT) {
            setLoading(false)

            eventTracker.track("book_parking_add_vehicle", EventPropertiesBuilder().apply {
                putString("Vehicle type", vehicle.vehicleType)
                // zone must already be set by an earlier screen; the !! throws if it is null.
                putString("Zone number", viewModel.zone.value!!.zoneNumber)
                putString("Operator ID", viewModel.zone.value!!.operatorName)
                putString("Flow type", "New")
                putString("First time parking", "Yes")
            }.getParams())

            // Order matters: adding another vehicle wins over bay parking, and only a zone without
            // bay parking goes straight to tariffs.
            if (viewModel.addAnotherVehicle.value == true) {
                findNavController().navigate(R.id.action_vehiclePage_to_vehiclePage, null)
            } else if (viewModel.zone.value!!.isAllowBayParking) {
                findNavController().navigate(R.id.action_vehiclePage_to_bayNumberPage, null)
            } else {
                findNavController().navigate(R.id.action_vehiclePage_to_loadTariffsPage, null)
            }
        } else if (result == Result.EMPTY) {
            // If the fragment is detached, nothing here runs, not even setLoading(false).
            activity?.let {
                setLoading(false)

                PopupDialog.PopupDialogBuilder(it).run {
                    setTitle(R.string.info)
                    message = result.label
                    setPositiveButton(R.string.dismiss, null)
                    show()
                }
            }
        }
    }

    /**
     * Validates trimmed input in order. The nickname comes first and is checked only when it is
     * non-empty, so it is optional; if it fails, the method returns before the registration is
     * checked. The registration comes next: for example, "  " trims to empty and shows the
     * required-field error.
     */
    private fun onNextClicked() {
        val vrmInput = vrmInputEditText.text.toString().trim()
        val nicknameInput = nicknameInputEditText.text.toString().trim()

        if (nicknameInput.isNotEmpty()) {
            val nicknameValidation = validator.validateShortText(nicknameInput)
            if (nicknameValidation != InputValidator.TextError.NO_ERROR) {
                nicknameInputLayout.setError(nicknameErrorMessage(nicknameValidation))
                return
            }
        }

        when {
            vrmInput.isEmpty() -> vrmInputLayout.setError(getString(R.string.error_field_required))
            else -> {

                val error = validator.validateName(vrmInput)

                when (error) {
                    // TOO_SHORT is reported only here; the other errors reuse vrmErrorMessage.
                    InputValidator.ShortTextError.TOO_SHORT -> vrmInputLayout.setError(getString(R.string.invalid_vrn_too_short))
                    InputValidator.ShortTextError.NO_ERROR -> {
                        UiUtils.hideKeyboardFromView(vrmInputEditText.context, vrmInputEditText)
                        // The nickname is stored trimmed and may be an empty string.
                        val vehicle = Vehicle().apply {
                            vrm = vrmInput
                            nickname = nicknameInput
                        }

                        // Locking first disables nextButton, so a second tap cannot start another
                        // addVehicle call and observer while this one is pending.
                        setLoading(true)
                        // The observer is tied to the view lifecycle, so results that arrive after
                        // the view is destroyed are not delivered.
                        viewModel.addVehicle(vehicle).observe(viewLifecycleOwner, {
                            onVehicleAddResult(vehicle, it)
                        })
                    }
                    else -> vrmInputLayout.setError(vrmErrorMessage(error))
                }
            }
        }
    }

    /**
     * Disables both inputs and the button together and gives the spinner the same flag. Every
     * result path that ends loading must call this with false.
     */
    private fun setLoading(loading: Boolean) {
        vrmInputLayout.isEnabled = !loading
        nicknameInputLayout.isEnabled = !loading
        nextButton.isEnabled = !loading

        nextButtonProgressSpinner.setLoading(loading)
    }

    companion object {
        const val NO_ERROR_CODE = 0
    }
}
