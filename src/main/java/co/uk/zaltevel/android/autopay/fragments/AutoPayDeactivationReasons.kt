/*
 * Lists the reasons for turning off AutoPay and, on Continue, either opens the other-reason screen
 * or asks the user to confirm deactivation. Reasons come from the nav-graph-scoped reasons view
 * model, which holds their selected state, and are handed to a ReasonsAdapter whose taps go back
 * to that view model. Confirming calls the activity-scoped AutoPayViewModel. The state stream it
 * returns first drives the activity's loading indicator, then leads to either a success toast and
 * finishing the activity, or an error dialog and a tracked failure event.
 */
package co.uk.zaltevel.android.autopay.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.autopay.AutoPayActivity
import co.uk.zaltevel.android.autopay.viewModels.AutoPayViewModel
import co.uk.zaltevel.android.utils.DialogUtils
import adapters.ReasonsAdapter
import databinding.AutoPayDeactivationReasonsBinding
import dialogs.AppAlertDialog
import models.AutoPayPage
import models.ReasonSelection
import models.ReasonsApiResponse
import states.AutoPayState
import viewmodels.AutoPayDeactivationReasonsViewModel

class AutoPayDeactivationReasons : Fragment() {

    /**
     * Scoped to the navigation back stack entry R.id.autoPayDeactivationReasons, so the selection
     * state lasts as long as that entry rather than this fragment's view.
     */
    private val reasonsViewModel: AutoPayDeactivationReasonsViewModel by navGraphViewModels(R.id.autoPayDeactivationReasons)
    private val autoPayViewModel: AutoPayViewModel by activityViewModels()
    private var _binding: AutoPayDeactivationReasonsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = AutoPayDeactivationReasonsBinding.inflate(layoutInflater)
        (activity as? AutoPayActivity)?.setPageTitle(R.string.autopay_deactivate_page_title)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val reasonsAdapter = ReasonsAdapter()
        // Forward each reason tapped in the list to the view model
        reasonsAdapter.getSelectionEvents().J { selectReason(it) }
        // Observed with viewLifecycleOwner, so updates stop once the view is destroyed; each
        // emitted list replaces the adapter's contents.
        reasonsViewModel.getReasons().observe(viewLifecycleOwner) { reasons ->
            submitReasons(reasonsAdapter, reasons)
        }
        binding.reasonsRecyclerView.apply { adapter = reasonsAdapter }
        binding.continueButton.setOnClickListener { onSubmitClicked(it) }
    }

    private fun selectReason(reasonSelection: ReasonSelection) {
        reasonsViewModel.onReasonSelected(reasonSelection)
    }

    private fun submitReasons(
        reasonsAdapter: ReasonsAdapter,
        reasons: List<ReasonsApiResponse>
    ) {
        reasonsAdapter.setReasons(reasons)
    }

    private fun onSubmitClicked(view: View) {
        // Selection is read from the view model's current list, not the adapter; before any list
        // has loaded this is null, which counts as empty below.
        val selectedReasons = reasonsViewModel.getReasons().value?.filter { it.isSelected }
        if (selectedReasons.isNullOrEmpty()) {
            Toast.makeText(
                context,
                getString(R.string.autopay_deactivate_remind_user_to_select),
                Toast.LENGTH_LONG
            ).show()
            return
        }
        // When the other reason is among the selections, the flow moves to the other-reason screen
        // instead of confirming here.
        if (reasonsViewModel.isOtherReasonSelected()) {
            findNavController().navigate(R.id.action_autoPayDeactivationReasons_to_autoPayDeactivationOtherReason)
        } else {
            showDeactivateDialog()
        }
    }

    private fun showDeactivateDialog() {
        // With no loaded registration id the method returns and no dialog is shown.
        val autoPayRegistrationId =
            autoPayViewModel.getRegistration().value?.getRegistrationId() ?: return
        val dialog = AppAlertDialog.Builder(context)
            .setTitle(R.string.autopay_deactivate_title)
            .setMessage(R.string.autopay_deactivate_message)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.autopay_deactivate) { _, _ ->
                deactivateAutoPay(autoPayRegistrationId)
            }.create()
        // If the fragment has no context at this point, the method returns before show, so the
        // built dialog is never displayed.
        dialog.setButtonTextColor(
            ContextCompat.getColor(
                context ?: return,
                R.color.red
            )
        )
        dialog.show()
    }

    private fun deactivateAutoPay(autoPayRegistrationId: Int) {
        // Each confirm tap observes a new LiveData, tied to the view lifecycle.
        autoPayViewModel.deactivateAutoPay(autoPayRegistrationId).observe(viewLifecycleOwner, ::onDeactivationResult)
    }

    private fun onDeactivationResult(state: AutoPayState) {
        // Every state other than LOADING, including SUCCESS and FAILURE, turns the loading
        // indicator off; other states fall through the when below untouched.
        setActivityLoading(state == AutoPayState.LOADING)
        when (state) {
            AutoPayState.SUCCESS -> activity?.takeUnless(Activity::isFinishing)?.run {
                if (autoPayViewModel.getOriginPage().value == AutoPayPage.PAYMENT_METHODS) {
                    // RESULT_OK is set only when the flow started from the payment methods page.
                    setResult(Activity.RESULT_OK)
                }
                reasonsViewModel.resetReasons()
                showSuccessAndFinish()
            }
            AutoPayState.FAILURE -> activity?.takeUnless(Activity::isFinishing)?.run {
                // The state's own message is preferred; the generic error string is used when it
                // is null.
                val errorMessage = state.getMessage() ?: getString(R.string.generic_sorry_error)
                DialogUtils.showMessage(
                    this,
                    errorMessage,
                    false
                )
                autoPayViewModel.trackEvent(
                    "autopay_deactivation",
                    "Outcome" to "Failure",
                    "Failure reason" to errorMessage
                )
            }
        }
    }

    private fun setActivityLoading(isLoading: Boolean) {
        (activity as? AutoPayActivity)?.setLoading(isLoading)
    }

    private fun showSuccessAndFinish() {
        Toast.makeText(
            context,
            getString(R.string.autopay_deactivate_success_message_after_reason_selected),
            Toast.LENGTH_LONG
        ).show()
        // Any origin except ACCOUNT just finishes; from ACCOUNT a new AutoPayActivity is started
        // before this one finishes.
        if (autoPayViewModel.getOriginPage().value != AutoPayPage.ACCOUNT) {
            activity?.finish()
        } else { // Coming from the account page, reopen the AutoPay home screen
            context?.startActivity(Intent(context, AutoPayActivity::class.java))
            activity?.finish()
        }
    }
}
