/*
 * Lets the user either confirm they are ready to exit or say they have just parked. Confirming
 * picks the next page with the same exit-type, permit and SMS rules as the finding dialog, minus
 * the pending-payment branch, and its barrier case goes to the load-vehicles page. "Just parked"
 * leaves this flow by restarting MainActivity. Both buttons log an analytics event, and both flip
 * their own checked state before acting.
 */
package co.uk.zaltevel.android.firstBooking.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import co.uk.zaltevel.android.MainActivity
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.firstBooking.FirstBookingViewModel
import settings.SmsSettings
import binding.ConfirmExitFragmentBinding
import model.ExitType
import util.exitTypeOf

class FirstBookingConfirmExitFragment : Fragment() {

    private var _binding: ConfirmExitFragmentBinding? = null
    private val binding get() = _binding!!

    private val viewModel: FirstBookingViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = ConfirmExitFragmentBinding.inflate(layoutInflater)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Logged each time the view is created, including when the user returns to this page.
        viewModel.logAnalyticsEvent("Scan & Pay: Page Identification", "Page" to "Exit confirm")

        binding.confirmExitCard.confirmExitButton.setOnClickListener { onConfirmExitClicked(it) }
        binding.justParkedCard.justParkedButton.setOnClickListener { onJustParkedClicked(it) }
    }

    private fun onConfirmExitClicked(view: View) {
        // Toggles the card's checked state by hand before navigating.
        binding.confirmExitCard.confirmExitButton.isChecked = !binding.confirmExitCard.confirmExitButton.isChecked

        val type: ExitType? = exitTypeOf(viewModel.sessionBuilder.exitTypeValue())
        val actionId: Int = when {
            // TICKET_BARRIER always goes to vehicle loading. ANPR_PLUS_BARRIER goes there only
            // with a preferred permit id. For every other type, the SMS setting chooses between
            // the two payment pages.
            type == ExitType.TICKET_BARRIER || (type == ExitType.ANPR_PLUS_BARRIER && viewModel.preferredPermitId != null) -> R.id.action_confirmExitPage_to_loadVehiclesPage
            SmsSettings(context).isEnabled() -> R.id.action_confirmExitPage_to_smsOptionsAndPaymentPage
            else -> R.id.action_confirmExitPage_to_paymentOnlyPage
        }

        viewModel.logAnalyticsEvent("Scan & Pay: Ready to Exit")
        findNavController().navigate(actionId)
    }

    private fun onJustParkedClicked(view: View) {
        // The event is logged before the button state changes or the activity starts.
        viewModel.logAnalyticsEvent("Scan & Pay: Just Parked")
        binding.justParkedCard.justParkedButton.isChecked = !binding.justParkedCard.justParkedButton.isChecked

        val intent = Intent(context, MainActivity::class.java).apply {
            // Clear the activities above MainActivity so going back does not return to the first booking flow
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }

        startActivity(intent)
    }
}
