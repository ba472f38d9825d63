/*
 * Shows a progress dialog that the user cannot cancel while the shared view model checks the
 * ticket code passed in the "TicketCode" argument, then either moves on or explains the failure.
 * onViewCreated starts the check and observes the returned LiveData. handleSessionState turns each
 * state into UI. On Success it picks a navigation action from the pending payment, the exit type
 * and the SMS setting. On Error it shows either a generic info dialog or a not-found dialog whose
 * advice depends on the exit type. The view model is scoped to the activity, so the session
 * builder, pending payment and preferred permit read here are the ones earlier screens filled in.
 */
package co.uk.zaltevel.android.firstBooking.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.firstBooking.FirstBookingViewModel
import settings.SmsSettings
import binding.FindingTicketDialogBinding
import model.ExitType
import state.LoadState
import ui.AppDialog
import util.exitTypeOf

class FirstBookingFindingTicketDialog : DialogFragment() {

    @Keep
    companion object

    private var _binding: FindingTicketDialogBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so it is only touched while the
     * view exists.
     */
    private val binding get() = _binding!!

    private val viewModel: FirstBookingViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Back presses and outside taps cannot close the dialog while the check runs; it closes
        // only through the dismiss() calls below.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FindingTicketDialogBinding.inflate(layoutInflater)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The code may be null if no argument was supplied, and it is passed on unchanged.
        val ticketCode = arguments?.getString("TicketCode")

        // Observing with the view lifecycle stops updates once the view is destroyed, so
        // handleSessionState never reads the nulled binding.
        viewModel.checkTicket(ticketCode).observe(viewLifecycleOwner, Observer { handleSessionState(it) })
    }

    private fun handleSessionState(loadState: LoadState) {
        if (loadState == LoadState.Success) {
            // Valid session
            val type: ExitType? = exitTypeOf(viewModel.sessionBuilder.exitTypeValue())
            val hasPendingPayment = viewModel.pendingPayment?.isPending == true

            // The order decides ties: a pending payment wins over everything, so a TICKET_BARRIER
            // session with a pending payment goes to confirm exit. ANPR_PLUS_BARRIER reaches the
            // vehicle page only when a preferred permit id is set; otherwise it falls through to
            // the SMS or payment-only choice.
            val actionId: Int = when {
                hasPendingPayment -> R.id.action_findingTicketDialog_to_confirmExitPage
                type == ExitType.TICKET_BARRIER || (type == ExitType.ANPR_PLUS_BARRIER && viewModel.preferredPermitId != null) -> R.id.action_findingTicketDialog_to_vehiclePage
                SmsSettings(context).isEnabled() -> R.id.action_findingTicketDialog_to_smsOptionsAndPaymentPage
                else -> R.id.action_findingTicketDialog_to_paymentOnlyPage
            }

            with(binding) {
                formStatusSuccess.visibility = View.VISIBLE
                successTextView.visibility = View.VISIBLE
                formStatusLoading.visibility = View.INVISIBLE
                loadingTextView.visibility = View.INVISIBLE
            }
            // Keeps the success state on screen for 500 ms before navigating.
            binding.root.postDelayed({ findNavController().navigate(actionId) }, 500)

            viewModel.logAnalyticsEvent("Scan & Pay: Session Found")
        } else if (loadState == LoadState.Error) {
            val activity = activity ?: return
            // Any error that is not 404, including one with no code, shows the error's own message
            // with a single dismiss button.
            if (loadState.code == null || loadState.code != 404) {
                AppDialog.Builder(activity)
                    .setTitle(R.string.info)
                    .setMessageText(loadState.message)
                    .setPositiveButton(R.string.dismiss) { _, _ -> dismiss() }
                    .setOnCancelListener { dismiss() }
                    .show()
            } else {
                val builder = AppDialog.Builder(activity)
                    .setTitle(R.string.scanner_session_not_found_title)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok) { _, _ -> dismiss() }
                    .setOnCancelListener {
                        // Only cancelling logs the "Close" action; the OK button dismisses without
                        // logging.
                        viewModel.logAnalyticsEvent("Scan & Pay: Session Invalid", "Action" to "Close")
                        dismiss()
                    }

                // Null and unrecognised exit types get the generic advice. Only ANPR_PLUS_BARRIER
                // adds a second button that leads to the scan page.
                when (exitTypeOf(viewModel.sessionBuilder.exitTypeValue())) {
                    null -> builder.setMessage(R.string.scanner_session_not_found_advice)
                    ExitType.TICKET_BARRIER -> builder.setMessage(R.string.scanner_session_not_found_advice)
                    ExitType.ANPR -> builder.setMessage(R.string.scanner_session_not_found_advice_anpr)
                    ExitType.ANPR_PLUS_BARRIER -> {
                        builder.setMessage(R.string.scanner_session_not_found_advice_anpr_barrier)
                        builder.setNegativeButton(R.string.scanner_scan_ticket_button) { _, _ ->
                            viewModel.logAnalyticsEvent("Scan & Pay: Session Invalid", "Action" to "Scan")
                            val actionId = R.id.action_findingTicketDialog_to_scanTicketPage
                            findNavController().navigate(actionId)
                        }
                    }
                    else -> builder.setMessage(R.string.scanner_session_not_found_advice)
                }

                builder.show()
            }
        }
    }
}
