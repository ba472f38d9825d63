/*
 * Lets the user type a ticket code by hand. The field is prefilled from the shared view model's
 * preferred permit id. On submit, a non-blank code goes to the finding dialog under the
 * "TicketCode" argument key, which that dialog reads. A blank code shows an inline error on the
 * field. That error is cleared again by the text watcher once the field holds non-blank text. A
 * link to the camera scan page is hidden or shown according to the camera permission state, and it
 * is checked once when the view is created.
 */
package co.uk.zaltevel.android.firstBooking.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.firstBooking.FirstBookingViewModel
import binding.EnterTicketFragmentBinding

class FirstBookingEnterTicketFragment : Fragment() {

    private var _binding: EnterTicketFragmentBinding? = null
    private val binding get() = _binding!!

    private val viewModel: FirstBookingViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = EnterTicketFragmentBinding.inflate(layoutInflater)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.ticketCodeEditText.setText(viewModel.preferredPermitId)

        viewModel.logAnalyticsEvent("Scan & Pay: Manual")

        setupListeners()
        // Runs only once per view creation, so a permission change while the page is open does not
        // update the link.
        updateScanLinkVisibility()
    }

    private fun setupListeners() {
        binding.scanTicketLink.setOnClickListener { openScanPage(it) }

        binding.ticketCodeEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // Typing only spaces keeps the error, because blank text does not clear it.
                if (editable != null && !editable.isBlank()) {
                    binding.code.error = null
                }
            }
        })

        binding.getParkingButton.setOnClickListener { submitTicketCode(it) }
    }

    private fun openScanPage(view: View) {
        val actionId = R.id.action_enterTicketPage_to_scanTicketPage
        findNavController().navigate(actionId)
    }

    private fun submitTicketCode(view: View) {
        val ticketCode = binding.ticketCodeEditText.text.toString()

        // Whitespace-only input counts as blank. Otherwise the text is sent untrimmed, so "  AB12
        // " is passed with its spaces.
        if (ticketCode.isBlank()) {
            binding.code.error = getString(R.string.scanner_ticket_code_required)
        } else {
            val actionId = R.id.action_enterTicketPage_to_findingTicketDialog
            // The key must stay "TicketCode" to match what the finding dialog reads from its
            // arguments.
            val args = bundleOf("TicketCode" to ticketCode)

            findNavController().navigate(actionId, args)
        }
    }

    private fun updateScanLinkVisibility() {
        // Without camera permission, the scan link is shown only when a permission rationale should be shown
        context?.let { context ->
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // With permission granted, the link keeps whatever visibility the layout gives it.
                return@let
            }

            // Before the user has ever been asked, or after they have chosen not to be asked
            // again, this returns false and the link is hidden.
            binding.scanTicketLink.isVisible = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
        }
    }
}
